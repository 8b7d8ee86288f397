/*
 * Maps single, double and triple presses of the key in idle mode, and recognized voice phrases, to
 * actions: starting music through SmartKeyService, launching a radio app, changing the volume, or
 * opening web voice search or the VoiceRecognition screen. The constructor asks
 * SmartKeyPreferences for the idle-mode action list, passing this object as observer and the
 * default actions. The reply lands in onGetPreferenceResponse, which replaces mPrefs and the
 * switch flag and then notifies the update listener. While mPrefs is still null, clicks do
 * nothing. updateValues repeats the same request to refresh the mapping, and each action is chosen
 * by comparing the stored entry with localized resource strings.
 */
package com.velnenor.extras.liveware.extension.smartkey.model.click;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.velnenor.extras.liveware.extension.smartkey.R;
import com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.PreferenceUpdateListener;
import com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.SmartKeyService;
import com.velnenor.extras.liveware.extension.smartkey.model.listener.PreferencesObserver;
import com.velnenor.extras.liveware.extension.smartkey.model.preferences.SmartKeyPreferences;
import com.velnenor.extras.liveware.extension.smartkey.utils.ApplicationData;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils;
import com.velnenor.extras.liveware.extension.smartkey.view.activity.VoiceRecognition;

import java.util.ArrayList;
import java.util.List;

/*
 * Class handling SINGLE, DOUBLE and TRIPLE clicks on idle mode.
 */
public class IdleClickHandler implements ClickHandlerInterface, PreferencesObserver {

    private static final String TAG = "SmartKey";

    /**
     * Taken from the constructor's context and used only for the two volume actions.
     */
    private final AudioManager mAudioManager;

    private static final String REDIAL_PREFIX_CONSTANT = "tel:";

    private PreferenceUpdateListener mPreferenceUpdateListener;

    /**
     * Action entries indexed by SmartKeyUtils.KeyType value; null until the first preference reply
     * arrives, then replaced as a whole by each later reply.
     */
    private List<String> mPrefs;

