/*
 * Configures the music-mode panel of the customization screen. initUI sets the mode and the one
 * string array of offered actions, then passes the panel title and the default-values preference
 * to initModeUI. addActionsPreference stores a chosen action under the music press preference that
 * matches the clicked key. The two GA methods give the analytics action name and dimension index,
 * and getActionKeyFromValue maps a displayed action text back to its resource name by searching
 * ACTIONS with findActionKey.
 */
package com.velnenor.extras.liveware.extension.smartkey.view.activity;

import android.view.View;

import com.velnenor.extras.liveware.extension.smartkey.R;
import com.velnenor.extras.liveware.extension.smartkey.model.preferences.SmartKeyPreferences;
import com.velnenor.extras.liveware.extension.smartkey.utils.AnalyticsManager;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils.ActionType;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils.KeyType;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils.PreferenceType;

/**
 * The panel of the actions run while music is playing.
 */
public class MusicCustomizationFragment extends CustomizationFragment {

    /** The stored press of each KeyType, by its value. */
    private static final PreferenceType[] PRESS_PREFERENCES = {PreferenceType.MUSIC_SINGLE_PRESS,
            PreferenceType.MUSIC_DOUBLE_PRESS, PreferenceType.MUSIC_TRIPLE_PRESS};

    /**
     * The string resources that getActionKeyFromValue searches; unlike the call list, this one
     * also holds the voice command action.
     */
    private static final int[] ACTIONS = {R.string.CPOK_MUSIC_ACTION_PLAY_PAUSE_MUSIC,
            R.string.CPOK_MUSIC_ACTION_NEXT_TRACK, R.string.CPOK_MUSIC_ACTION_PREVIUS_TRACK,
            R.string.CPOK_ACTION_VOLUME_UP, R.string.CPOK_ACTION_VOLUME_DOWN,
            R.string.CPOK_ACTION_VOICE_COMMAND, R.string.CPOK_ACTION_NO_ACTION};

    @Override
    protected void initUI(View view) {
        mActionType = ActionType.MUSIC_MODE;
        // Music mode offers a single array, with none of the device or installed-player checks
        // that the call and idle panels make.
        mActionsArrayId = R.array.music_actions;
        initModeUI(view, R.string.CPOK_NOTIFICATION_MUSIC, PreferenceType.DEFAULT_MUSIC_VALUES);
    }

    @Override
    protected void addActionsPreference(KeyType typeClicked, String value) {
        // typeClicked.value() indexes PRESS_PREFERENCES directly, so a KeyType value outside 0 to
        // 2 would throw ArrayIndexOutOfBoundsException here.
        SmartKeyPreferences.getInstance().addPreference(
                PRESS_PREFERENCES[typeClicked.value()], value);
    }

    @Override
    String getGAAction() {
        return "Music";
    }

    @Override
    int getGADimensionIndex() {
        return AnalyticsManager.INDEX_MUSIC;
    }

    /**
     * The resource name of the music action whose text is value, or "" when none.
     */
    public static String getActionKeyFromValue(String value) {
        return findActionKey(value, ACTIONS);
    }
}
