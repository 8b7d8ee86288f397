/*
 * Runs a long-lived service that turns headset hook key presses into single, double or triple
 * clicks and sends each to a call, music or idle handler chosen from the current phone state. Key
 * events reach it through a media session on Lollipop and later, or a registered media button
 * receiver before that. sendHeadsetClick turns them into start intents, and incrementClick counts
 * them against the delayed mPressHandler. ReceiverHandler and checkReceiverState reschedule each
 * other to keep registration in step with calls, music and handler switches. getPhoneState stores
 * each state in shared preferences, and updateNotification reads it back for the status bar
 * notification.
 */
package com.velnenor.extras.liveware.extension.smartkey.liveware.receiver;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothHeadset;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.RemoteControlClient;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Toast;

import com.velnenor.extras.liveware.extension.smartkey.R;
import com.velnenor.extras.liveware.extension.smartkey.handler.ScreenOnOffHandler;
import com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.compat.MediaIntentReceiverProvider;
import com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.compat.MediaKeyReceiverProvider;
import com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.compat.MediaPlayerCompat;
import com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.compat.ReceiverCompat;
import com.velnenor.extras.liveware.extension.smartkey.model.click.CallClickHandler;
import com.velnenor.extras.liveware.extension.smartkey.model.click.IdleClickHandler;
import com.velnenor.extras.liveware.extension.smartkey.model.click.MusicClickHandler;
import com.velnenor.extras.liveware.extension.smartkey.utils.AnalyticsManager;
import com.velnenor.extras.liveware.extension.smartkey.utils.ApplicationData;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyConstants;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils;
import com.velnenor.extras.liveware.extension.smartkey.view.activity.SmartKeyMain;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements ScreenOnOffListener so that mScreenHandler, built with this service in onCreate, can
 * report screen changes. mHandler and mReceiverHandler both use the looper of the thread that
 * creates the service, so every runnable and message below runs on that thread.
 */
public class SmartKeyService extends Service implements ScreenOnOffListener {

    public static final String TAG = "SmartKey Service";

    private static final String MEDIA_SESSION_TAG = "SONY_SMARTKEY";

    /**
     * Start action handled by handleInternalAction. It is also the action of the pending intent
     * that registerMediaSession sets as the session's media button receiver.
     */
    public static final String ACTION_INTERNAL_SERVICE =
            "com.velnenor.extras.liveware.extension.smartkey.INTERNAL_ACTION";

    /**
     * Only the presence of this extra matters: handleInternalAction never reads its value, and it
     * is checked before the restart extra.
     */
    public static final String EXTRA_INTERNAL_PLAY_MUSIC
            = "com.velnenor.extras.liveware.extension.smartkey.INTERNAL_PLAY_MUSIC";

    /**
     * When present without the play extra, re-registers the pre-Lollipop media button receiver and
     * remote control client.
     */
    public static final String EXTRA_INTERNAL_RESTART_LISTENER
            = "com.velnenor.extras.liveware.extension.smartkey.INTERNAL_LISTENER";

    /**
     * Carries EXTRA_PLAYER_ACTIVE to handlePlayerStatus, which updates mPlayerActive with a short
     * delay when a player turns inactive.
     */
    public static final String ACTION_PLAYER_STATUS =
            "com.velnenor.extras.liveware.extension.smartkey.ACTION_PLAYER_STATUS";

    public static final String EXTRA_PLAYER_ACTIVE =
            "com.velnenor.extras.liveware.extension.smartkey.EXTRA_PLAYER_ACTIVE";

    /**
     * sendHeadsetClick uses this action for keys it does not count itself. resendKeyIntent then
     * rebroadcasts them as ACTION_MEDIA_BUTTON to a player component.
     */
    public static final String ACTION_RESEND_KEY_EVENT =
            "com.velnenor.extras.liveware.extension.smartkey.RESEND_KEY_EVENT";

    /**
     * Pushes the next ReceiverHandler check out to PAUSE_TIMEOUT, 10 s, instead of the usual 750
     * ms.
     */
    public static final String ACTION_VOICE_STATE_ON =
            "com.velnenor.extras.liveware.extension.smartkey.ACTION_VOICE_STATE_ON";

    /**
     * When true in a start intent, onStartCommand refreshes the notification and, in music mode
     * with the music switch on, rebuilds the media session.
     */
    public static final String EXTRA_UPDATE_NOTIFICATION = "EXTRA_UPDATE_NOTIFICATION";

    /**
     * One minute. handleNotificationStatus delays a notification refresh by this much after each
     * handled click.
     */
    private static final long SCHEDULE_UPDATE_NOTIFICATION = TimeUnit.MINUTES.toMillis(1);

    /**
     * Preference key holding the last computed phone state. setPhoneState writes it,
     * updateNotification reads it, and any change to it fires mPreferenceListener.
     */
    private static final String PREF_PHONE_STATE = "PHONE_STATE";

    /**
     * PREF_CALL, PREF_IDLE and PREF_MUSIC are the stored forms of PHONE_STATE. They are also the
     * case labels in updateNotification, so the two places must stay in step.
     */
    private static final String PREF_CALL = "CALL";

    private static final String PREF_IDLE = "IDLE";

    private static final String PREF_MUSIC = "MUSIC";

    /**
     * Polling period of ReceiverHandler. handlePlayerStatus also waits this long before it clears
     * mPlayerActive.
     */
    private static final long REGISTER_INTERVAL = 750;

    /**
     * If the stored playback timestamp is less than 10 s old, getPhoneState still reports MUSIC
     * after audio stops.
     */
    private static final long PAUSE_TIMEOUT = 10000;

    /**
     * Longer MUSIC grace window that getPhoneState applies to one package only.
     */
    private static final long PAUSE_TIMEOUT_MU = 20000;

    /**
     * Sent as the state when a key event is neither DOWN nor UP, and read back when the extra is
     * missing; handleEvent logs it as invalid.
     */
    private static final int INVALID_EXTRA_ID = -1;

    /**
     * startForeground and updateNotification both build from this channel id, so on Oreo and later
     * every notification lands in the channel that getNotification creates.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "com.velnenor.smartkey.service.id";

    private static final String NOTIFICATION_CHANNEL_NAME =
            "com.velnenor.smartkey.service.name";

    /**
     * The same id is used by startForeground, notify and cancel, so each update replaces the
     * foreground notification in place.
     */
    public static final int SMARTKEY_NOTIFICATION = 9999;

    /**
     * Created in onCreate with setEnabled chosen by API level, registered there and unregistered
     * in onDestroy.
     */
    private ReceiverCompat mReceiverCompat;

