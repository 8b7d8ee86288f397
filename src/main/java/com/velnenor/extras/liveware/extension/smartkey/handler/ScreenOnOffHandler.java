/*
 * Relays screen on/off broadcasts to a ScreenOnOffListener. start registers a ScreenOnOffReceiver
 * for both screen actions, and that receiver posts a message back to this handler for each one.
 * handleMessage then calls onScreenOff or onScreenOn, so the listener runs on the thread whose
 * Looper this handler was created on. stop unregisters the receiver.
 */
package com.velnenor.extras.liveware.extension.smartkey.handler;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.ScreenOnOffListener;
import com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.ScreenOnOffReceiver;
import com.velnenor.extras.liveware.extension.smartkey.utils.ApplicationData;

public class ScreenOnOffHandler extends Handler {

    private transient ScreenOnOffReceiver mReceiver;

    private ScreenOnOffListener mListener;

    private transient Context mContext;

    public ScreenOnOffHandler(ScreenOnOffListener listener) {
        // If the application context is null here, start and stop both do nothing for the life of
        // this handler.
        mContext = ApplicationData.getAppContext();

        mListener = listener;
        mReceiver = new ScreenOnOffReceiver(this);
    }

    public void start() {
        // Null check for context, because this will be wrong if context
        // is null.
        if (mContext != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    public void stop() {
        if (mReceiver != null && mContext != null) {
            try {
                // Calling stop before start, or a second time, makes unregisterReceiver throw
                // IllegalArgumentException; it is caught, so repeated stops are tolerated.
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                // The receiver is not registered; ignore
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
          notifyListener(msg.what);
        }
    }

    /**
     * Check which listener to update.
     * 
     * @param action Action to send.
     */
    private void notifyListener(int action) {

        if (mListener != null) {
            // Message codes other than SCREEN_OFF and SCREEN_ON reach this method but call
            // nothing.
            if (action == ScreenOnOffReceiver.SCREEN_OFF) {
                mListener.onScreenOff();
            } else if (action == ScreenOnOffReceiver.SCREEN_ON) {
                mListener.onScreenOn();
            }
        }
    }
}
