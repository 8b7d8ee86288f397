/*
 * Maps single, double and triple clicks to call actions chosen in the CALL_MODE preferences:
 * answer or end, reject, toggle microphone mute, or raise or lower call volume. Preferences are
 * requested from SmartKeyPreferences in the constructor and in updateValues. They arrive through
 * onGetPreferenceResponse, which rebuilds mPrefs and notifies the PreferenceUpdateListener. Until
 * that first response, clicks do nothing. Answer and reject are sent as ordered
 * ACTION_MEDIA_BUTTON broadcasts of KEYCODE_HEADSETHOOK events, each marked with the TAG extra.
 * The key sequence is chosen by Build.MANUFACTURER and API level.
 */
package com.velnenor.extras.liveware.extension.smartkey.model.click;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.velnenor.extras.liveware.extension.smartkey.R;
import com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.PreferenceUpdateListener;
import com.velnenor.extras.liveware.extension.smartkey.model.listener.PreferencesObserver;
import com.velnenor.extras.liveware.extension.smartkey.model.preferences.SmartKeyPreferences;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils;

import java.util.ArrayList;
import java.util.List;

public class CallClickHandler implements ClickHandlerInterface, PreferencesObserver {
    /**
     * String used for logging and as marker extra in sent intents.
     */
    private static final String TAG = "SmartKey";
    private Context mContext;
    private PreferenceUpdateListener mPreferenceUpdateListener;
    /**
     * Action keys indexed by SmartKeyUtils.KeyType.value(). The list is null until the first
     * preference response, and each response replaces it rather than editing it.
     */
    private List<String> mPrefs;
    private AudioManager mAudioManager;
    /**
     * Value reported by isSwitchOn, set only in onGetPreferenceResponse.
     */
    private boolean mSwitchState;
    /**
     * Ordered broadcasts sent with this permission reach only receivers that hold it.
     */
    private static final String ANDROID_PERMISSION_CALL_PRIVILEGED = "android.permission.CALL_PRIVILEGED";
    public static final CharSequence MANUFACTURER_SAMSUNG = "SAMSUNG";