    /**
     * Created in onCreate and enabled only on Oreo and later. onStartCommand starts it when a
     * headset appears and pauses it when none remains; onDestroy stops it.
     */
    private MediaPlayerCompat mMediaPlayerCompat;

    private CallClickHandler mCallHandler;

    private MusicClickHandler mMusicHandler;

    private IdleClickHandler mIdleHandler;

    private TelephonyManager mTelephonyManager;

    private AudioManager mAudioManager;

    private KeyguardManager mKeyguardManager;

    private ReceiverHandler mReceiverHandler;

    private ScreenOnOffHandler mScreenHandler;

    /**
     * Overlay view used on API 16 to 20 during calls. It is non-null exactly while attached, which
     * lets removeOverlayView and createOverlayView skip repeated calls.
     */
    private View mView;

    /**
     * Replaced by a new MediaSession on each registration and released on unregistration, so it is
     * only valid while isMediaSessionRegistered is true.
     */
    private MediaSession mMediaSession;

    /**
     * Guards registerMediaSession against creating a second session and unregisterMediaSession
     * against releasing one twice.
     */
    private boolean isMediaSessionRegistered = false;

    private SettingsObserver mSettingsObserver;

    /**
     * System double-tap timeout. After the first and second key releases, the next release must
     * arrive within this window or the count closes.
     */
    private int mDoublePressInterval;

    private HeadsetPlugReceiver mHeadsetReceiver;

    /**
     * Set only from extras of start intents in onStartCommand. hasHeadset is true if either flag
     * is set, and that gates the media session, legacy registration and the notification.
     */
    private boolean mHeadsetPlugged = false, mHeadsetConnected = false;

    /**
     * Runs the press, pause timeout, notification and delayed play runnables. onDestroy clears all
     * of them at once.
     */
    private final Handler mHandler = new Handler();

    /**
     * Click counter, moved forward by incrementClick and reset to NONE by handleClick after
     * dispatch.
     */
    private KEY_PRESS_STATE mCurrentState = KEY_PRESS_STATE.NONE;

    /**
     * Written only by handlePlayerStatus and mPauseTimeoutRunnable.
     */
    private boolean mPlayerActive = false;

    private EndCallListener mCallListener;

    /**
     * Given to each click handler so that a change it reports refreshes the status bar
     * notification.
     */
    private final PreferenceUpdateListener mPreferenceUpdateListener = new PreferenceUpdateListener() {
        @Override
        public void onPreferenceUpdated() {
            updateNotification();
        }
    };

