/*
 * Checks SmartKeyUtils' lookups. Dialog rows, action texts and row indexes must map both ways for
 * each mode. Call rows must depend on the manufacturer and idle defaults on whether a player is
 * installed. Stored keys must resolve to texts, and players must be ordered and filtered. The
 * player to launch or to receive media keys must fall back through preferences in a set order. The
 * four playback-state helpers must reject a null context. assertRowsMapBothWays is shared by
 * several tests and reads the row texts from the app's string arrays.
 */
package com.velnenor.extras.liveware.extension.smartkey.utils;

import static com.velnenor.extras.liveware.extension.smartkey.TestHost.installPlayer;
import static com.velnenor.extras.liveware.extension.smartkey.TestHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.velnenor.extras.liveware.extension.smartkey.R;
import com.velnenor.extras.liveware.extension.smartkey.TestHost;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils.ActionType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SmartKeyUtilsTest {

    private Context mApp;

    @Before
    public void setUp() {
        TestHost.setUp();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** Each dialog row maps to an action, back to its row, and to its own index. */
    private void assertRowsMapBothWays(ActionType type, int arrayId) {
        String[] rows = mApp.getResources().getStringArray(arrayId);
        for (int i = 0; i < rows.length; i++) {
            // getActionByItem turns a row index into an action text; an empty result would mean an
            // unmapped row, and the failure message names that row.
            String action = SmartKeyUtils.getActionByItem(type, i);
            assertFalse(rows[i], action.isEmpty());
            String row;
            switch (type) {
                case MUSIC_MODE:
                    row = SmartKeyUtils.getMusicArrayItemForSelectionAction(action);
                    break;
                case CALL_MODE:
                    row = SmartKeyUtils.getCallArrayItemForSelectionAction(action);
                    break;
                // IDLE_MODE falls to default here.
                default:
                    row = SmartKeyUtils.getIdleArrayItemForSelectionAction(action);
                    break;
            }
            assertEquals(rows[i], row);
            // Mapping the action back must give index i, so no two rows in one mode may share an
            // action.
            assertEquals(i, SmartKeyUtils.getItemByAction(type, action));
        }
    }

    @Test
    public void dialogRowsAndActionsMapBothWaysInEachMode() {
        assertRowsMapBothWays(ActionType.MUSIC_MODE, R.array.music_actions);
        assertRowsMapBothWays(ActionType.CALL_MODE, R.array.call_actions);
        // With no player installed, the idle rows come from the shorter array without music or
        // radio entries.
        assertRowsMapBothWays(ActionType.IDLE_MODE, R.array.idle_actions_no_music_no_radio);
        installPlayer("com.sonyericsson.music", "Player One");
        // Once a player is installed, the full idle_actions array applies, and its rows must map
        // both ways too.
        assertRowsMapBothWays(ActionType.IDLE_MODE, R.array.idle_actions);
        // An unknown action maps to row 0 instead of failing.
        assertEquals(0, SmartKeyUtils.getItemByAction(ActionType.MUSIC_MODE, "unknown"));
    }

    @Test
    public void htcDevicesUseTheirOwnCallRows() {
        // By default, call row 1 is "Reject the call"; once the manufacturer is set, the same row
        // 1 becomes the microphone toggle.
        assertEquals("Reject the call", SmartKeyUtils.getActionByItem(ActionType.CALL_MODE, 1));
        ShadowBuild.setManufacturer("HTC");
        assertEquals("Mute or unmute the microphone",
                SmartKeyUtils.getActionByItem(ActionType.CALL_MODE, 1));
        // Every row of the manufacturer-specific call array maps both ways as well.
        assertRowsMapBothWays(ActionType.CALL_MODE, R.array.call_actions_htc);
    }

    @Test
    public void idleDefaultsStartNothingWithoutAPlayerOrRadio() {
        // Without a player or radio, idle press 0 defaults to "No action set".
        assertEquals("No action set", SmartKeyUtils.getDefaultAction(ActionType.IDLE_MODE, 0));
        assertEquals(Arrays.asList("No action set", "Voice search", "Voice command"),
                SmartKeyUtils.getDefaultActions(ActionType.IDLE_MODE));
        installPlayer("com.sonyericsson.music", "Player One");
        // After a player is installed, the same default becomes "Start the music player", both
        // alone and in the list.
        assertEquals("Start the music player",
                SmartKeyUtils.getDefaultAction(ActionType.IDLE_MODE, 0));
        assertEquals("Start the music player",
                SmartKeyUtils.getDefaultActions(ActionType.IDLE_MODE).get(0));
    }

    @Test
    public void storedKeysResolveToTheirTexts() {
        // The redial key resolves to "No action set".
        assertEquals("No action set",
                SmartKeyUtils.getValueStringFromKey("CPOK_IDLE_ACTION_REDAIL_LAST_NUMBER"));
        assertEquals("Turn the volume up",
                SmartKeyUtils.getValueStringFromKey("CPOK_ACTION_VOLUME_UP"));
        // A value that is already a text, or an unknown key, comes back unchanged.
        assertEquals("Turn the volume up", SmartKeyUtils.getValueStringFromKey("Turn the volume up"));
        assertEquals("NOT_A_KEY", SmartKeyUtils.getValueStringFromKey("NOT_A_KEY"));
    }

    @Test
    public void playersComePriorityFirstAndOnlyWhenSupported() {
        // The install order is the second package, an unsupported one, then the first; the result
        // below puts the first before the second and drops the unsupported one, so priority
        // decides order, not install order.
        installPlayer("com.htc.music", "Htc");
        installPlayer("org.example.unknown", "Unknown");
        installPlayer("com.sonyericsson.music", "Sony");

        List<String> players = SmartKeyUtils.getMediaPlayers().stream()
                .map((ResolveInfo info) -> info.activityInfo.packageName)
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("com.sonyericsson.music", "com.htc.music"), players);
    }

    @Test
    public void playerLaunchFallsBackInOrder() {
        // With no player installed, getMusicPlayerIntent returns null and getDefaultPlayerPackage
        // returns an empty string.
        assertEquals(null, SmartKeyUtils.getMusicPlayerIntent());
        assertEquals("", SmartKeyUtils.getDefaultPlayerPackage());
        installPlayer("com.sonyericsson.music", "Sony");
        installPlayer("com.htc.music", "Htc");

        // With no pick, the music player fallback starts with HTC, the default player with Sony.
        assertEquals("com.htc.music", SmartKeyUtils.getMusicPlayerIntent().getPackage());
        assertEquals("com.sonyericsson.music", SmartKeyUtils.getDefaultPlayerPackage());
        prefs().edit().putString(SmartKeyUtils.MUSIC_PLAYER_PACKAGE, "com.sonyericsson.music")
                .commit();
        // A stored MUSIC_PLAYER_PACKAGE overrides the fallback.
        assertEquals("com.sonyericsson.music", SmartKeyUtils.getMusicPlayerIntent().getPackage());
        // "Last player used" with a recorded last player starts that one.
        prefs().edit().putString(SmartKeyUtils.MUSIC_PLAYER_PACKAGE, "Last player used")
                .putString(SmartKeyUtils.LAST_MUSIC_PLAYER, "com.sonyericsson.music").commit();
        // "Last player used" resolves through LAST_MUSIC_PLAYER.
        assertEquals("com.sonyericsson.music", SmartKeyUtils.getMusicPlayerIntent().getPackage());
        prefs().edit().putString(SmartKeyUtils.LAST_MUSIC_PLAYER, "com.htc.music").commit();
        // getDefaultPlayerPackage follows LAST_MUSIC_PLAYER once it is set, even over the priority
        // order.
        assertEquals("com.htc.music", SmartKeyUtils.getDefaultPlayerPackage());
    }

    @Test
    public void mediaKeysGoToTheChosenPlayerOnlyWhenAnIdleKeyStartsIt() {
        // Each package gets a resolvable ACTION_MEDIA_BUTTON receiver, so getMediaPlayerComponent
        // can return either one.
        for (String packageName : new String[] {"com.sonyericsson.music", "com.htc.music"}) {
            ResolveInfo receiver = new ResolveInfo();
            receiver.activityInfo = new ActivityInfo();
            receiver.activityInfo.packageName = packageName;
            receiver.activityInfo.name = packageName + ".MediaButtonReceiver";
            shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MEDIA_BUTTON), receiver);
        }
        prefs().edit().putString(SmartKeyUtils.MUSIC_PLAYER_PACKAGE, "com.sonyericsson.music")
                .putString(SmartKeyUtils.LAST_MUSIC_PLAYER, "com.htc.music").commit();
        // While idle actions are still the defaults, the last player wins over the chosen package.
        assertEquals("com.htc.music",
                SmartKeyUtils.getMediaPlayerComponent(mApp).getPackageName());

        // With custom idle values whose single press starts the music player, the chosen package
        // wins instead.
        prefs().edit().putBoolean("defaultIdleValues", false)
                .putString("idleSinglePress", "Start the music player").commit();
        assertEquals("com.sonyericsson.music",
                SmartKeyUtils.getMediaPlayerComponent(mApp).getPackageName());
    }

    @Test
    public void playbackInfoRefusesANullContext() {
        // Each of the four playback-state helpers throws IllegalArgumentException on a null
        // context.
        assertThrows(IllegalArgumentException.class,
                () -> SmartKeyUtils.setPlaybackInfo(null, true, 1));
        assertThrows(IllegalArgumentException.class, () -> SmartKeyUtils.getTimestamp(null));
        assertThrows(IllegalArgumentException.class, () -> SmartKeyUtils.isPlaying(null));
        assertThrows(IllegalArgumentException.class,
                () -> SmartKeyUtils.setIsPlaying(null, true));
    }
}
