/*
 * Drives SmartKeyService under Robolectric through headset plugs, player broadcasts, media-button
 * presses and direct start intents. It checks the outcome through the notification, the media
 * session, the stream volume, started activities and the logs. Each test starts the service
 * through startService, which also replays any service starts the app made in response. broadcast,
 * pressOnce and press keep doing the same after each event, and mStartId keeps the start ids
 * rising. Preferences are written before or between events so the service reads the test's key
 * mappings, and private service fields are read by reflection.
 */
package com.velnenor.extras.liveware.extension.smartkey.liveware.receiver;

import static com.velnenor.extras.liveware.extension.smartkey.TestHost.idle;
import static com.velnenor.extras.liveware.extension.smartkey.TestHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.velnenor.extras.liveware.extension.smartkey.TestHost;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils;
import com.velnenor.extras.liveware.extension.smartkey.view.activity.SmartKeyMain;
import com.velnenor.extras.liveware.extension.smartkey.view.activity.VoiceRecognition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HeadsetAndPressTest {

    private Application mApp;

    private ServiceController<SmartKeyService> mService;

    /**
     * The last start id handed to the service. TestHost.startService uses 1, so each later command
     * pre-increments this.
     */
    private int mStartId = 1;

    @Before
    public void setUp() {
        TestHost.setUp();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** Starts the service, then hands it the intents that the app started it with since. */
    private void startService(Intent intent) {
        mService = TestHost.startService(intent);
        deliverStarted();
    }

    private void deliverStarted() {
        Intent started;
        // Loops because handling one start may start the service again; it stops once the shadow's
        // queue of started services is empty.
        while ((started = shadowOf(mApp).getNextStartedService()) != null) {
            mService.withIntent(started).startCommand(0, ++mStartId);
            idle();
        }
    }

    private void broadcast(Intent intent) {
        mApp.sendBroadcast(intent);
        idle();
        deliverStarted();
    }

    private void pressOnce() {
        // A down event followed by an up event makes one press. Each is sent as an ordered
        // broadcast with no permission, and any service starts it causes are delivered before the
        // next event.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            mApp.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(
                    Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)),
                    null);
            idle();
            deliverStarted();
        }
    }

    /** Presses the headset button the given number of times, then waits for the count. */
    private void press(int times) {
        for (int i = 0; i < times; i++) {
            pressOnce();
        }
        // The extra 10 ms makes the clock pass the double-tap timeout instead of landing exactly
        // on it.
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
        deliverStarted();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(SmartKeyService.SMARTKEY_NOTIFICATION);
    }

    private MediaSession session() {
        // Read by field name through reflection, so renaming mMediaSession in the service breaks
        // these tests.
        return ReflectionHelpers.getField(mService.get(), "mMediaSession");
    }

    private AudioManager audio() {
        return (AudioManager) mService.get().getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void wiredHeadsetTurnsTheAppOnAndOff() {
        // A start with neither EXTRA_HEADSET_PLUGGED nor a headset broadcast leaves the
        // notification with no title.
        startService(new Intent());
        assertNull(notification().extras.getString(Notification.EXTRA_TITLE));

        // In ACTION_HEADSET_PLUG, state 1 means plugged and state 0 means unplugged.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Notification notification = notification();
        assertEquals("Idle mode", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Headset key does what it always does",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SmartKeyMain.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());
        assertTrue(session().isActive());

        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertFalse(session().isActive());
    }

    @Test
    public void destroyedServiceLetsGoOfItsSessionPollingAndCalls() {
        startService(new Intent().putExtra("EXTRA_HEADSET_PLUGGED", true));
        // After destroy, no ScreenOnOffReceiver may remain registered, the session must stay
        // inactive once two seconds of clock have passed, and a ringing call must post no
        // notification.
        mService.destroy();

        assertTrue(shadowOf(mApp).getRegisteredReceivers().stream().noneMatch(
                wrapper -> wrapper.getBroadcastReceiver() instanceof ScreenOnOffReceiver));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(session().isActive());
        shadowOf((TelephonyManager) mService.get().getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertNull(notification());
    }

    @Test
    public void bluetoothHeadsetTurnsTheAppOn() {
        // A shadow headset with one connected device, installed as the adapter's HEADSET proxy
        // before the service starts.
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET,
                headset);
        startService(new Intent());

        broadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        assertEquals("Idle mode", notification().extras.getString(Notification.EXTRA_TITLE));
        assertTrue(session().isActive());
    }

    @Test
    public void musicDoublePressRunsThePickedActionOrIsPassedOn() {
        startService(new Intent().putExtra("EXTRA_HEADSET_PLUGGED", true));
        // playing=true on the stock player's broadcast puts the service in music mode before the
        // presses.
        broadcast(new Intent("com.android.music.playstatechanged").putExtra("playing", true));
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        // With the default music values, the double press leaves the volume at 3 and the button
        // event is broadcast again, carrying a "SmartKey" extra equal to "SmartKey".
        press(2);
        assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        Intent passedOn = shadowOf(mApp).getBroadcastIntents().get(
                shadowOf(mApp).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, passedOn.getAction());
        assertEquals("SmartKey", passedOn.getStringExtra("SmartKey"));

        // Turning the defaults off and mapping the double press to volume up makes the same two
        // presses raise the volume from 3 to 4. Note the key names: the double and triple press
        // keys contain "Mode", while the single press key does not.
        prefs().edit().putBoolean("defaultMusicValues", false)
                .putString("musicModeDoublePress", "Turn the volume up").commit();
        idle();
        press(2);
        assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void playerBroadcastKeepsThePlaybackStateAndBootClearsIt() {
        startService(new Intent().putExtra("EXTRA_HEADSET_PLUGGED", true));

        broadcast(new Intent("com.android.music.playstatechanged").putExtra("playing", true));
        // The broadcast names no package, yet com.google.android.music is recorded as the last
        // player, so the player is derived from the action.
        assertTrue(SmartKeyUtils.isPlaying(mApp));
        assertEquals("com.google.android.music",
                prefs().getString(SmartKeyUtils.LAST_MUSIC_PLAYER, null));
        assertEquals("Music mode", notification().extras.getString(Notification.EXTRA_TITLE));

        // Boot clears both the playing flag and the playback timestamp, to false and 0.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(SmartKeyUtils.isPlaying(mApp));
        assertEquals(0, SmartKeyUtils.getTimestamp(mApp));
    }

    @Test
    public void pressesAreCountedAndTheThirdRunsAtOnce() {
        prefs().edit().putBoolean("defaultMusicValues", false)
                .putString("musicSinglePress", "Turn the volume up")
                .putString("musicModeDoublePress", "Turn the volume down")
                .putString("musicModeTriplePress", "Voice command").commit();
        startService(new Intent().putExtra("EXTRA_HEADSET_PLUGGED", true));
        broadcast(new Intent("com.android.music.playstatechanged").putExtra("playing", true));
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        // The volume starts at 3: one press raises it to 4, then two presses lower it back to 3.
        press(1);
        assertEquals(4, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        press(2);
        assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        // Three presses with no idleFor still start VoiceRecognition, so the third press acts
        // without waiting for the timeout, and the volume stays at 3.
        for (int i = 0; i < 3; i++) {
            pressOnce();
        }
        assertEquals(VoiceRecognition.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** The mode that the service decides when asked to update its notification. */
    private String mode() {
        mService.withIntent(new Intent().putExtra(SmartKeyService.EXTRA_UPDATE_NOTIFICATION, true))
                .startCommand(0, ++mStartId);
        return notification().extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void modeGoesByCallThenLiveMusicThenRecentPlayback() {
        startService(new Intent().putExtra("EXTRA_HEADSET_PLUGGED", true));
        long now = System.currentTimeMillis();

        // The last playback was 15 s ago. With an ordinary player that is past its 10 s window, so
        // the mode is idle; after the player package is set to the music service it is within 20
        // s, so the mode is music. A playback 5 s ago is music for any player.
        SmartKeyUtils.setPlaybackInfo(mApp, false, now - 15000);
        assertEquals("Idle mode", mode());
        // The music service player keeps music mode for 20 seconds, the others for 10.
        prefs().edit().putString(SmartKeyUtils.MUSIC_PLAYER_PACKAGE, "com.sony.snei.mu.phone")
                .commit();
        assertEquals("Music mode", mode());
        prefs().edit().remove(SmartKeyUtils.MUSIC_PLAYER_PACKAGE).commit();
        SmartKeyUtils.setPlaybackInfo(mApp, false, now - 5000);
        assertEquals("Music mode", mode());

        // A playback 60 s ago is stale, but live media-usage audio still gives music mode and sets
        // isPlaying to true.
        SmartKeyUtils.setPlaybackInfo(mApp, false, now - 60000);
        shadowOf(audio()).setIsMusicActive(true);
        shadowOf(audio()).setActivePlaybackConfigurationsFor(Collections.singletonList(
                new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build()));
        assertEquals("Music mode", mode());
        assertTrue(SmartKeyUtils.isPlaying(mApp));

        shadowOf((TelephonyManager) mService.get().getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals("Call mode", mode());
    }

    /**
     * Sends a player status, advances the clock by millis, and reads mPlayerActive through
     * reflection.
     */
    private boolean playerActiveAfter(boolean active, long millis) {
        mService.withIntent(new Intent(SmartKeyService.ACTION_PLAYER_STATUS)
                .putExtra(SmartKeyService.EXTRA_PLAYER_ACTIVE, active)).startCommand(0, ++mStartId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return ReflectionHelpers.<Boolean>getField(mService.get(), "mPlayerActive");
    }

    @Test
    public void aShortPauseOfThePlayerIsIgnored() {
        startService(new Intent());

        assertTrue(playerActiveAfter(true, 0));
        // 500 ms is under the 750 ms delay, so the drop is still pending and the field stays true.
        assertTrue(playerActiveAfter(false, 500));
        // A status within 750 ms cancels the pending drop.
        assertTrue(playerActiveAfter(true, 800));
        // Here 800 ms passes the 750 ms delay with no newer status, so the drop takes effect and
        // the field turns false.
        assertFalse(playerActiveAfter(false, 800));
    }

    @Test
    public void idleStartMusicPlayerLaunchesTheChosenPlayer() {
        // The package is installed as an audio player and as a launchable app, so the single press
        // can start it.
        TestHost.installPlayer("com.sonyericsson.music", "Player One");
        prefs().edit().putBoolean("defaultIdleValues", false)
                .putString("idleSinglePress", "Start the music player")
                .putString(SmartKeyUtils.MUSIC_PLAYER_PACKAGE, "com.sonyericsson.music").commit();
        startService(new Intent().putExtra("EXTRA_HEADSET_PLUGGED", true));

        press(1);
        assertEquals("com.sonyericsson.music",
                shadowOf(mApp).getNextStartedActivity().getComponent().getPackageName());
    }

    /** Idle mode with custom keys on and a single press that starts voice commands. */
    private void startIdleWithVoiceCommand() {
        prefs().edit().putBoolean("defaultIdleValues", false)
                .putString("idleSinglePress", "Voice command").commit();
        startService(new Intent().putExtra("EXTRA_HEADSET_PLUGGED", true));
    }

    @Test
    public void screenOffKeepsThePressPath() {
        startIdleWithVoiceCommand();

        // With the screen off, a single press must still reach the voice command and start
        // VoiceRecognition.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        press(1);
        assertEquals(VoiceRecognition.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keyStateNeitherDownNorUpIsLoggedAndIgnored() {
        startIdleWithVoiceCommand();

        // A raw start with key state 5, neither down nor up. After a second of clock, no activity
        // may have started and the rejection must be logged under SmartKeyService.TAG.
        mService.withIntent(new Intent("com.velnenor.extras.smartkey")
                .putExtra("com.velnenor.extras.smartkey.state", 5)).startCommand(0, ++mStartId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag(SmartKeyService.TAG).stream().anyMatch(
                log -> log.msg.equals("Invalid state from SmartKey. State = 5")));
    }
}
