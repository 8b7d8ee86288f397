/*
 * Checks the two compat wrappers. ReceiverCompat must register its Receiver only while enabled,
 * and repeated register or unregister calls must neither double delivery nor log errors.
 * MediaPlayerCompat must create and drive a MediaPlayer through start, pause and stop only while
 * enabled. Broadcasts are counted by an anonymous receiver, and players are collected by the
 * ShadowMediaPlayer create listener.
 */
package com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.compat;

import static com.velnenor.extras.liveware.extension.smartkey.TestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompatTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Running total of broadcasts the counter received; send returns the total, not the change
     * since the last call.
     */
    private int mReceived;

    private int send() {
        mApp.sendBroadcast(new Intent("test.ACTION"));
        idle();
        return mReceived;
    }

    @Test
    public void receiversAreRegisteredAndUnregisteredOnceAndOnlyWhenEnabled() {
        final BroadcastReceiver counter = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mReceived++;
            }
        };
        // The supplier pairs the counter with a filter for the same action that send broadcasts.
        ReceiverCompat compat = new ReceiverCompat(mApp,
                () -> new Receiver(counter, new IntentFilter("test.ACTION")));

        // Registering before setEnabled(true) has no effect, so the first broadcast is not
        // counted.
        compat.register();
        assertEquals(0, send());
        compat.setEnabled(true);
        // A second register must not add a second registration, or one broadcast would count twice
        // and the total would read 2.
        compat.register();
        compat.register();
        assertEquals(1, send());
        compat.unregister();
        // A repeated unregister must not fail: the total stays at 1, and the check below finds
        // nothing logged under the SmartKey tag.
        compat.unregister();
        assertEquals(1, send());
        assertTrue(ShadowLog.getLogsForTag("SmartKey").isEmpty());
    }

    @Test
    public void silentPlayerPlaysPausesAndStopsOnlyWhenEnabled() {
        // MediaInfo(500, 0) gives every data source a 500 ms duration and no preparation delay, so
        // players can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MediaPlayerCompat compat = new MediaPlayerCompat(mApp);

        compat.setEnabled(false);
        compat.start();
        assertTrue(players.isEmpty());
        compat.setEnabled(true);
        compat.start();
        // A second start on a playing instance reuses it: still one player.
        compat.start();
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        compat.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        compat.start();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // stop leaves the player in END, the state after release, so the next start has to create
        // a second player.
        compat.stop();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        compat.start();
        assertEquals(2, players.size());
    }
}
