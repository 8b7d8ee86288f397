/*
 * Immutable pair of a BroadcastReceiver and the IntentFilter to register it with. A
 * ReceiverProvider builds it, and ReceiverCompat registers and unregisters it.
 */
package com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.compat;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public class Receiver {

    private final BroadcastReceiver mBroadcastReceiver;

    private final IntentFilter mIntentFilter;

    public Receiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        mBroadcastReceiver = broadcastReceiver;
        mIntentFilter = intentFilter;
    }

    public BroadcastReceiver getBroadcastReceiver() {
        return mBroadcastReceiver;
    }

    public IntentFilter getIntentFilter() {
        return mIntentFilter;
    }

}
