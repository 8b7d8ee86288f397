/*
 * Converts the system screen-on and screen-off broadcasts into SCREEN_ON and SCREEN_OFF messages
 * sent to the ScreenOnOffHandler given at construction, which handles them on its own thread.
 */
package com.velnenor.extras.liveware.extension.smartkey.liveware.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.velnenor.extras.liveware.extension.smartkey.handler.ScreenOnOffHandler;

public class ScreenOnOffReceiver extends BroadcastReceiver {

    public static final int SCREEN_OFF = 0;
    public static final int SCREEN_ON = 1;

    private ScreenOnOffHandler mHandler;

    public ScreenOnOffReceiver(ScreenOnOffHandler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context, intent, action or handler drops the broadcast, as does any action other
        // than the two screen actions.
        if (context == null
                || intent == null
                || intent.getAction() == null
                || mHandler == null) {
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            Message.obtain(mHandler, SCREEN_OFF).sendToTarget();
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            Message.obtain(mHandler, SCREEN_ON).sendToTarget();
        }
    }
}
