/*
 * Checks, under Robolectric, how the playback receivers turn player broadcasts and the
 * media-button system setting into stored playback state, a recorded last player and service
 * starts. Each test first calls TestHost.setUp. It then feeds an intent or a changed setting to
 * MediaIntentReceiver.isPlaying, SettingsObserver.onChange or PlayerBroadcastReceiver.onReceive.
 * Finally it reads the last-player preference, or the services Robolectric recorded as started.
 * The isPlaying and lastPlayer helpers keep the receiver call and the preference key out of the
 * assertions.
 */
package com.velnenor.extras.liveware.extension.smartkey.liveware.receiver;

import static com.velnenor.extras.liveware.extension.smartkey.TestHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.velnenor.extras.liveware.extension.smartkey.TestHost;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaybackReceiversTest {

    private Application mApp;

    /**
     * JUnit builds a new test object for each test method, so this receiver never carries state
     * from one test into another.
     */
    private final MediaIntentReceiver mReceiver = new MediaIntentReceiver();

    @Before
    public void setUp() {
        TestHost.setUp();
        mApp = RuntimeEnvironment.getApplication();
    }

    private boolean isPlaying(Intent intent) {
        return mReceiver.isPlaying(mApp, intent);
    }

    private String lastPlayer() {
        // Returns null when no player has been recorded, so comparing it with a package name fails
        // instead of matching a default.
        return prefs().getString(SmartKeyUtils.LAST_MUSIC_PLAYER, null);
    }

    @Test
    public void playStateIsReadFromTheExtrasOrToggled() {
        // "isplaying" wins over "playing".
        assertFalse(isPlaying(new Intent("com.android.music.playstatechanged")
                .putExtra("isplaying", false).putExtra("playing", true)));
        // With only "playing" present, its value is the answer, here true.
        assertTrue(isPlaying(new Intent("com.android.music.playstatechanged")
                .putExtra("playing", true)));
        // Without either extra the stored state is toggled.
        SmartKeyUtils.setIsPlaying(mApp, true);
        // No play-state extra: a stored true comes back as false, and on the next line a stored
        // false comes back as true.
        assertFalse(isPlaying(new Intent("com.android.music.playstatechanged")));
        SmartKeyUtils.setIsPlaying(mApp, false);
        assertTrue(isPlaying(new Intent("com.android.music.playstatechanged")));
    }

    @Test
    public void playersWithoutAFlagRecordThePlayerOnly() {
        // For this action the answer is false even with playing=true, yet the action's prefix
        // before ".playstatechanged" is still stored as the last player.
        assertFalse(isPlaying(new Intent("com.songbirdnest.mediaplayer.playstatechanged")
                .putExtra("playing", true)));
        assertEquals("com.songbirdnest.mediaplayer", lastPlayer());
        // These actions name no player, so the last one stays.
        assertTrue(isPlaying(new Intent("com.jrtstudio.music.playstatechanged")
                .putExtra("playing", true)));
        assertEquals("com.songbirdnest.mediaplayer", lastPlayer());
    }

    @Test
    public void mediaButtonSettingNamesTheLastPlayerAndItsReceiver() {
        // onChange is called directly rather than through a content-observer callback, so the
        // observer reads the setting written just before it.
        SettingsObserver observer = new SettingsObserver(mApp);
        // The setting holds "package/class", the form ComponentName.flattenToString produces, and
        // the observer splits it into the two parts checked below.
        String nrg = "com.mrgreensoft.nrg.player/com.mrgreensoft.nrgplayer.Receiver";
        Settings.System.putString(mApp.getContentResolver(), "media_button_receiver", nrg);
        observer.onChange(false);

        assertEquals("com.mrgreensoft.nrg.player", lastPlayer());
        assertEquals(new ComponentName("com.mrgreensoft.nrg.player",
                "com.mrgreensoft.nrgplayer.Receiver"), observer.getMediaKeyComponent());
        // The change also starts SmartKeyService with EXTRA_INTERNAL_RESTART_LISTENER set; the
        // false default makes a missing extra fail the assertion.
        assertTrue(shadowOf(mApp).getNextStartedService().getBooleanExtra(
                SmartKeyService.EXTRA_INTERNAL_RESTART_LISTENER, false));

        // A radio is not a player, and the app's own receiver is no outside change.
        Settings.System.putString(mApp.getContentResolver(), "media_button_receiver",
                "com.sonyericsson.fmradio/.Receiver");
        observer.onChange(false);
        // The radio package is not stored as the last player, yet the lines below show the radio
        // is still kept as the media-key component.
        assertEquals("com.mrgreensoft.nrg.player", lastPlayer());
        Settings.System.putString(mApp.getContentResolver(), "media_button_receiver",
                mApp.getPackageName() + "/" + MediaKeyReceiver.class.getName());
        // Cleared so that any service start found afterwards can only come from the next onChange.
        shadowOf(mApp).clearStartedServices();
        observer.onChange(false);
        // When the setting names this app's own receiver, no service is started.
        assertNull(shadowOf(mApp).getNextStartedService());
        // The component is still the radio's, so the app's own receiver does not replace it; the
        // short class name ".Receiver" is kept exactly as written.
        assertEquals(new ComponentName("com.sonyericsson.fmradio", ".Receiver"),
                observer.getMediaKeyComponent());
    }

    @Test
    public void playerBroadcastsReportTheStatusToTheService() {
        String[] actions = {"com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED",
                "com.sonyericsson.music.playbackcontrol.ACTION_PAUSED",
                "com.sonyericsson.music.PLAYBACK_ERROR", "com.sonyericsson.music.OTHER"};
        // active has three entries for four actions: the last action falls past the array and must
        // start no service at all.
        boolean[] active = {true, false, false};
        for (int i = 0; i < actions.length; i++) {
            new PlayerBroadcastReceiver().onReceive(mApp, new Intent(actions[i]));
            Intent status = shadowOf(mApp).getNextStartedService();
            if (i < active.length) {
                // Each known action starts the service with ACTION_PLAYER_STATUS; the default
                // !active[i] makes a missing EXTRA_PLAYER_ACTIVE fail, because it would never
                // equal the expected value.
                assertEquals(SmartKeyService.ACTION_PLAYER_STATUS, status.getAction());
                assertEquals(active[i],
                        status.getBooleanExtra(SmartKeyService.EXTRA_PLAYER_ACTIVE, !active[i]));
            } else {
                assertNull(status);
            }
        }
    }
}
