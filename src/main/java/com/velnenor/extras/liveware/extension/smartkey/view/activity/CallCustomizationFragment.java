package com.velnenor.extras.liveware.extension.smartkey.view.activity;

import android.os.Build;
import android.view.View;

import com.velnenor.extras.liveware.extension.smartkey.R;
import com.velnenor.extras.liveware.extension.smartkey.model.preferences.SmartKeyPreferences;
import com.velnenor.extras.liveware.extension.smartkey.utils.AnalyticsManager;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils.ActionType;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils.KeyType;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils.PreferenceType;

/**
 * The panel of the actions run during a call.
 */
public class CallCustomizationFragment extends CustomizationFragment {

    /** The stored press of each KeyType, by its value. */
    private static final PreferenceType[] PRESS_PREFERENCES = {PreferenceType.CALL_SINGLE_PRESS,
            PreferenceType.CALL_DOUBLE_PRESS, PreferenceType.CALL_TRIPLE_PRESS};

    /**
     * The string resources whose text a stored call press can hold; getActionKeyFromValue searches
     * only these, whatever array is shown.
     */
    private static final int[] ACTIONS = {R.string.CPOK_CALL_ACTION_ANSWER_END_CALL,
            R.string.CPOK_CALL_ACTION_REJECT_CALL, R.string.CPOK_CALL_ACTION_MUTE_UNMUTE_MICROPHONE,
            R.string.CPOK_ACTION_VOLUME_UP, R.string.CPOK_ACTION_VOLUME_DOWN,
            R.string.CPOK_ACTION_NO_ACTION};

    @Override
    protected void initUI(View view) {
        // Both fields are set before initModeUI is called, so they are already in place when it
        // runs.
        mActionType = ActionType.CALL_MODE;
        // The same rule as SmartKeyUtils: HTC devices have their own call actions.
        mActionsArrayId = Build.MANUFACTURER.toLowerCase().contains("htc")
                ? R.array.call_actions_htc : R.array.call_actions;
        initModeUI(view, R.string.CPOK_NOTIFICATION_CALL, PreferenceType.DEFAULT_CALL_VALUES);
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
        return "Call";
    }

    @Override
    int getGADimensionIndex() {
        return AnalyticsManager.INDEX_CALL;
    }

    /**
     * The resource name of the call action whose text is value, or "" when none.
     */
    public static String getActionKeyFromValue(String value) {
        return findActionKey(value, ACTIONS);
    }
}
