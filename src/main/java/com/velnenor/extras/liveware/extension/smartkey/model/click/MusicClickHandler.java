/*
 * Maps key presses in music mode, and recognized voice phrases, to media controls: play/pause,
 * next, previous, volume up and down, and the VoiceRecognition screen. Media keys are sent as
 * ACTION_MEDIA_BUTTON ordered broadcasts in key-down and key-up pairs. They go to the radio
 * component when SmartKeyUtils reports the radio playing, and to the media player component
 * otherwise. Play/pause is deferred: playPause stores the key code and target in mKeyCode and
 * mIsRadioPlaying, and mPlayPauseRunnable sends it after SCHEDULE_PLAY_PAUSE on mHandler. Any
 * media button sent through sendMediaButtonIntent before then cancels the pending play/pause.
 * Preferences load as in the idle handler: the constructor requests them, and
 * onGetPreferenceResponse stores them and notifies the listener.
 */
package com.velnenor.extras.liveware.extension.smartkey.model.click;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import com.velnenor.extras.liveware.extension.smartkey.R;
import com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.PreferenceUpdateListener;
import com.velnenor.extras.liveware.extension.smartkey.model.listener.PreferencesObserver;
import com.velnenor.extras.liveware.extension.smartkey.model.preferences.SmartKeyPreferences;
import com.velnenor.extras.liveware.extension.smartkey.utils.ApplicationData;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils;
import com.velnenor.extras.liveware.extension.smartkey.view.activity.VoiceRecognition;

import java.util.ArrayList;
import java.util.List;

/**
 * Class handling SINGLE, DOUBLE and TRIPLE clicks on music mode.
 */
public class MusicClickHandler implements ClickHandlerInterface, PreferencesObserver {

    private final static String TAG = "SmartKey";

    private static final String IS_PLAYING = "is_playing";

    /**
     * The delay in milliseconds before a scheduled play/pause is sent.
     */
    private static final long SCHEDULE_PLAY_PAUSE = 1000;

    /**
     * The handler.
     */
    private final Handler mHandler = new Handler();

    /**
     * Mute.
     */
    private boolean mMute;

    /**
     * The audio manager.
     */
    private AudioManager mAudioManager;

    private Context mContext;

    /**
     * The runnable to schedule after a single click on play/pause.
     */
    private final Runnable mPlayPauseRunnable = new Runnable() {

        @Override
        public void run() {
            // Sends the key chosen by the latest playPause call, then resets the pending state to
            // no key and media-player target.
            sendMediaButtonIntent(mKeyCode, mIsRadioPlaying);
            mKeyCode = 0;
            mIsRadioPlaying = false;
        }
    };

    private PreferenceUpdateListener mPreferenceUpdateListener;

    /**
     * Key code waiting for the delayed play/pause: HEADSETHOOK for radio, MEDIA_PLAY_PAUSE
     * otherwise, and 0 once it has been sent.
     */
    private int mKeyCode;

    /**
     * Target of the pending play/pause, captured when it was scheduled rather than when it is
     * sent.
     */
    private boolean mIsRadioPlaying;

    private List<String> mPrefs;

    private boolean mSwitchState;
    @SuppressWarnings("unchecked")
    public MusicClickHandler(Context context, PreferenceUpdateListener listener) {
        mPreferenceUpdateListener = listener;
        mContext = context;
        mPrefs = null;
        // The reply arrives through onGetPreferenceResponse; mPrefs stays null until then.
        SmartKeyPreferences.getInstance().getStringPreferenceValue(
                SmartKeyUtils.ActionType.MUSIC_MODE, this,
                SmartKeyUtils.getDefaultActions(SmartKeyUtils.ActionType.MUSIC_MODE));
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        mMute = false;
    }

    @Override
    public void onSingleClick() {
        Log.d(TAG, "MusicClickHandler onSingleClick");
        executeAction(SmartKeyUtils.KeyType.SINGLE);
    }

    @Override
    public void onDoubleClick() {
        Log.d(TAG, "MusicClickHandler onDoubleClick");
        executeAction(SmartKeyUtils.KeyType.DOUBLE);
    }

    @Override
    public void onTripleClick() {
        Log.d(TAG, "MusicClickHandler onTripleClick");
        executeAction(SmartKeyUtils.KeyType.TRIPLE);
    }

