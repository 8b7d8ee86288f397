package com.velnenor.extras.liveware.extension.smartkey.view.activity;

import android.view.View;

import com.velnenor.extras.liveware.extension.smartkey.R;
import com.velnenor.extras.liveware.extension.smartkey.model.preferences.SmartKeyPreferences;
import com.velnenor.extras.liveware.extension.smartkey.utils.AnalyticsManager;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils.ActionType;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils.KeyType;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils.PreferenceType;

/**
 * The panel of the actions run while nothing plays and no call is on.
 */
public class IdleCustomizationFragment extends CustomizationFragment {

    /** The stored press of each KeyType, by its value. */
    private static final PreferenceType[] PRESS_PREFERENCES = {PreferenceType.IDLE_SINGLE_PRESS,
            PreferenceType.IDLE_DOUBLE_PRESS, PreferenceType.IDLE_TRIPLE_PRESS};

    /**
     * ACTIONS does not depend on which idle array is shown, so the lookup still finds player and
     * radio actions on a device without either.
     */
    private static final int[] ACTIONS = {R.string.CPOK_IDLE_ACTION_START_MUSIC_PLAYER,
            R.string.CPOK_IDLE_ACTION_START_RADIO, R.string.CPOK_ACTION_VOLUME_UP,
            R.string.CPOK_ACTION_VOLUME_DOWN, R.string.CPOK_IDLE_ACTION_VOICE_SEARCH,
            R.string.CPOK_ACTION_VOICE_COMMAND, R.string.CPOK_ACTION_NO_ACTION};

    @Override
    protected void initUI(View view) {
        // Both fields are set before initModeUI is called, so they are already in place when it
        // runs.
        mActionType = ActionType.IDLE_MODE;
        // The same rule as SmartKeyUtils: without a player and a radio the short list is offered.
        mActionsArrayId = SmartKeyUtils.getMediaPlayers().size() > 0
                || SmartKeyUtils.getRadioIntent() != null
                ? R.array.idle_actions : R.array.idle_actions_no_music_no_radio;
        initModeUI(view, R.string.CPOK_NOTIFICATION_IDLE, PreferenceType.DEFAULT_IDLE_VALUES);
    }

    @Override
    protected void addActionsPreference(KeyType typeClicked, String value) {
        // typeClicked.value() indexes PRESS_PREFERENCES, so a KeyType value outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        SmartKeyPreferences.getInstance().addPreference(
                PRESS_PREFERENCES[typeClicked.value()], value);
    }

    @Override
    String getGAAction() {
        return "Idle";
    }

    @Override
    int getGADimensionIndex() {
        return AnalyticsManager.INDEX_IDLE;
    }

    /**
     * The resource name of the idle action whose text is value, or "" when none.
     */
    public static String getActionKeyFromValue(String value) {
        return findActionKey(value, ACTIONS);
    }
}
