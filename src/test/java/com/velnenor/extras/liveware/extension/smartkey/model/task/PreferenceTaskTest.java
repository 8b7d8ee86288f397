/*
 * Checks the preference tasks. GetPreferenceValueTask reports a mode's three press actions and its
 * defaults flag through PreferencesObserver.onGetPreferenceResponse. SetPreferenceValueTask writes
 * one preference chosen by PreferenceType. get runs the task and then idles, so the callback has
 * filled mResponse before the assertions read it.
 */
package com.velnenor.extras.liveware.extension.smartkey.model.task;

import static com.velnenor.extras.liveware.extension.smartkey.TestHost.idle;
import static com.velnenor.extras.liveware.extension.smartkey.TestHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.velnenor.extras.liveware.extension.smartkey.TestHost;
import com.velnenor.extras.liveware.extension.smartkey.model.listener.PreferencesObserver;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils.ActionType;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils.PreferenceType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTaskTest {

    /**
     * Holds the data and extra from the latest onGetPreferenceResponse; each get overwrites both
     * slots.
     */
    private final Object[] mResponse = new Object[2];

    private final PreferencesObserver mObserver = new PreferencesObserver() {
        @Override
        public void onGetSinglePreferenceResponse(PreferenceType type, String value) {
        }

        @Override
        public void onGetPreferenceResponse(ActionType type, Object data, Object extra) {
            mResponse[0] = data;
            mResponse[1] = extra;
        }
    };

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    private void get(ActionType type) {
        new GetPreferenceValueTask(type, mObserver, null).execute();
        idle();
    }

    private static void set(PreferenceType type, Object value) {
        SetPreferenceValueTask task = new SetPreferenceValueTask();
        task.setPreference(type, value);
        task.execute();
    }

    @Test
    public void modesReadTheirPressesWithDefaultsAndTheirFlag() {
        get(ActionType.MUSIC_MODE);
        // With nothing stored, music mode reports its three default actions and a defaults flag of
        // true.
        assertEquals(Arrays.asList("Play or pause the music", "Skip to the next track",
                "Go back to the previous track"), mResponse[0]);
        assertEquals(true, mResponse[1]);

        set(PreferenceType.CALL_SINGLE_PRESS, "Turn the volume up");
        set(PreferenceType.DEFAULT_CALL_VALUES, false);
        get(ActionType.CALL_MODE);
        // Only the single press was stored; the other two call actions still come back as their
        // defaults, even though the flag is now false.
        assertEquals(Arrays.asList("Turn the volume up", "Reject the call",
                "Mute or unmute the microphone"), mResponse[0]);
        // The extra reports the stored DEFAULT_CALL_VALUES flag, here false.
        assertEquals(false, mResponse[1]);

        get(ActionType.IDLE_MODE);
        // With no player installed, the idle defaults start with "No action set";
        // SmartKeyUtilsTest shows how an installed player changes this.
        assertEquals(Arrays.asList("No action set", "Voice search", "Voice command"),
                mResponse[0]);
        assertEquals(true, mResponse[1]);
    }

    @Test
    public void flagsAreStoredAsBooleansOtherValuesAsTextAndNullNotAtAll() {
        set(PreferenceType.SHOW_DISCLAIMER, false);
        set(PreferenceType.CHOSEN_HEADSET, 7);
        set(PreferenceType.MUSIC_SINGLE_PRESS, null);

        // The flag is stored as a boolean; the default true makes a missing key fail.
        assertFalse(prefs().getBoolean("showDisclaimer", true));
        // The integer 7 is stored as the string "7", not as an int.
        assertEquals("7", prefs().getString("chosenHeadset", null));
        // A null value leaves no key at all.
        assertFalse(prefs().contains("musicSinglePress"));
    }
}
