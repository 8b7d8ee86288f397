/*
 * Checks which analytics hits AnalyticsManager sends, by reading Robolectric's log under the
 * Tracker tag, where each message is one hit. trackContextEvent sends a one-time summary followed
 * by the stored actions. A click on the idle panel's switch sends a single Toggle hit. A system
 * setting of 0 blocks all sending and leaves the sent flag unset.
 */
package com.velnenor.extras.liveware.extension.smartkey.utils;

import static com.velnenor.extras.liveware.extension.smartkey.TestHost.idle;
import static com.velnenor.extras.liveware.extension.smartkey.TestHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.analytics.Tracker;
import com.velnenor.extras.liveware.extension.smartkey.R;
import com.velnenor.extras.liveware.extension.smartkey.TestHost;
import com.velnenor.extras.liveware.extension.smartkey.view.activity.SmartKeyMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    private Context mApp;

    @Before
    public void setUp() {
        TestHost.setUp();
        mApp = RuntimeEnvironment.getApplication();
    }

    private static List<String> hits() {
        // Keeps only each entry's message text; list order is the order in which the hits were
        // sent.
        return ShadowLog.getLogsForTag(Tracker.TAG).stream().map(log -> log.msg)
                .collect(Collectors.toList());
    }

    private static View idlePanel() {
        // setup runs the whole start lifecycle and idle follows, so the idle fragment exists
        // before findFragmentById looks it up.
        SmartKeyMain activity = Robolectric.buildActivity(SmartKeyMain.class).setup().get();
        idle();
        return activity.getFragmentManager().findFragmentById(R.id.idle_fragment).getView();
    }

    @Test
    public void summaryIsSentOnceWithTheActionKeys() {
        // The action is stored as its text, yet the hit at index 2 reports the key
        // CPOK_ACTION_VOLUME_UP, so texts are mapped back to keys before sending.
        prefs().edit().putString("musicModeDoublePress", "Turn the volume up").commit();

        AnalyticsManager.trackContextEvent(mApp);
        // The second call adds nothing: the count below stays at 7 rather than 14.
        AnalyticsManager.trackContextEvent(mApp);
        List<String> hits = hits();
        // The summary, then three music and three idle actions; no call actions from SDK 21.
        assertEquals(7, hits.size());
        assertTrue(hits.get(0).contains("label=Customization"));
        assertTrue(hits.get(1).contains("action=Music, label=CPOK_MUSIC_ACTION_PLAY_PAUSE_MUSIC"));
        assertTrue(hits.get(2).contains("action=Music, label=CPOK_ACTION_VOLUME_UP"));
        assertTrue(hits.get(4).contains("action=Idle, label=CPOK_ACTION_NO_ACTION"));
        assertTrue(hits.get(5).contains("action=Idle, label=CPOK_IDLE_ACTION_VOICE_SEARCH"));
    }

    @Test
    public void onlyTheUsersSwitchChangeIsTracked() {
        idlePanel().findViewById(R.id.default_switch).performClick();
        assertEquals(1, hits().size());
        assertTrue(hits().get(0).contains("category=Toggle, action=Idle, label=true"));
        // Runs pending work from the click before a second activity is built.
        idle();

        // Opened again, the stored choice sets the switch: that is not tracked.
        idlePanel();
        assertEquals(1, hits().size());
    }

    @Test
    public void systemSettingOffSendsNothing() {
        // A value of 0 for this system setting turns sending off, for the summary and for toggle
        // events alike.
        Settings.System.putInt(mApp.getContentResolver(), "somc.google_analytics_enabled", 0);

        AnalyticsManager.trackContextEvent(mApp);
        AnalyticsManager.trackToggleEvent(mApp, "Music", "true");
        assertTrue(hits().isEmpty());
        // already_sent_ga_data stays false, so a later run with sending allowed would still send
        // the summary.
        assertFalse(prefs().getBoolean("already_sent_ga_data", false));
    }
}