    /**
     * Execute the action based on specified key type.
     * @param type the key type.
     */
    private void executeAction(SmartKeyUtils.KeyType type) {
        // Presses that arrive before preferences have loaded are ignored.
        if (mPrefs != null) {
            // The value is compared without a null check, so every stored entry must map to a
            // non-null action string.
            String value = SmartKeyUtils.getValueStringFromKey(mPrefs.get(type.value()));

            if (value.equals(mContext.getString(R.string.CPOK_MUSIC_ACTION_PLAY_PAUSE_MUSIC))) {
                playPause();
            } else if (value.equals(mContext.getString(R.string.CPOK_MUSIC_ACTION_NEXT_TRACK))) {
                nextTrack();
            } else if (value.equals(mContext.getString(R.string.CPOK_MUSIC_ACTION_PREVIUS_TRACK))) {
                previousTrack();
            } else if (value.equals(mContext.getString(R.string.CPOK_ACTION_VOLUME_UP))) {
                volumeUp();
            } else if (value.equals(mContext.getString(R.string.CPOK_ACTION_VOLUME_DOWN))) {
                volumeDown();
            } else if (value.equals(mContext.getString(R.string.CPOK_ACTION_VOICE_COMMAND))) {
                voiceCommand();
            }
        }
    }

    /**
     * Matches a recognized phrase against music_voice_commands indices 0 to 4: play/pause, next,
     * previous, volume up, volume down. Other phrases do nothing, and grammar must be non-null.
     */
    public void executeAction(String grammar) {
        String[] grammarArray = mContext.getResources().getStringArray(R.array.music_voice_commands);
        if (grammar.equals(grammarArray[0])) {
            playPause();
            Log.d(TAG, "MusicClickHandler Play/Pause");
        } else if (grammar.equals(grammarArray[1])) {
            nextTrack();
            Log.d(TAG, "MusicClickHandler Next Track");
        } else if (grammar.equals(grammarArray[2])) {
            previousTrack();
            Log.d(TAG, "MusicClickHandler Previous Track");
        } else if (grammar.equals(grammarArray[3])) {
            volumeUp();
            Log.d(TAG, "MusicClickHandler Volume Up");
        } else if (grammar.equals(grammarArray[4])) {
            volumeDown();
            Log.d(TAG, "MusicClickHandler Volume Down");
        }
    }

    @Override
    public void onGetSinglePreferenceResponse(SmartKeyUtils.PreferenceType key, String value) {

    }