    /**
     * Reacts to changes of the shared preferences
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mPreferenceListener
            = new SharedPreferences.OnSharedPreferenceChangeListener() {

        // The checks are independent ifs, so one key can match several groups. For example,
        // DEFAULT_CALL_VALUES reloads the call handler and also refreshes the notification.
        @Override
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences, String key) {

            // Reloads the call handler when any call press mapping or its defaults change; the
            // music and idle blocks below do the same for their handlers.
            if (key.equals(SmartKeyUtils.PreferenceType.CALL_SINGLE_PRESS.value())
                    || key.equals(SmartKeyUtils.PreferenceType.CALL_DOUBLE_PRESS.value())
                    || key.equals(SmartKeyUtils.PreferenceType.CALL_TRIPLE_PRESS.value())
                    || key.equals(SmartKeyUtils.PreferenceType.DEFAULT_CALL_VALUES.value())) {
                mCallHandler.updateValues();
            }

            if (key.equals(SmartKeyUtils.PreferenceType.MUSIC_SINGLE_PRESS.value())
                    || key.equals(SmartKeyUtils.PreferenceType.MUSIC_DOUBLE_PRESS.value())
                    || key.equals(SmartKeyUtils.PreferenceType.MUSIC_TRIPLE_PRESS.value())
                    || key.equals(SmartKeyUtils.PreferenceType.DEFAULT_MUSIC_VALUES.value())) {
                mMusicHandler.updateValues();
            }

            if (key.equals(SmartKeyUtils.PreferenceType.IDLE_SINGLE_PRESS.value())
                    || key.equals(SmartKeyUtils.PreferenceType.IDLE_DOUBLE_PRESS.value())
                    || key.equals(SmartKeyUtils.PreferenceType.IDLE_TRIPLE_PRESS.value())
                    || key.equals(SmartKeyUtils.PreferenceType.DEFAULT_IDLE_VALUES.value())) {
                mIdleHandler.updateValues();
            }

            // The phone state key and the three default-value keys change what the notification
            // shows, so they trigger a rebuild.
            if (key.equals(PREF_PHONE_STATE)
                    || key.equals(SmartKeyUtils.PreferenceType.DEFAULT_CALL_VALUES.value())
                    || key.equals(SmartKeyUtils.PreferenceType.DEFAULT_MUSIC_VALUES.value())
                    || key.equals(SmartKeyUtils.PreferenceType.DEFAULT_IDLE_VALUES.value())) {
               updateNotification();
            }
        }
    };

    /**
     * Posted by handleNotificationStatus. Removing it before each post keeps at most one refresh
     * pending.
     */
    private final Runnable mUpdateNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            updateNotification();
        }
    };

    /**
     * Fires when no further release arrives within mDoublePressInterval and closes the count at
     * its current level.
     */
    private final Runnable mPressHandler = new Runnable() {
        @Override
        public void run() {
            handleClick();
        }
    };

    /**
     * Runs REGISTER_INTERVAL after a player reports inactive, unless a newer status report cancels
     * it first.
     */
    private final Runnable mPauseTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mPlayerActive = false;
        }
    };

    /**
     * Stored as PREF_IDLE, PREF_CALL and PREF_MUSIC by setPhoneState.
     */
    private enum PHONE_STATE {IDLE, IN_CALL, MUSIC}

    /**
     * TRIPLE_CLICK is never scheduled. incrementClick dispatches it at once because no higher
     * count exists.
     */
    private enum KEY_PRESS_STATE {NONE, SINGLE_CLICK, DOUBLE_CLICK, TRIPLE_CLICK}

    @Override
    public void onCreate() {
        // Before anything else, Oreo and later promote the service to foreground with a plain
        // builder from the channel. updateNotification replaces it later under the same id.
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(SMARTKEY_NOTIFICATION, getNotification().build());
        }

        mMediaPlayerCompat = new MediaPlayerCompat(getApplicationContext());
        // The compat player is enabled only from Oreo on; the receiver compat below is enabled
        // only from Nougat on.
        mMediaPlayerCompat.setEnabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);

        mReceiverCompat = new ReceiverCompat(
                getApplicationContext(), new MediaIntentReceiverProvider(), new MediaKeyReceiverProvider());
        mReceiverCompat.setEnabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
        mReceiverCompat.register();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                ApplicationData.getAppContext());
        // The listener is a field because SharedPreferences keeps registered listeners only
        // weakly; a local listener could be collected and stop receiving changes.
        sharedPreferences.registerOnSharedPreferenceChangeListener(mPreferenceListener);
        mKeyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        // On a typical device this is a few hundred milliseconds, and it sets the gap allowed
        // between the releases of a multi-click.
        mDoublePressInterval = ViewConfiguration.getDoubleTapTimeout();
        mTelephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mScreenHandler = new ScreenOnOffHandler(this);
        // From here on the screen handler can call onScreenOn and onScreenOff at any time.
        mScreenHandler.start();
        // All three click handlers must exist before checkReceiverState runs below, because it
        // queries each handler's switch.
        mCallHandler = new CallClickHandler(this, mPreferenceUpdateListener);
        mMusicHandler = new MusicClickHandler(this, mPreferenceUpdateListener);
        mIdleHandler = new IdleClickHandler(this, mPreferenceUpdateListener);
        mSettingsObserver = new SettingsObserver(getApplicationContext());
        mSettingsObserver.registerEventHandler();
        mHeadsetReceiver = new HeadsetPlugReceiver();

        // Listens for both wired plug and Bluetooth headset connection changes. onDestroy
        // unregisters this receiver.
        IntentFilter headsetFilter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        headsetFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(mHeadsetReceiver, headsetFilter);
        // Must be created before checkReceiverState, which ends by posting to it. That first call
        // starts the polling loop.
        mReceiverHandler = new ReceiverHandler();
        checkReceiverState();
        // Listener for call state changes; it drives the overlay on API 16 to 20 and the
        // notification.
        mCallListener = new EndCallListener();
        // Unregistered in onDestroy.
        mTelephonyManager.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        // Teardown undoes what onCreate set up: the preference listener, the headset receiver, the
        // call listener and the screen handler.
        PreferenceManager.getDefaultSharedPreferences(ApplicationData.getAppContext())
                .unregisterOnSharedPreferenceChangeListener(mPreferenceListener);
        unregisterReceiver(mHeadsetReceiver);
        mTelephonyManager.listen(mCallListener, PhoneStateListener.LISTEN_NONE);
        mScreenHandler.stop();
        // Dropping the pending messages stops the checkReceiverState loop. Clearing mHandler
        // cancels pending clicks, notification refreshes and delayed playback.
        mReceiverHandler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        unregisterSmartKeyMediaButtonEventReceiver();
        unregisterMediaSession();
        mSettingsObserver.unregisterEventHandler();
        mReceiverCompat.unregister();
        mMediaPlayerCompat.stop();
        // Right after teardown the service asks to be started again in the foreground, so
        // destroying it leads to a fresh start.
        Intent mIntent = new Intent(ApplicationData.getAppContext(), SmartKeyService.class);
        ContextCompat.startForegroundService(ApplicationData.getAppContext(), mIntent);
        super.onDestroy();
        // Cancels the foreground notification after super.onDestroy.
        removeNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start first tries the legacy registration and remote client. Both return at once on
        // Lollipop and later or without a headset.
        registerSmartKeyMediaButtonEventReceiver();
        createRemoteClient();

        // START_STICKY restarts can deliver a null intent, so every intent-based step below checks
        // for null first.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            if (SmartKeyConstants.ACTION.equals(action)) {
                handleEvent(intent);
            } else if (ACTION_PLAYER_STATUS.equals(action)) {
                handlePlayerStatus(intent);
            } else if (ACTION_INTERNAL_SERVICE.equals(action)) {
                handleInternalAction(intent);
            } else if (ACTION_RESEND_KEY_EVENT.equals(action)) {
                resendKeyIntent(intent);
            } else if ("VOICE_COMMAND".equals(intent.getAction())) {
                // ACTION_TO_PERFORM selects the music or idle handler for the voice command. Any
                // other value does nothing, and the call handler is never a target here.
                String command = intent.getStringExtra("VOICE_COMMAND");

                if (intent.getStringExtra("ACTION_TO_PERFORM")
                        .equals(SmartKeyUtils.ActionType.MUSIC_MODE.toString())) {
                    mMusicHandler.executeAction(command);
                } else if (intent.getStringExtra("ACTION_TO_PERFORM")
                        .equals(SmartKeyUtils.ActionType.IDLE_MODE.toString())) {
                    mIdleHandler.executeAction(command);
                }
            } else if (ACTION_VOICE_STATE_ON.equals(intent.getAction())) {
                if (mReceiverHandler != null) {
                    // Replaces any pending receiver check with one 10 s away, which pauses
                    // re-registration.
                    mReceiverHandler.sleep(PAUSE_TIMEOUT);
                }
            }
        }

        // A missing flag defaults to its current value, so an intent with only
        // EXTRA_HEADSET_PLUGGED=true keeps the Bluetooth state and sets the wired one.
        if (intent != null && (intent.hasExtra("EXTRA_HEADSET_PLUGGED")
                || intent.hasExtra("EXTRA_BLUETOOTH_HEADSET_PLUGGED"))) {
            boolean headsetState = intent.getBooleanExtra("EXTRA_HEADSET_PLUGGED",
                    mHeadsetPlugged);
            boolean bluetoothHeadsetState = intent.getBooleanExtra(
                    "EXTRA_BLUETOOTH_HEADSET_PLUGGED", mHeadsetConnected);

            mHeadsetPlugged = headsetState;
            mHeadsetConnected = bluetoothHeadsetState;
            // Order matters: the notification is built after the flags change because
            // updateNotification needs hasHeadset. With no headset, updateNotification does
            // nothing, so any shown notification stays.
            if (hasHeadset()) {
                mMediaPlayerCompat.start();
                updateNotification();
                registerMediaSession();
            } else {
                mMediaPlayerCompat.pause();
                unregisterMediaSession();
            }
        }
        if (intent != null
                && intent.hasExtra(EXTRA_UPDATE_NOTIFICATION)
                && intent.getBooleanExtra(EXTRA_UPDATE_NOTIFICATION, false)) {
            // getPhoneState already rebuilds the media session through setPhoneState. In music
            // mode with the music switch on, it is rebuilt once more here before the notification
            // refresh.
            PHONE_STATE mPhoneState = getPhoneState();
            Log.d(TAG, EXTRA_UPDATE_NOTIFICATION);

            if (mPhoneState.equals(PHONE_STATE.MUSIC) && mMusicHandler.isSwitchOn()) {
                unregisterMediaSession();
                registerMediaSession();
            }
            updateNotification();
        }

        // While the overlay view exists and the keyguard is locked, the legacy receiver is
        // dropped. That call only acts before Lollipop.
        if (mView != null && mKeyguardManager.inKeyguardRestrictedInputMode()) {
            unregisterSmartKeyMediaButtonEventReceiver();
        }
        // Asks the system to recreate the service after it is killed; the recreated start can have
        // a null intent.
        return START_STICKY;
    }

    /**
     * Rebroadcasts a key intent from sendHeadsetClick to one player. After KitKat the target comes
     * from the default player package; before that, from the settings observer.
     */
    private void resendKeyIntent(Intent intent) {
        ComponentName cn = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            cn = SmartKeyUtils.getMusicPlayerComponentFromPackage(SmartKeyUtils.getDefaultPlayerPackage());
        } else {
            cn = mSettingsObserver.getMediaKeyComponent();
        }
        Log.d(TAG, "Component to send " + cn);
        if (cn != null) {
            // Copies the original intent so the key event extra travels on. Only the action and
            // the target component change, and it is sent as an ordered ACTION_MEDIA_BUTTON
            // broadcast.
            Intent sendIntent = new Intent(intent);
            sendIntent.setAction(Intent.ACTION_MEDIA_BUTTON);
            sendIntent.setComponent(cn);
            sendOrderedBroadcast(sendIntent, null);
        }
    }

    /**
     * Example: the flag is true and a false report arrives, so the flag stays true for 750 ms and
     * then drops. A true report within those 750 ms cancels the drop. Every other transition is
     * assigned at once.
     */
    private void handlePlayerStatus(Intent intent) {
        boolean playerActive = intent.getBooleanExtra(EXTRA_PLAYER_ACTIVE, false);
        // Remove any runnable posted to the handler
        mHandler.removeCallbacks(mPauseTimeoutRunnable);
        if (mPlayerActive && !playerActive) {
            mHandler.postDelayed(mPauseTimeoutRunnable, REGISTER_INTERVAL);
        } else {
            mPlayerActive = playerActive;
        }
    }

    /**
     * Handles service internal intents
     *
     * @param intent The internal intent
     */
    private void handleInternalAction(Intent intent) {
        // Starts the chosen player in a new, cleared task. After one second it also starts
        // playback, except for the two radio packages listed below.
        if (intent.hasExtra(EXTRA_INTERNAL_PLAY_MUSIC)) {
            Intent startIntent = SmartKeyUtils.getMusicPlayerIntent();
            if (startIntent != null) {
                Log.d(TAG, "Launching intent " + startIntent);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startIntent);
                // The stored player package defaults to a string resource. Only that stored value
                // decides whether automatic playback is skipped.
                String defaultPlayerPackage = ApplicationData.getAppContext()
                        .getString(R.string.CPOK_LAST_PLAYER_USED);
                SharedPreferences sharedPrefs = PreferenceManager
                        .getDefaultSharedPreferences(
                                ApplicationData.getAppContext());
                String currentMusicPlayer = sharedPrefs.getString("MUSIC_PLAYER_PACKAGE",
                        defaultPlayerPackage);
                if (!currentMusicPlayer.equals("com.sonyericsson.fmradio")
                        && !currentMusicPlayer.equals("com.htc.fm")) {
                    // The one-second delay gives the launched player time to come up before
                    // playMediaPlayer sends it play.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playMediaPlayer();
                        }
                    }, 1000);
                }
            } else {
                Log.d(TAG, "No player to start ");
                // Without a player intent, a toast tells the user that nothing was launched.
                Toast.makeText(this, ApplicationData.getAppContext().getString(
                        R.string.CPOK_MSG_COULD_NOT_FIND_PLAYER),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (intent.hasExtra(EXTRA_INTERNAL_RESTART_LISTENER)) {
            // Same re-registration that onStartCommand already did at its start, applied on
            // request.
            registerSmartKeyMediaButtonEventReceiver();
            createRemoteClient();
        }
    }


    /**
     * Requests music audio focus with no focus listener and stores the target as a "package/class"
     * string in the settings observer. If no media player component is found, it falls back to the
     * default player package.
     */
    private void playMediaPlayer() {

        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        ComponentName cn = SmartKeyUtils.getMediaPlayerComponent(this);
        Log.d(TAG, "Component name " + cn);
        if(cn != null) {
            String componentString = cn.getPackageName() + "/" + cn.getClassName();
            mSettingsObserver.setMediaComponent(componentString);
        } else {
            cn = SmartKeyUtils.getMusicPlayerComponentFromPackage(SmartKeyUtils.getDefaultPlayerPackage());
            if(cn != null){
                String componentString = cn.getPackageName() + "/" + cn.getClassName();
                mSettingsObserver.setMediaComponent(componentString);
            }
        }

        try {
            // Blocks the calling thread for 400 ms before play. The caller is a runnable on
            // mHandler, so that looper waits too.
            Thread.sleep(400);
        } catch (InterruptedException e) {
            Log.e(TAG, "Exception ", e);
        }
        mMusicHandler.play();
    }



    /**
     * Manager the event from the key
     *
     * @param intent intent carrying the key state
     */
    private void handleEvent(Intent intent) {
        if (SmartKeyConstants.ACTION.equals(intent.getAction())) {
            // A missing EXTRA_STATE reads as INVALID_EXTRA_ID and reaches the default branch.
            int state = intent.getIntExtra(SmartKeyConstants.EXTRA_STATE, INVALID_EXTRA_ID);
            // A key UP counts a click. A key DOWN only cancels the pending click handler, so
            // holding the key keeps the count open. sendHeadsetClick produces these values.
            switch (state) {
                case SmartKeyConstants.EXTRA_STATE_RELEASED:
                    incrementClick();
                    break;
                case SmartKeyConstants.EXTRA_STATE_PRESSED:
                    mHandler.removeCallbacks(mPressHandler);
                    break;
                default:
                    Log.e(TAG,
                            "Invalid state from SmartKey. State = " + state);
            }
        }
    }

    /**
     * Increments through the different click actions
     */
    private void incrementClick() {
        // Example with a 300 ms timeout: a release at 0 gives SINGLE, due at 300. A DOWN at 150
        // cancels that, and a release at 200 gives DOUBLE, due at 500. At 500 a double press is
        // handled, and a release at 700 starts a new count.
        boolean shouldSchedule = true;
        switch (mCurrentState) {
            case NONE:
                mCurrentState = KEY_PRESS_STATE.SINGLE_CLICK;
                break;
            case SINGLE_CLICK:
                mCurrentState = KEY_PRESS_STATE.DOUBLE_CLICK;
                break;
            case DOUBLE_CLICK:
                mCurrentState = KEY_PRESS_STATE.TRIPLE_CLICK;
                // The third release is handled synchronously, so no pending mPressHandler is left
                // to fire later.
                shouldSchedule = false;
                handleClick();
                break;
            // Any other state shows the invalid-click toast and schedules nothing.
            default:
                shouldSchedule = false;
                Toast.makeText(getApplicationContext(),
                        ApplicationData.getAppContext()
                                .getString(R.string.CPOK_MSG_INVALID_CLICK),
                        Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Invalid incrementClick.");
        }
        if (shouldSchedule) {
            // Callers remove the previous mPressHandler first, on DOWN in handleEvent or in the
            // overlay key listener, so only the newest deadline counts.
            mHandler.postDelayed(mPressHandler, mDoublePressInterval);
        }
    }

    /**
     * Handles the different click actions
     */
    private void handleClick() {
        // Each handled click pushes the notification refresh to one minute later and records an
        // analytics event before the action runs.
        handleNotificationStatus();
        AnalyticsManager.trackContextEvent(ApplicationData.getAppContext());
        switch (mCurrentState) {
            case SINGLE_CLICK:
                onSinglePress();
                break;
            case DOUBLE_CLICK:
                onDoublePress();
                break;
            case TRIPLE_CLICK:
                onTriplePress();
                break;
            default:
                Toast.makeText(getApplicationContext(),
                        ApplicationData.getAppContext()
                                .getString(R.string.CPOK_MSG_INVALID_CLICK),
                        Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Invalid press click handle.");
        }

        // The reset comes after dispatch, in every branch, so the next release always starts a new
        // count.
        mCurrentState = KEY_PRESS_STATE.NONE;
    }

    /**
     * Calls the respective action for a single click
     */
    private void onSinglePress() {
        // The phone state is read at dispatch time, not when the first press happened. With the
        // matching mode's switch off, the receiver is dropped and one raw headset hook is sent
        // through the call handler, so the press reaches the system instead of this service.
        switch (getPhoneState()) {
            case IN_CALL:
                if (mCallHandler.isSwitchOn()) {
                    mCallHandler.onSingleClick();
                } else {
                    unregisterSmartKeyMediaButtonEventReceiver();
                    mCallHandler.sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, false);
                }
                break;
            case MUSIC:
                if (mMusicHandler.isSwitchOn()) {
                    // Checks before and after the music action, so registration matches the phone
                    // state both before and after the action.
                    checkReceiverState();
                    mMusicHandler.onSingleClick();
                    checkReceiverState();
                } else {
                    unregisterSmartKeyMediaButtonEventReceiver();
                    mCallHandler.sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, false);
                }
                break;
            case IDLE:
                if (mIdleHandler.isSwitchOn()) {
                    mIdleHandler.onSingleClick();
                } else {
                    unregisterSmartKeyMediaButtonEventReceiver();
                    mCallHandler.sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, false);

                    // Re-registers 500 ms after the forwarded key. It uses a new Handler on the
                    // current looper, so onDestroy's clearing of mHandler does not cancel it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkReceiverState();
                        }
                    }, 500);
                }
                break;
        }
    }

    /**
     * Calls the respective action for a double click
     */
    private void onDoublePress() {
        // Same mode selection as onSinglePress. The fallback forwards two hook keys, one per
        // press, and the idle fallback has no delayed re-check.
        switch (getPhoneState()) {
            case IN_CALL:
                if (mCallHandler.isSwitchOn()) {
                    mCallHandler.onDoubleClick();
                } else {
                    unregisterSmartKeyMediaButtonEventReceiver();
                    mCallHandler.sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, false);
                    mCallHandler.sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, false);
                }
                break;
            case MUSIC:
                if (mMusicHandler.isSwitchOn()) {
                    checkReceiverState();
                    mMusicHandler.onDoubleClick();
                    checkReceiverState();
                } else {
                    unregisterSmartKeyMediaButtonEventReceiver();
                    mCallHandler.sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, false);
                    mCallHandler.sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, false);
                }
                break;
            case IDLE:
                if (mIdleHandler.isSwitchOn()) {
                    mIdleHandler.onDoubleClick();
                } else {
                    unregisterSmartKeyMediaButtonEventReceiver();
                    mCallHandler.sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, false);
                    mCallHandler.sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, false);
                }
                break;
        }
    }

    /**
     * Calls the respective action for a triple click
     */
    private void onTriplePress() {
        // Same mode selection as onSinglePress, with three forwarded hook keys in each fallback.
        switch (getPhoneState()) {
            case IN_CALL:
                if (mCallHandler.isSwitchOn()) {
                    mCallHandler.onTripleClick();
                } else {
                    unregisterSmartKeyMediaButtonEventReceiver();
                    mCallHandler.sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, false);
                    mCallHandler.sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, false);
                    mCallHandler.sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, false);
                }
                break;

            case MUSIC:
                if (mMusicHandler.isSwitchOn()) {
                    checkReceiverState();
                    mMusicHandler.onTripleClick();
                    checkReceiverState();
                } else {
                    unregisterSmartKeyMediaButtonEventReceiver();
                    mCallHandler.sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, false);
                    mCallHandler.sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, false);
                    mCallHandler.sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, false);
                }
                break;
            case IDLE:
                if (mIdleHandler.isSwitchOn()) {
                    mIdleHandler.onTripleClick();
                } else {
                    unregisterSmartKeyMediaButtonEventReceiver();
                    mCallHandler.sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, false);
                    mCallHandler.sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, false);
                    mCallHandler.sendCallButton(KeyEvent.KEYCODE_HEADSETHOOK, false);
                }
                break;

        }
    }

    /**
     * Gets the music status
     *
     * @return boolean telling id there is any music app
     * currently running in the background.
     */
    private boolean isMusicActive() {
        // On Oreo and later, isMusicActive must agree with at least one active playback of media
        // usage. For example, navigation audio alone makes this false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int activeUsages = 0;
            final List<AudioPlaybackConfiguration> configs = mAudioManager.getActivePlaybackConfigurations();
            for (final AudioPlaybackConfiguration config : configs) {
                if (config.getAudioAttributes().getUsage() == AudioAttributes.USAGE_MEDIA) {
                    activeUsages++;
                }
            }
            return mAudioManager.isMusicActive() && activeUsages > 0;
        } else {
            return mAudioManager.isMusicActive();
        }
    }

    /**
     * Obtain the current phone state based on the bindings
     *
     * @return the current PHONE_STATE
     */
    private PHONE_STATE getPhoneState() {
        // States are checked in this order. A call state other than idle gives IN_CALL. Active
        // music or radio gives MUSIC and records a timestamp. A timestamp under 10 s old gives
        // MUSIC, for example after a pause 6 s ago. Under 20 s gives MUSIC only for one package.
        // Anything else clears the playing flag and asks isPlaying.
        PHONE_STATE mPhoneState = PHONE_STATE.IDLE;
        boolean musicActive = isMusicActive();
        if (mTelephonyManager != null && mTelephonyManager.getCallState()
                != TelephonyManager.CALL_STATE_IDLE) {
            mPhoneState = PHONE_STATE.IN_CALL;
        } else if (musicActive || SmartKeyUtils.isRadioPlaying(ApplicationData.getAppContext())) {
            SmartKeyUtils.setPlaybackInfo(ApplicationData.getAppContext()
                    .getApplicationContext(), true, System.currentTimeMillis());
            mPhoneState = PHONE_STATE.MUSIC;
        } else if ((System.currentTimeMillis() - SmartKeyUtils.getTimestamp(this))
                < PAUSE_TIMEOUT) {
            mPhoneState = PHONE_STATE.MUSIC;
        } else if (((System.currentTimeMillis() - SmartKeyUtils.getTimestamp(this))
                < PAUSE_TIMEOUT_MU) && "com.sony.snei.mu.phone".equals(
                SmartKeyUtils.getCurrentMusicPackagename())) {
            mPhoneState = PHONE_STATE.MUSIC;
        } else {
            SmartKeyUtils.setIsPlaying(ApplicationData.getAppContext().getApplicationContext(),
                    false);
            if (SmartKeyUtils.isPlaying(this)) {
                mPhoneState = PHONE_STATE.MUSIC;
            }
        }
        // Every call, including the per-tick ones from checkReceiverState, writes the preference
        // and rebuilds the media session through setPhoneState.
        setPhoneState(mPhoneState);
        return mPhoneState;
    }

    public void checkReceiverState() {
        PHONE_STATE mPhoneState = getPhoneState();
        // The non-short-circuit | calls isSwitchOn on all three handlers. If any switch is on, the
        // service keeps listening.
        boolean mListenerEnabled = mMusicHandler.isSwitchOn() | mCallHandler.isSwitchOn()
                | mIdleHandler.isSwitchOn();
        // With every switch off, or on API 16 and below when locked in music mode, the legacy
        // receiver is dropped. The 2 ms sleep separates that from the re-registration below.
        if ((mKeyguardManager.inKeyguardRestrictedInputMode() && getPhoneState().equals(PHONE_STATE.MUSIC)
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) || !mListenerEnabled) {
            unregisterSmartKeyMediaButtonEventReceiver();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Log.e(TAG, "Exception ", e);
            }
        }
        // Registers only when the switch of the mode matching the current state is on. The mode is
        // the one stored by the getPhoneState call at the top.
        if (mIdleHandler.isSwitchOn() && mPhoneState.equals(PHONE_STATE.IDLE)) {
            registerSmartKeyMediaButtonEventReceiver();
            createRemoteClient();
        } else if (mMusicHandler.isSwitchOn() && mPhoneState.equals(PHONE_STATE.MUSIC)) {
            registerSmartKeyMediaButtonEventReceiver();
            createRemoteClient();
        } else if (mCallHandler.isSwitchOn() && mPhoneState.equals(PHONE_STATE.IN_CALL)) {
            registerSmartKeyMediaButtonEventReceiver();
            createRemoteClient();
        }
        // Every pass removes the overlay, so it only lasts until the next check, about 750 ms
        // later.
        removeOverlayView();

        // checkReceiverState and ReceiverHandler feed each other, so once the service starts this
        // re-runs about every 750 ms until onDestroy drops the pending message.
        mReceiverHandler.sleep(REGISTER_INTERVAL);
    }

    /**
     * After a removal mView is null, so calling this again does nothing.
     */
    private void removeOverlayView() {
        WindowManager mWindowManager = (WindowManager) ApplicationData.getAppContext().
                getSystemService(Context.WINDOW_SERVICE);

        if (mView != null && mWindowManager != null) {
            mWindowManager.removeView(mView);
            mView = null;
            Log.d(TAG, "removeOverlay");
        }

    }

    /**
     * Adds a 20×20 translucent, untouchable view of TYPE_SYSTEM_ERROR through the application's
     * WindowManager, and its key listener feeds hook key releases into the click counter.
     */
    private void createOverlayView() {
        if (mView == null) {
            mView = new View(ApplicationData.getAppContext());

            WindowManager.LayoutParams mLayoutParams
                    = new WindowManager.LayoutParams(20, 20,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);

            View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                    boolean isCallKey = keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK;
                    // Because && binds tighter than ||, this reads: hook key AND key up AND (idle
                    // on in IDLE OR music on in MUSIC OR call on in IN_CALL). Consumed events
                    // return true; all other keys return false and pass through.
                    if (isCallKey && keyEvent.getAction() == KeyEvent.ACTION_UP && (mIdleHandler.isSwitchOn()
                            && getPhoneState().equals(PHONE_STATE.IDLE) || mMusicHandler.isSwitchOn()
                            && getPhoneState().equals(PHONE_STATE.MUSIC) || mCallHandler.isSwitchOn()
                            && getPhoneState().equals(PHONE_STATE.IN_CALL))) {
                        // Each counted release cancels the pending press handler first, as a DOWN
                        // does in handleEvent.
                        mHandler.removeCallbacks(mPressHandler);
                        incrementClick();
                        Log.d(TAG, "onKeyListener");
                        return true;
                    }
                    return false;
                }
            };
            WindowManager mWindowManager = (WindowManager) ApplicationData.getAppContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            if (mWindowManager != null && mView != null) {
                Log.d(TAG, "createOverlay");
                mView.setOnKeyListener(mOnKeyListener);
                mView.setBackgroundColor(Color.RED);
                mWindowManager.addView(mView, mLayoutParams);
            }
        }
    }

    @Override
    public void onScreenOn() {
        // Applies on API 16 to 20 only. The overlay is shown when the screen turns on during a
        // call that is not idle while the call switch is on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE
                    && mCallHandler.isSwitchOn()) {
                createOverlayView();
            }
        }
    }

    @Override
    public void onScreenOff() {
        // Turning the screen off removes any overlay and restores the legacy media button
        // registration.
        removeViewRegisterReceiver();
    }

    /**
     * Waits 100 ms on the calling thread between removing the overlay and re-registering the
     * receiver and remote client.
     */
    private void removeViewRegisterReceiver() {
        removeOverlayView();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Log.e(TAG, e.toString());
        }
        registerSmartKeyMediaButtonEventReceiver();
        createRemoteClient();
    }

    /**
     * Set the phone state
     *
     * @param phoneState Phone state
     */
    private void setPhoneState(PHONE_STATE phoneState) {
        // Maps the enum to its stored string; any state other than MUSIC or IN_CALL is stored as
        // PREF_IDLE.
        SharedPreferences mSharedPreferences
                = PreferenceManager.getDefaultSharedPreferences(
                ApplicationData.getAppContext());
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        String state = PREF_IDLE;
        if (phoneState.equals(PHONE_STATE.MUSIC)) {
            state = PREF_MUSIC;
        } else if (phoneState.equals(PHONE_STATE.IN_CALL)) {
            state = PREF_CALL;
        }
        // Every state write also tears down and rebuilds the media session. The rebuild only
        // happens on Lollipop and later with a headset.
        unregisterMediaSession();
        registerMediaSession();
        mEditor.putString(PREF_PHONE_STATE, state);
        // commit writes synchronously, so by the time this returns the stored state is the one
        // updateNotification will read.
        mEditor.commit();
    }

    /**
     * On Oreo and later, creates or refreshes the low-importance channel before returning a new
     * builder bound to it.
     */
    private NotificationCompat.Builder getNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mNotificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mNotificationChannel);
            }
        }
        return  new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
    }

    /**
     * Updates the notification that show up at the status bar
     */
    private void updateNotification() {
        // Does nothing without a headset. The title comes from the stored phone state, and the
        // text reads "customized" only when that mode's switch is on.
        if (hasHeadset()) {
            Context context = ApplicationData.getAppContext().getApplicationContext();

            NotificationCompat.Builder mNotificationBuilder = getNotification();
            mNotificationBuilder.setSmallIcon(R.drawable.app_icon)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setOnlyAlertOnce(true);
            SharedPreferences mSharedPreferences
                    = PreferenceManager.getDefaultSharedPreferences(
                    ApplicationData.getAppContext());
            String mPrefPhoneState = mSharedPreferences.getString(PREF_PHONE_STATE, PREF_IDLE);
            String mContent = context.getString(R.string.CPOK_NOTIFICATION_DEFAULT);
            String mStringAction = context.getString(R.string.CPOK_NOTIFICATION_CUSTOMIZED);
            // An unknown or missing stored value falls to the default branch and shows the idle
            // title.
            switch (mPrefPhoneState) {
                case PREF_CALL:
                    mNotificationBuilder.setContentTitle(
                            getApplication().getString(R.string.CPOK_NOTIFICATION_CALL));
                    mContent = (mCallHandler.isSwitchOn()) ? mStringAction : mContent;
                    break;
                case PREF_MUSIC:
                    mNotificationBuilder.setContentTitle(
                            getApplication().getString(R.string.CPOK_NOTIFICATION_MUSIC));
                    mContent = (mMusicHandler.isSwitchOn()) ? mStringAction : mContent;
                    break;
                default:
                    mNotificationBuilder.setContentTitle(
                            getApplication().getString(R.string.CPOK_NOTIFICATION_IDLE));
                    mContent = (mIdleHandler.isSwitchOn()) ? mStringAction : mContent;
                    break;
            }
            mNotificationBuilder.setContentText(mContent);

            // Tapping the notification opens SmartKeyMain.
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(context, 0,
                            new Intent(context, SmartKeyMain.class), 0);

            mNotificationBuilder.setContentIntent(pendingIntent);

            NotificationManager mNotificationManager
                    = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under the foreground id replaces the existing notification instead of adding
            // a second one.
            mNotificationManager.notify(SMARTKEY_NOTIFICATION, mNotificationBuilder.build());
        }
    }

    /**
     * Removes the Smart key notification
     */
    private void removeNotification() {
        NotificationManager notificationManager
                = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.cancel(SMARTKEY_NOTIFICATION);
        }
    }

    /**
     * Create a simple remoteControlClient
     */
    private void createRemoteClient() {
        // Pre-Lollipop only, and only with a headset and controls allowed. Each call registers a
        // new RemoteControlClient whose pending intent targets MediaKeyReceiver.
        if (hasHeadset() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && shouldActivateControls()) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(new ComponentName(getApplicationContext(),
                    MediaKeyReceiver.class));
            PendingIntent scheduledIntent = PendingIntent
                    .getBroadcast(getApplicationContext(), 0, intent, 0);
            RemoteControlClient remote = new RemoteControlClient(scheduledIntent);
            mAudioManager.registerRemoteControlClient(remote);
        }
    }

    /**
     * Check if there are a headset connected to SmartKey
     *
     * @return True if there are a headset connected over cable or bluetooth
     */
    private boolean hasHeadset() {
        // True if either the wired or the Bluetooth flag from the last start intents is set.
        return mHeadsetConnected || mHeadsetPlugged;
    }

    /**
     * Registers the SmartKey Intent broadcast
     */
    private void registerSmartKeyMediaButtonEventReceiver() {
        // Same gate as createRemoteClient. shouldActivateControls may itself unregister the
        // receiver on a locked screen.
        if (hasHeadset() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && shouldActivateControls()) {
            mAudioManager.registerMediaButtonEventReceiver(
                    new ComponentName(getApplicationContext(), MediaKeyReceiver.class));
        }
    }

    /**
     * Unregister the SmartKey Intent broadcast
     */
    private void unregisterSmartKeyMediaButtonEventReceiver() {
        // Has no headset check, so before Lollipop it always tries to unregister.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mAudioManager.unregisterMediaButtonEventReceiver(
                    new ComponentName(getApplicationContext(), MediaKeyReceiver.class));
        }
    }

    /**
     * Sends the click to the SmartKey receiver depending on the state of SmartKey
     *
     * @param intent Intent with the SmartKey data
     */
    private void sendHeadsetClick(Intent intent) {
        // The key event extra is read before any checks, and the mode lookup runs only for events
        // without the "SmartKey" extra.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        // A non-null "SmartKey" extra makes the method do nothing after computing the phone state.
        String fromSmartKey = intent.getStringExtra("SmartKey");
        boolean isSwitchOnPhoneState = false;

        Log.w(TAG, "Sending headset click...");
        // Picks the switch of the mode matching the current phone state, which decides whether
        // hook keys are counted here or forwarded.
        PHONE_STATE mPhoneState = getPhoneState();
        switch (mPhoneState) {
            case IN_CALL:
                isSwitchOnPhoneState = mCallHandler.isSwitchOn();
                break;
            case MUSIC:
                isSwitchOnPhoneState = mMusicHandler.isSwitchOn();
                break;
            case IDLE:
                isSwitchOnPhoneState = mIdleHandler.isSwitchOn();
                break;
        }
        if (fromSmartKey == null) {
            // Headset-hook events in an enabled mode are routed back into this service as pressed
            // for DOWN or released for UP. Any other action sends INVALID_EXTRA_ID, which
            // handleEvent logs as invalid.
            // All other keys are forwarded to the player through ACTION_RESEND_KEY_EVENT.
            if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && isSwitchOnPhoneState) {
                Intent mIntent = new Intent(this, SmartKeyService.class);
                mIntent.setAction(SmartKeyConstants.ACTION);
                int state = INVALID_EXTRA_ID;

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    state = SmartKeyConstants.EXTRA_STATE_PRESSED;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    state = SmartKeyConstants.EXTRA_STATE_RELEASED;
                }
                mIntent.putExtra(SmartKeyConstants.EXTRA_STATE, state);

                // The key event comes back to this service as an internal start intent, so it is
                // counted on the service's own path in handleEvent.
                ContextCompat.startForegroundService(SmartKeyService.this, mIntent);
            } else {
                Intent mIntent = new Intent(intent);
                mIntent.setClass(SmartKeyService.this, SmartKeyService.class);
                mIntent.setAction(ACTION_RESEND_KEY_EVENT);
                ContextCompat.startForegroundService(SmartKeyService.this, mIntent);

            }
        }
    }

    /**
     * Register media session
     */
    private void registerMediaSession() {

        // Runs only on Lollipop and later, when no session is registered and a headset is present.
        // It builds a fresh session each time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !isMediaSessionRegistered && hasHeadset()) {
            mMediaSession = new MediaSession(this, MEDIA_SESSION_TAG);
            Log.d(TAG, "Registering media button event receiver");
            MediaSession.Callback sessionCallback = new MediaSession.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                    Log.d(TAG, "Received Headset Intent");
                    // Every media button intent goes to sendHeadsetClick, then to the default
                    // handling of the superclass.
                    sendHeadsetClick(mediaButtonIntent);
                    return super.onMediaButtonEvent(mediaButtonIntent);
                }
            };
            // Declares that the session handles media buttons and transport controls.
            mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS |
                    MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mMediaSession.setCallback(sessionCallback);
            Intent intent = new Intent(ACTION_INTERNAL_SERVICE);
            PendingIntent pendingMediaButtonIntent = PendingIntent.getService(this, 0, intent, 0);
            mMediaSession.setMediaButtonReceiver(pendingMediaButtonIntent);
            // Reports itself as playing at normal speed with play, pause and skip actions, so the
            // system treats it as an active playing session when it routes media buttons.
            PlaybackState state = new PlaybackState.Builder()
                    .setActions(PlaybackState.ACTION_SKIP_TO_NEXT
                            | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                            | PlaybackState.ACTION_PLAY
                            | PlaybackState.ACTION_PAUSE
                            | PlaybackState.ACTION_PLAY_PAUSE
                            | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID)
                    .setState(PlaybackState.STATE_PLAYING, 1, 1.0f)
                    .build();
            // The flag is set before the session goes active, so a re-entry sees it already
            // registered.
            isMediaSessionRegistered = true;
            mMediaSession.setPlaybackState(state);
            mMediaSession.setActive(true);

        }
    }

    /**
     * Unregister media session
     */
    private void unregisterMediaSession() {

        // Clears the callback, deactivates and releases the session. A released session cannot be
        // reused, so the next register builds a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isMediaSessionRegistered) {
            Log.d(TAG, "Unregistering media button event receiver");
            mMediaSession.setCallback(null);
            mMediaSession.setActive(false);
            mMediaSession.release();
            isMediaSessionRegistered = false;
        }

    }

    /**
     * Check if the phone is locked and the lockscreen controls preference
     *
     * @return True if it should active SmartKey, false otherwise
     */
    private boolean shouldActivateControls() {
        // Only with a locked screen on API 17 to 19 does the lockscreen-controls preference apply,
        // and it defaults to true. Everywhere else this returns true.
        boolean shouldActive = true;
        if (mKeyguardManager.inKeyguardRestrictedInputMode()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

            SharedPreferences mSharedPreferences
                    = PreferenceManager.getDefaultSharedPreferences(ApplicationData.getAppContext());

            shouldActive = mSharedPreferences.getBoolean(
                    SmartKeyUtils.PreferenceType.ACTIVATE_CONTROLS_LOCKSCREEN.value(), true);
        }
        // A false result also drops the legacy receiver as a side effect.
        if (!shouldActive) {
            unregisterSmartKeyMediaButtonEventReceiver();
        }
        return shouldActive;
    }

    /**
     * Schedules a delayed notification update
     */
    private void handleNotificationStatus() {
        // Debounces the refresh. Three clicks ten seconds apart give one refresh a minute after
        // the last click.
        mHandler.removeCallbacks(mUpdateNotificationRunnable);
        mHandler.postDelayed(mUpdateNotificationRunnable, SCHEDULE_UPDATE_NOTIFICATION);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }

    /**
     * On every call state change, recomputes the phone state (which stores it) and refreshes the
     * notification. On API 16 to 20 it also shows the overlay while a call is active with the call
     * switch on, and removes it and re-registers when the call ends while unlocked.
     */
    private class EndCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            getPhoneState();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (state != TelephonyManager.CALL_STATE_IDLE
                        && mCallHandler.isSwitchOn()) {
                    createOverlayView();
                }
                if (state == TelephonyManager.CALL_STATE_IDLE
                        && !mKeyguardManager.inKeyguardRestrictedInputMode()) {
                    removeViewRegisterReceiver();
                }
            }
            updateNotification();
        }
    }
    /**
     * While a call is active, the handler only reschedules itself, so registration stays as it was
     * for the whole call. Once the call is idle it runs checkReceiverState, which posts the next
     * check.
     */
    private class ReceiverHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            boolean inCall
                    = mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
            if (inCall) {
                mReceiverHandler.sleep(REGISTER_INTERVAL);
            } else {
                checkReceiverState();
            }
        }

        public void sleep(long delay) {
            // Keeps one pending message at most, so the latest call sets the delay. For example, a
            // 10 s voice-state sleep followed by a checkReceiverState brings the next check back
            // to 750 ms.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }
    }
}