    /**
     * Requests the call mode preferences and gets the audio manager.
     *
     * @param listener listener notified when preferences are updated
     */
    public CallClickHandler(Context ctx, PreferenceUpdateListener listener) {
        mPreferenceUpdateListener = listener;
        this.mContext = ctx;

        mPrefs = null;
        // Nothing is returned here. The values come back through onGetPreferenceResponse on this
        // object.
        SmartKeyPreferences.getInstance().getStringPreferenceValue(SmartKeyUtils.ActionType.CALL_MODE, this,
                SmartKeyUtils.getDefaultActions(SmartKeyUtils.ActionType.CALL_MODE));

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onSingleClick() {
        Log.d(TAG, "CallClickHandler onSingleClick");
        executeAction(SmartKeyUtils.KeyType.SINGLE);
    }

    @Override
    public void onDoubleClick() {
        Log.d(TAG, "CallClickHandler onDoubleClick");
        executeAction(SmartKeyUtils.KeyType.DOUBLE);
    }

    @Override
    public void onTripleClick() {
        Log.d(TAG, "CallClickHandler onTripleClick");
        executeAction(SmartKeyUtils.KeyType.TRIPLE);
    }

    private void executeAction(SmartKeyUtils.KeyType keyType) {
        if (mPrefs != null) {
            // The stored key is turned into a value string and compared with each action resource
            // string. A value that matches none of them does nothing.
            String receivedPref = SmartKeyUtils.getValueStringFromKey(mPrefs.get(keyType.value()));
            if (receivedPref.equals(mContext.getString(R.string.CPOK_CALL_ACTION_ANSWER_END_CALL))) {
                answerCall();
            } else if(receivedPref.equals(mContext.getString(R.string.CPOK_CALL_ACTION_REJECT_CALL))) {
                rejectCall();
            } else if(receivedPref.equals(mContext.getString(R.string.CPOK_CALL_ACTION_MUTE_UNMUTE_MICROPHONE))) {
                mute();
            } else if(receivedPref.equals(mContext.getString(R.string.CPOK_ACTION_VOLUME_UP))) {
                volumeUp();
            } else if(receivedPref.equals(mContext.getString(R.string.CPOK_ACTION_VOLUME_DOWN))) {
                volumeDown();
            }
        }
    }

    private void answerCall() {
        // Samsung devices above SDK 15 use a dedicated press and release sequence; older Samsung
        // ones send a plain press and release of the headset-hook key.
        if(Build.MANUFACTURER.toUpperCase().contains(MANUFACTURER_SAMSUNG)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                sendCallButtonSamsung(false);
            } else {
                sendAnswerCall();
            }
        } else {
            // Devices that don't match MANUFACTURER_SAMSUNG answer with a short press of the hook
            // key.
            sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, false);
        }
    }

    private void rejectCall() {
        if(Build.MANUFACTURER.toUpperCase().contains(MANUFACTURER_SAMSUNG)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                sendCallButtonSamsung(true);
            } else {
                // On older matching devices, reject sends a long press followed by a plain press
                // and release.
                sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, true);
                sendAnswerCall();
            }
        } else {
            // A long press of the hook key rejects on other devices.
            sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, true);
        }

    }

    public void sendCallButton(int keyCode, boolean longPress) {
        //  Simulate the headset button event
        String permission;
        // ICE_CREAM_SANDWICH_MR1 is API 15, so only API 16 and above require CALL_PRIVILEGED of
        // receivers. A null permission places no requirement.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            permission = ANDROID_PERMISSION_CALL_PRIVILEGED;
        } else {
            permission = null;
        }
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
        i.putExtra(Intent.EXTRA_KEY_EVENT, event);
        i.putExtra(TAG, TAG);
        mContext.sendOrderedBroadcast(i, permission);

        Intent up = new Intent(Intent.ACTION_MEDIA_BUTTON);
        if (longPress) {
            // changeTimeRepeat keeps ACTION_DOWN, so a long press sends a second down event with
            // repeat count 1 and an event time of now plus the long-press timeout. With a 500 ms
            // timeout, that is uptimeMillis() + 500. A short press sends the matching ACTION_UP
            // instead.
            KeyEvent upEvent = KeyEvent.changeTimeRepeat(event, SystemClock.uptimeMillis() + ViewConfiguration.getLongPressTimeout(), 1);
            up.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
        } else {
            up.putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent.changeAction(event, KeyEvent.ACTION_UP));
        }
        up.putExtra(TAG, TAG);
        mContext.sendOrderedBroadcast(up, permission);
    }

    private void volumeUp() {
        // Moves the voice-call stream up one step and shows the volume UI.
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
    }

    private void volumeDown() {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
    }

    private void mute() {
        // Reads the current state and sets its opposite, so each call toggles mute.
        mAudioManager.setMicrophoneMute(!mAudioManager.isMicrophoneMute());
    }

    @Override
    public void onGetSinglePreferenceResponse(SmartKeyUtils.PreferenceType preference, String values) {
    }

    @Override
    public void onGetPreferenceResponse(SmartKeyUtils.ActionType actionType, Object values, Object globals) {
        mPrefs = new ArrayList<>();
        // globals is unboxed, so it must be a non-null Boolean. On API 21 and above the flag is
        // then forced to false, so isSwitchOn can be true only below that level.
        mSwitchState = !((boolean) globals);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSwitchState = false;
        }
        if (values!=null) {
            // Values are copied into the fresh list. A null value leaves that list empty.
            mPrefs.addAll((List<String>) values);
        }

        if (mPreferenceUpdateListener != null) {
            mPreferenceUpdateListener.onPreferenceUpdated();
        }
    }

    @Override
    public boolean isSwitchOn() {
        return mSwitchState;
    }

    private void sendCallButtonSamsung(boolean reject) {
        Intent sendPress = new Intent(Intent.ACTION_MEDIA_BUTTON);
        sendPress.putExtra(TAG, TAG);
        KeyEvent press = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        sendPress.putExtra(Intent.EXTRA_KEY_EVENT, press);
        mContext.sendOrderedBroadcast(sendPress, ANDROID_PERMISSION_CALL_PRIVILEGED);

        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        upIntent.putExtra(TAG, TAG);
        if (reject) {
            KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
            upIntent.putExtra(Intent.EXTRA_KEY_EVENT, up);
            // This replaces the up event just stored with a copy whose event time is now plus
            // twice the long-press timeout, with repeat count 1. Only this last extra is sent.
            upIntent.putExtra(Intent.EXTRA_KEY_EVENT,KeyEvent.changeTimeRepeat(up, SystemClock.uptimeMillis() + 2 * ViewConfiguration.getLongPressTimeout(), 1));
        } else {
            KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
            // Answer sends a plain release right after the press.
            upIntent.putExtra(Intent.EXTRA_KEY_EVENT,up);
        }
        mContext.sendOrderedBroadcast(upIntent, ANDROID_PERMISSION_CALL_PRIVILEGED);
    }

    /**
     * Sends a plain press and release of the hook key. Both require CALL_PRIVILEGED whatever the
     * API level.
     */
    private void sendAnswerCall() {
        Intent sendPress = new Intent(Intent.ACTION_MEDIA_BUTTON);
        KeyEvent press = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        sendPress.putExtra(TAG, TAG);
        sendPress.putExtra(Intent.EXTRA_KEY_EVENT, press);

        mContext.sendOrderedBroadcast(sendPress, ANDROID_PERMISSION_CALL_PRIVILEGED);

        Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        upIntent.putExtra(TAG, TAG);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        upIntent.putExtra(Intent.EXTRA_KEY_EVENT,up);

        mContext.sendOrderedBroadcast(upIntent, ANDROID_PERMISSION_CALL_PRIVILEGED);
    }

    public void updateValues() {
        // Requests the CALL_MODE values again. The response replaces mPrefs and notifies the
        // listener.
        SmartKeyPreferences.getInstance().getStringPreferenceValue(SmartKeyUtils.ActionType.CALL_MODE, this,
                SmartKeyUtils.getDefaultActions(SmartKeyUtils.ActionType.CALL_MODE));
    }
}
