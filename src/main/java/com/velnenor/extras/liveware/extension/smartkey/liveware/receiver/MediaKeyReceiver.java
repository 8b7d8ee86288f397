package com.velnenor.extras.liveware.extension.smartkey.liveware.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyConstants;

/**
 * Broadcast receiver for the MediaKeyEvent. This receiver is here to
 * intercept media buttons and forward them to the SmartKey service.
 */
public class MediaKeyReceiver extends BroadcastReceiver {

    /**
     * Media button action.
     */
    private static final String MEDIA_BUTTON_ACTION = Intent.ACTION_MEDIA_BUTTON;

    /**
     * Standard way to create an intent filter for the Smartkey media key
     * receiver.
     *
     * @return intent filter for the receiver
     */
    public static IntentFilter getIntentFilter() {

        // Register a receiver handling events for supported music players.
        IntentFilter filter = new IntentFilter();
        filter.addAction(MEDIA_BUTTON_ACTION);

        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("SmartKey Service", "Received Media Button");
        // The key event is read from the standard EXTRA_KEY_EVENT extra.
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        // ICE_CREAM_SANDWICH_MR1 is API 15, so this is true from API 16. On API 16 and later only
        // ordered broadcasts are handled; on 15 and earlier both kinds are. In either case,
        // intents carrying a "SmartKey" string extra pass through unhandled.
        boolean isHigherThanIceCream = Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;

        // Only handle events that do not carry the SmartKey extra.
        if ((isOrderedBroadcast() && intent.getStringExtra("SmartKey") == null)
                || (!isHigherThanIceCream && intent.getStringExtra("SmartKey") == null)) {

            // The headset hook is handled by the service itself. Every other key is forwarded to
            // the service for remapping.
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
                // Media key is from another source than SmartKey extension.
                // The event is handled by the extension.
                Intent serviceIntent = new Intent(context, SmartKeyService.class);
                serviceIntent.setAction(SmartKeyConstants.ACTION);
                // ACTION_DOWN maps to pressed and ACTION_UP to released. Any other action, such
                // as ACTION_MULTIPLE, is sent as -1.
                int state = -1;

                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    state = SmartKeyConstants.EXTRA_STATE_PRESSED;
                } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    state = SmartKeyConstants.EXTRA_STATE_RELEASED;
                }
                serviceIntent.putExtra(SmartKeyConstants.EXTRA_STATE, state);
                ContextCompat.startForegroundService(context, serviceIntent);
            } else {
                Log.d("SmartKey Service", "Resend media button event " + keyEvent.getKeyCode());

                // The copy keeps all of the original extras, so only the replaced key event and
                // the new target differ.
                Intent resendKeyEventIntent = new Intent(intent);

                if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) ||
                        (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY)) {
                    // PAUSE and PLAY are both collapsed into PLAY_PAUSE, keeping the down or up
                    // action of the original event.
                    KeyEvent modifiedKeyEvent =
                            new KeyEvent(keyEvent.getAction(), KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                    resendKeyEventIntent.putExtra(Intent.EXTRA_KEY_EVENT, modifiedKeyEvent);
                }
                // It's possible to rebroadcast the key event,
                // but we do the mapping in the extension instead.
                resendKeyEventIntent.setClass(context, SmartKeyService.class);
                resendKeyEventIntent.setAction(
                        "com.velnenor.extras.liveware.extension.smartkey.RESEND_KEY_EVENT");
                ContextCompat.startForegroundService(context, resendKeyEventIntent);
            }

            // This stops lower-priority receivers from getting the key. Aborting applies only to
            // ordered broadcasts.
            if (isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }
}
