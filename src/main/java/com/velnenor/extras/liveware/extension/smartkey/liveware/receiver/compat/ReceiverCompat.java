/*
 * Registers and unregisters a fixed group of Receivers as one unit, built once from the providers
 * given to the constructor. register acts only when enabled and not yet registered, and unregister
 * acts only after a register.
 */
package com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.compat;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ReceiverCompat {

    private final Context mContext;

    private final List<Receiver> mReceivers;

    private boolean mRegistered = false;

    /**
     * Defaults to false, so register does nothing until setEnabled(true).
     */
    private boolean mEnabled;

    public ReceiverCompat(Context context, ReceiverProvider... providers) {
        mContext = context;
        mReceivers = new ArrayList<>();
        // A null array leaves the list empty, and each provider is asked once.
        if (providers != null) {
            for (ReceiverProvider provider : providers) {
                mReceivers.add(provider.getReceiver());
            }
        }
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void register() {
        if (!mRegistered && mEnabled) {
            for (Receiver receiver : mReceivers) {
                try {
                    mContext.registerReceiver(receiver.getBroadcastReceiver(), receiver.getIntentFilter());
                } catch (Exception e) {
                    Log.e("SmartKey", "Error registering broadcast", e);
                }
            }
            // Set even when some registrations failed, so repeat calls are skipped until
            // unregister. unregister then logs failures for those receivers.
            mRegistered = true;
        }
    }

    public void unregister() {
        // Registered receivers are dropped even if disabled since.
        if (mRegistered) {
            for (Receiver receiver : mReceivers) {
                try {
                    mContext.unregisterReceiver(receiver.getBroadcastReceiver());
                } catch (Exception e) {
                    Log.e("SmartKey", "Error unregistering broadcast", e);
                }
            }
            mRegistered = false;
        }
    }

}
