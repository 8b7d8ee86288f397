/*
 * Maps SmartKey clicks made while the phone is idle to actions the user picked in preferences. The
 * constructor asks SmartKeyPreferences for the idle-mode action list and passes itself as the
 * observer. The answer arrives later in onGetPreferenceResponse, which fills mPrefs and the switch
 * state. Until then mPrefs is null and clicks do nothing. Each click method passes its KeyType to
 * executeAction, which reads that key's entry, matches it against resource strings and calls the
 * redial, music, radio or volume helper.
 */
package com.velnenor.extras.liveware.extension.smartkey.model.click;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.CallLog;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.velnenor.extras.liveware.extension.smartkey.R;
import com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.SmartKeyService;
import com.velnenor.extras.liveware.extension.smartkey.model.listener.PreferencesObserver;
import com.velnenor.extras.liveware.extension.smartkey.model.preferences.SmartKeyPreferences;
import com.velnenor.extras.liveware.extension.smartkey.utils.ApplicationData;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils;

import java.util.ArrayList;
import java.util.List;

public class IddleClickHandler implements ClickHandlerInterface, PreferencesObserver {

    private AudioManager mAudioManager;
    private static final String TAG = "SmartKey";
    /**
     * Holds the configured action per key, indexed by KeyType.value(). It is null until the first
     * preference response and is replaced whole by each later one.
     */
    private List<String> mPrefs = null;

    // Controls if buttonHandler should run, when in iddle mode. If false, it
    // shouldn't run
    private boolean mSwitchState;

    public IddleClickHandler(Context ctx) {
        // Nothing is returned here; the result comes back through this object's
        // PreferencesObserver callbacks. The idle-mode defaults are supplied for when nothing is
        // stored.
        SmartKeyPreferences.getInstance().getStringPreferenceValue(SmartKeyUtils.ActionType.IDLE_MODE,
                this, SmartKeyUtils.getDefaultActions(SmartKeyUtils.ActionType.IDLE_MODE));
        mAudioManager = (AudioManager) ApplicationData.getAppContext().getSystemService(
                Context.AUDIO_SERVICE);
    }

    /**
     * The user has done a single click
     */
    @Override
    public void onSingleClick() {
        Log.d(TAG, "IddleClickHandler onSingleClick");
        executeAction(SmartKeyUtils.KeyType.SINGLE);
    }

    /**
     * The user has done a double click
     */
    @Override
    public void onDoubleClick() {
        Log.d(TAG, "IddleClickHandler onDoubleClick");
        executeAction(SmartKeyUtils.KeyType.DOUBLE);

    }

    /**
     * The user has done a triple click
     */
    @Override
    public void onTripleClick() {
        Log.d(TAG, "IddleClickHandler onTripleClick");
        executeAction(SmartKeyUtils.KeyType.TRIPLE);

    }

    /**
     * Fetches the correct action from preferences. Triggers the action.
     * 
     * @param keyType
     */
    private void executeAction(SmartKeyUtils.KeyType keyType) {
        if (mPrefs != null) {
            // The entry is picked by position, so the list order must follow the KeyType values.
            // For example, a DOUBLE click reads whichever index DOUBLE.value() gives.
            String action = SmartKeyUtils.getValueStringFromKey(mPrefs.get(keyType.value()));
            // Actions are matched against localized resource strings; a value that equals none of
            // them falls through every branch and the click does nothing.
            if (action.equals(ApplicationData.getAppContext().getString(
                    R.string.CPOK_IDLE_ACTION_REDAIL_LAST_NUMBER))) {
                redial();
            } else if (action.equals(ApplicationData.getAppContext().getString(
                    R.string.CPOK_IDLE_ACTION_START_MUSIC_PLAYER))) {
                startMediaPlayer();
            } else if (action.equals(ApplicationData.getAppContext().getString(
                    R.string.CPOK_IDLE_ACTION_START_RADIO))) {
                startRadio();
            } else if (action.equals(ApplicationData.getAppContext().getString(
                    R.string.CPOK_ACTION_VOLUME_UP))) {
                volumeUp();
            } else if (action.equals(ApplicationData.getAppContext().getString(
                    R.string.CPOK_ACTION_VOLUME_DOWN))) {
                volumeDown();
            }
        }
    }