    @SuppressWarnings("unchecked")
    public IdleClickHandler(Context context, PreferenceUpdateListener listener) {
        mPreferenceUpdateListener = listener;
        mPrefs = null;
        // The result is not returned here; it is delivered to onGetPreferenceResponse on this
        // observer.
        SmartKeyPreferences.getInstance().getStringPreferenceValue(
                SmartKeyUtils.ActionType.IDLE_MODE, this,
                SmartKeyUtils.getDefaultActions(SmartKeyUtils.ActionType.IDLE_MODE));
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Holds the inverse of the switch value from the latest preference reply; false until a reply
     * arrives.
     */
    private boolean mSwitchState;

    @Override
    public void onSingleClick() {
        Log.d(TAG, "IdleClickHandler onSingleClick");
        executeAction(SmartKeyUtils.KeyType.SINGLE);
    }

    @Override
    public void onDoubleClick() {
        Log.d(TAG, "IdleClickHandler onDoubleClick");
        executeAction(SmartKeyUtils.KeyType.DOUBLE);
    }

    @Override
    public void onTripleClick() {
        Log.d(TAG, "IdleClickHandler onTripleClick");
        executeAction(SmartKeyUtils.KeyType.TRIPLE);
    }

    /**
     * Execute the action based on specified key type.
     * @param type the key type.
     */
    private void executeAction(SmartKeyUtils.KeyType type) {
        // A click that arrives before any preference reply is ignored.
        if (mPrefs != null) {
            // type.value() picks this click count's entry, and getValueStringFromKey turns it into
            // the display string matched below; a null or unmatched string does nothing.
            String action = SmartKeyUtils.getValueStringFromKey(mPrefs.get(type.value()));
            if (action != null) {
                if (action.equals(ApplicationData.getAppContext().getString(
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
                } else if (action.equals(ApplicationData.getAppContext().getString(
                        R.string.CPOK_IDLE_ACTION_VOICE_SEARCH))) {
                    voiceSearch();
                } else if (action.equals(ApplicationData.getAppContext().getString(
                        R.string.CPOK_ACTION_VOICE_COMMAND))) {
                    voiceCommand();
                }
            }
        }
    }

    /**
     * Runs a recognized voice phrase by matching it against the first three entries of
     * idle_voice_commands: index 0 starts the media player, 1 raises and 2 lowers the volume.
     * Other phrases are ignored. grammar must not be null, because equals is called on it.
     */
    public void executeAction(String grammar) {
        String[] grammarArray = ApplicationData.getAppContext().getResources().getStringArray(
                R.array.idle_voice_commands);
        if (grammar.equals(grammarArray[0])) {
            startMediaPlayer();
            Log.d(TAG, "IdleClickHandler Start Media Player");
        } else if (grammar.equals(grammarArray[1])) {
            volumeUp();
            Log.d(TAG, "IdleClickHandler Volume Up");
        } else if (grammar.equals(grammarArray[2])) {
            volumeDown();
            Log.d(TAG, "IdleClickHandler Volume Down");
        }
    }

    /**
     * Handles in idle mode the voice search action.
     */
    private void voiceSearch() {
        Intent i = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
        // Asks the recognizer for the web-search language model and restricts the result to a web
        // search.
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        i.putExtra(RecognizerIntent.EXTRA_WEB_SEARCH_ONLY, true);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The service is told that voice input is active before the search activity opens.
        sendOnVoiceState();
        ApplicationData.getAppContext().startActivity(i);
    }

    /**
     * Handles in idle mode the voice command action.
     */
    private void voiceCommand() {
        sendOnVoiceState();
        ApplicationData.getAppContext().startActivity(new Intent(ApplicationData.getAppContext(),
                VoiceRecognition.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("VOICE_COMMAND", SmartKeyUtils.ActionType.IDLE_MODE.toString()));
    }

    /**
     * Handles in idle mode the volume up action.
     */
    private void volumeUp() {
        Log.d(TAG, "volume up");

        // USE_DEFAULT_STREAM_TYPE lets the system pick whichever stream is active, and
        // FLAG_SHOW_UI shows the volume panel.
        mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_RAISE,
                AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Handles in idle mode the volume down action.
     */
    private void volumeDown() {
        Log.d(TAG, "volume down");

        mAudioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_LOWER,
                AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Handles in idle mode the start media player action.
     */
    private void startMediaPlayer() {
        // Music is not played here; the service receives an internal action carrying the
        // play-music extra and acts on it.
        Intent intent = new Intent("com.velnenor.extras.liveware.extension.smartkey.INTERNAL_ACTION");
        intent.setComponent(new ComponentName(ApplicationData.getAppContext(), SmartKeyService.class));
        intent.putExtra("com.velnenor.extras.liveware.extension.smartkey.INTERNAL_PLAY_MUSIC",
                true);
        // ContextCompat uses startForegroundService where the platform requires it and plain
        // startService on older releases.
        ContextCompat.startForegroundService(ApplicationData.getAppContext(), intent);
    }

    /**
     * Starts the radio app or shows a toast saying that the radio player can not be found.
     */
    private void startRadio() {
        // A null intent means no radio app was found, and the user gets a short toast instead.
        Intent intent = SmartKeyUtils.getRadioIntent();
        if (intent != null) {
            Log.d(TAG, "Launching intent " + intent);
            // CLEAR_TASK replaces any existing task of the radio activity rather than resuming its
            // old back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ApplicationData.getAppContext().startActivity(intent);
        } else {
            Log.d(TAG, "No player to start ");
            Toast.makeText(ApplicationData.getAppContext(),
                    ApplicationData.getAppContext().getString(
                            R.string.CPOK_MSG_COULD_NOT_FIND_FM_RADIO),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Single-preference replies are not used by this handler.
     */
    @Override
    public void onGetSinglePreferenceResponse(SmartKeyUtils.PreferenceType key, String value) {

    }

    @Override
    public void onGetPreferenceResponse(SmartKeyUtils.ActionType preferenceType, Object value,
                                        Object switchValue) {

        // A fresh list is built each time, so no stale entries survive; a null value leaves it
        // empty. switchValue must be a non-null Boolean, or unboxing throws.
        mPrefs = new ArrayList<String>();
        mSwitchState = !((Boolean)switchValue);

        if (value != null) {
            mPrefs.addAll((List<String>)value);
        }

        // Lets the owner react once the new mapping and switch state are in place.
        if (mPreferenceUpdateListener != null) {
            mPreferenceUpdateListener.onPreferenceUpdated();
        }
    }

    @Override
    public boolean isSwitchOn() {
        return mSwitchState;
    }

    /**
     * Re-requests the idle-mode actions; the reply updates mPrefs asynchronously through the same
     * callback.
     */
    public void updateValues() {
        SmartKeyPreferences.getInstance().getStringPreferenceValue(
                SmartKeyUtils.ActionType.IDLE_MODE, this,
                SmartKeyUtils.getDefaultActions(SmartKeyUtils.ActionType.IDLE_MODE));
    }

    /**
     * Tell the liveware service that the voice state is on.
     */
    private void sendOnVoiceState() {
        // Addressed explicitly to SmartKeyService, so only that service receives the voice-state
        // action.
        Intent intent = new Intent(
                "com.velnenor.extras.liveware.extension.smartkey.ACTION_VOICE_STATE_ON");
        intent.setComponent(new ComponentName(ApplicationData.getAppContext(), SmartKeyService.class));
        ContextCompat.startForegroundService(ApplicationData.getAppContext(), intent);
    }
}
