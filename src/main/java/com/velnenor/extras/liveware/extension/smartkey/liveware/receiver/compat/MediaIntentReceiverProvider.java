/*
 * Builds a Receiver that pairs a new MediaIntentReceiver with the filter from
 * MediaIntentReceiver.getIntentFilter(), for ReceiverCompat to register. Each call creates a fresh
 * instance.
 */
package com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.compat;

import android.content.IntentFilter;

import com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.MediaIntentReceiver;

public class MediaIntentReceiverProvider implements ReceiverProvider {

    @Override
    public Receiver getReceiver() {
        MediaIntentReceiver mediaIntentReceiver = new MediaIntentReceiver();
        IntentFilter filter = MediaIntentReceiver.getIntentFilter();
        return new Receiver(mediaIntentReceiver, filter);
    }

}