    /**
     * Redials last called number
     */
    private void redial() {
        // Takes the most recent dialed number from the call log, then places the call directly
        // with ACTION_CALL rather than opening the dialer.
        String callString = CallLog.Calls.getLastOutgoingCall(ApplicationData.getAppContext());

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + callString));
        // NEW_TASK is needed because the activity is started from the application context, which
        // has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ApplicationData.getAppContext().startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "Could not find Activity for intent = " + intent);

        }
    }

    /**
     * Increases the volume of the suggested stream.
     */
    private void volumeUp() {
        Log.d(TAG, "volume up");
        // USE_DEFAULT_STREAM_TYPE lets the system choose the stream it sees as active, and
        // FLAG_SHOW_UI shows the volume panel so the user sees the change.
        mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_RAISE,
                AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Decreases the volume of the suggested stream.
     */
    private void volumeDown() {
        Log.d(TAG, "volume down");
        mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_LOWER,
                AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Asks the SmartKey service to start music playback.
     */
    private void startMediaPlayer() {
        // Playback is left to SmartKeyService; the INTERNAL_PLAY_MUSIC extra tells it to start
        // music.
        Intent playMusic = new Intent("com.velnenor.extras.liveware.extension.smartkey.INTERNAL_ACTION");
        playMusic.setComponent(new ComponentName(ApplicationData.getAppContext(),
                SmartKeyService.class));
        playMusic.putExtra("com.velnenor.extras.liveware.extension.smartkey.INTERNAL_PLAY_MUSIC", true);
        ApplicationData.getAppContext().startService(playMusic);
    }

    /**
     * Starts the default Radio player on the device.
     */
    private void startRadio() {
        Intent intent = SmartKeyUtils.getRadioIntent();
        if (intent != null) {
            Log.d(TAG, "Launching intent " + intent);
            ApplicationData.getAppContext().startActivity(intent);
            // The Handler binds to the calling thread's Looper. The 2000 ms delay gives the radio
            // app time to come up before the play/pause key is sent to it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    long eventtime = SystemClock.uptimeMillis();
                    
                    // Sends play command to the FMRadio player
                    Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
                    downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
                    // A DOWN event followed by an UP event with the same timestamps makes up one
                    // full press of play/pause. Ordered broadcasts let media-button receivers take
                    // it in priority order.
                    ApplicationData.getAppContext().sendOrderedBroadcast(downIntent, null);
                    
                    Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    KeyEvent upEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP,
                            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
                    upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
                    ApplicationData.getAppContext().sendOrderedBroadcast(upIntent, null);
                }
            }, 2000);
            
        } else {
            Log.d(TAG, "No player to start ");
            // getRadioIntent returned null, meaning no radio app was found, so the user gets a
            // short toast instead.
            Toast.makeText(
                    ApplicationData.getAppContext(),
                    ApplicationData.getAppContext().getString(
                            R.string.CPOK_MSG_COULD_NOT_FIND_FM_RADIO), Toast.LENGTH_SHORT).show();
            
        }
    }

    /**
     * Single-preference answers carry nothing this handler uses, so it ignores them.
     */
    @Override
    public void onGetSinglePreferenceResponse(SmartKeyUtils.PreferenceType key, String value) {
    }

    @Override
    public void onGetPreferenceResponse(SmartKeyUtils.ActionType actionType, Object listValue, Object switchValue) {
        // A fresh list on every response keeps old actions from mixing with new ones. A null
        // listValue leaves mPrefs empty rather than null.
        mPrefs = new ArrayList<String>();
        Log.d("devtag", "PASSOU AQUII IDLEHANDLER ONGETPREFERENCERESPONDE "+ switchValue.toString());
        // Inverts the stored switch state.
        mSwitchState = !(Boolean) switchValue;
        if (listValue != null) {
            mPrefs.addAll((List<String>) listValue);
        }
    }

    @Override
    public boolean isSwitchOn() {
        // Returns the inverted value stored by onGetPreferenceResponse; before the first response
        // it is the field default, false.
        return mSwitchState;
    }

}