    /**
     * function handling play action, it sends a play/pause media intent to the media player.
     */
    public void play() {
        // Sends immediately, with no delay, and always to the media player component, even while
        // the radio is playing.
        sendMediaButtonIntent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, false);
    }


    @Override
    public void onGetPreferenceResponse(SmartKeyUtils.ActionType preferenceType, Object value,
            Object switchValue) {
        mPrefs = new ArrayList<String>();
        // Stored inverted; isSwitchOn returns this flag.
        mSwitchState = !((Boolean)switchValue);

        if (value != null) {
            mPrefs.addAll((List<String>)value);
        }

        if (mPreferenceUpdateListener != null) {
            mPreferenceUpdateListener.onPreferenceUpdated();
        }
    }

    @Override
    public boolean isSwitchOn() {
        return mSwitchState;
    }

    public void updateValues() {
        SmartKeyPreferences.getInstance().getStringPreferenceValue(
                SmartKeyUtils.ActionType.MUSIC_MODE, this,
                SmartKeyUtils.getDefaultActions(SmartKeyUtils.ActionType.MUSIC_MODE));
    }

    /**
     * Handles in music mode the voice command action.
     */
    private void voiceCommand() {
        mContext.startActivity(new Intent(mContext, VoiceRecognition.class).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).putExtra("VOICE_COMMAND",
                        SmartKeyUtils.ActionType.MUSIC_MODE.toString()));
    }

    /**
     * Handles in music mode the play or pause action.
     */
    private void playPause() {
        // The radio is controlled with headset-hook presses; the media player gets the play/pause
        // key.
        if (SmartKeyUtils.isRadioPlaying(mContext)) {
            mKeyCode = KeyEvent.KEYCODE_HEADSETHOOK;
            mIsRadioPlaying = true;
        } else {
            mKeyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
            mIsRadioPlaying = false;
        }
        // The key is only scheduled here; see handlePlayPause for how repeated presses collapse.
        handlePlayPause();
    }

    /**
     * Handles in music mode the next track action.
     */
    private void nextTrack() {
        // A radio gets two headset-hook presses for next. A player gets MEDIA_NEXT, and the
        // playback info is recorded with the current wall-clock time.
        if (SmartKeyUtils.isRadioPlaying(mContext)) {
            // Two headset hook presses are sent to the radio.
            sendMediaButtonIntent(KeyEvent.KEYCODE_HEADSETHOOK, true);
            sendMediaButtonIntent(KeyEvent.KEYCODE_HEADSETHOOK, true);
        } else {
            sendMediaButtonIntent(KeyEvent.KEYCODE_MEDIA_NEXT, false);
            SmartKeyUtils.setPlaybackInfo(ApplicationData.getAppContext().getApplicationContext(), true,
                        System.currentTimeMillis());
        }
    }

    /**
     * Handles in music mode the previous track action.
     */
    private void previousTrack() {
        // As in nextTrack, but with three hook presses for the radio and MEDIA_PREVIOUS for the
        // player.
        if (SmartKeyUtils.isRadioPlaying(mContext)) {
            // Three headset hook presses are sent to the radio.
            sendMediaButtonIntent(KeyEvent.KEYCODE_HEADSETHOOK, true);
            sendMediaButtonIntent(KeyEvent.KEYCODE_HEADSETHOOK, true);
            sendMediaButtonIntent(KeyEvent.KEYCODE_HEADSETHOOK, true);
        } else {
            sendMediaButtonIntent(KeyEvent.KEYCODE_MEDIA_PREVIOUS, false);
            SmartKeyUtils.setPlaybackInfo(ApplicationData.getAppContext().getApplicationContext(), true,
                        System.currentTimeMillis());
        }
    }

    /**
     * Handles in music mode the volume up action.
     */
    private void volumeUp() {
        // Unlike the idle handler, this always adjusts the music stream, whichever stream is
        // active.
        mAudioManager
                .adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Handles in music mode the volume down action.
     */
    private void volumeDown() {
        mAudioManager
                .adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Sends a media button press (down and up) to the radio component or
     * to the media player component.
     * @param keycode the key code.
     * @param isRadioPlaying is Radio playing.
     */
    private void sendMediaButtonIntent(int keycode, boolean isRadioPlaying) {

        try {
            ComponentName comp;
            // The target is resolved on every send, so a radio or player change between presses is
            // picked up.
            if (isRadioPlaying) {
                comp = SmartKeyUtils.getRadioComponent();
            } else {
                comp = SmartKeyUtils.getMediaPlayerComponent(mContext);
            }

            // The same uptime serves as both down time and event time for the down and the up
            // events.
            long eventTime = SystemClock.uptimeMillis();
            Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);

            KeyEvent downEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN,
                    keycode, 0);
            downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
            // With no component, the broadcast is not addressed and goes to any receiver
            // registered for media buttons.
            if (comp != null) {
                downIntent.setComponent(comp);
            }
            // An ordered broadcast lets receivers handle it one at a time in priority order; no
            // receiver permission is required.
            mContext.sendOrderedBroadcast(downIntent, null);

            Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);

            KeyEvent upEvent = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP,
                    keycode, 0);
            if (comp != null) {
                upIntent.setComponent(comp);
            }
            upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
            mContext.sendOrderedBroadcast(upIntent, null);
        } catch (Exception e) {
            // Ignored.
        }
        // Runs even when sending failed. Any media key sent here cancels a pending play/pause: for
        // example, a play/pause click followed 400 ms later by next sends only next.
        mHandler.removeCallbacks(mPlayPauseRunnable);
    }

    /**
     * Schedules the pending play or pause key to be sent after a delay.
     */
    private void handlePlayPause() {
        // Removing before posting restarts the one-second wait. For example, play/pause clicks at
        // 0 ms and 600 ms produce a single send at 1600 ms, using the key chosen by the second
        // click.
        mHandler.removeCallbacks(mPlayPauseRunnable);
        mHandler.postDelayed(mPlayPauseRunnable, SCHEDULE_PLAY_PAUSE);
    }

}
