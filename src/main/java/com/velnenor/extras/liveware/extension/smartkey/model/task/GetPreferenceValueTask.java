/*
 * Reads key-press action settings from the default shared preferences on a background thread and
 * hands them to a PreferencesObserver on the main thread. doInBackground fills mValue with either
 * one preference string or, for an action type, a list of the single, double and triple press
 * actions. For an action type it also puts the mode's default-values flag in mDefaultValues.
 * onPostExecute then picks the matching observer callback. Missing string entries fall back to
 * SmartKeyUtils.getDefaultAction for the current action type and press index.
 */
package com.velnenor.extras.liveware.extension.smartkey.model.task;

import com.velnenor.extras.liveware.extension.smartkey.model.listener.PreferencesObserver;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils.KeyType;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils.PreferenceType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to asynchronously read and return stored preference data.
 */
public class GetPreferenceValueTask extends PreferenceValueTask {

    /**
     * Selects the single-preference path in doInBackground and onPostExecute when not null; it is
     * a separate field from the base class's mPreferenceType of the same name.
     */
    private SmartKeyUtils.PreferenceType mPreferenceType;
    private PreferencesObserver mListener;
    private SmartKeyUtils.ActionType mActionType;
    /**
     * Boolean read from the mode's default-values key, passed as the extra argument of
     * onGetPreferenceResponse.
     */
    private Object mDefaultValues;

    /**
     * Stores the observer and the action type, which picks the mode whose three press actions are
     * read and the defaults getDefaultAction supplies.
     */
    public GetPreferenceValueTask(SmartKeyUtils.ActionType type,
            PreferencesObserver listener, Object data) {
        mListener = listener;
        mActionType = type;
    }

    /**
     * Runs off the main thread so preference reads do not block the UI; results are left in mValue
     * and mDefaultValues for onPostExecute.
     */
    @Override
    protected Void doInBackground(Void... params) {
        if (mPreferenceType != null) {
            mValue = getPreferenceData(mPreferenceType);
        } else {
            getContextData();
        }
        return null;
    }

    /**
     * Runs on the main thread after doInBackground, and with a null listener the results are
     * dropped. The String cast holds on the single-preference path because getPreferenceData
     * returns a String.
     */
    @Override
    protected void onPostExecute(Void result) {
        if (mListener != null) {
            if (mPreferenceType != null) {
                mListener.onGetSinglePreferenceResponse(mPreferenceType, (String)mValue);
            } else {
                mListener.onGetPreferenceResponse(mActionType, mValue, mDefaultValues);
            }
        }
    }

    /**
     * Builds a three-entry list for the action type: for example, MUSIC_MODE yields the single,
     * double and triple music press actions in that order, each falling back to the music defaults
     * when unset. A null action type leaves mValue and mDefaultValues untouched.
     */
    private void getContextData() {
        // Ensures mPrefs exists before the getBoolean read below.
        init();
        String defaultValuesKey = "";
        if (mActionType != null) {
            List<String> actions = new ArrayList<>();
            // List.add(index, element) throws unless the index is at most the current size, so
            // these inserts rely on the SINGLE, DOUBLE and TRIPLE ordinals allowing in-order
            // insertion, such as 0, 1, 2.
            switch (mActionType) {
                case MUSIC_MODE:
                    actions.add(KeyType.SINGLE.ordinal(),
                            getPreferenceData(PreferenceType.MUSIC_SINGLE_PRESS));
                    actions.add(KeyType.DOUBLE.ordinal(),
                            getPreferenceData(PreferenceType.MUSIC_DOUBLE_PRESS));
                    actions.add(KeyType.TRIPLE.ordinal(),
                            getPreferenceData(PreferenceType.MUSIC_TRIPLE_PRESS));
                    defaultValuesKey = PreferenceType.DEFAULT_MUSIC_VALUES.value();
                    break;
                case CALL_MODE:
                    actions.add(KeyType.SINGLE.ordinal(),
                            getPreferenceData(PreferenceType.CALL_SINGLE_PRESS));
                    actions.add(KeyType.DOUBLE.ordinal(),
                            getPreferenceData(PreferenceType.CALL_DOUBLE_PRESS));
                    actions.add(KeyType.TRIPLE.ordinal(),
                            getPreferenceData(PreferenceType.CALL_TRIPLE_PRESS));
                    defaultValuesKey = PreferenceType.DEFAULT_CALL_VALUES.value();
                    break;
                case IDLE_MODE:
                    actions.add(KeyType.SINGLE.ordinal(),
                            getPreferenceData(PreferenceType.IDLE_SINGLE_PRESS));
                    actions.add(KeyType.DOUBLE.ordinal(),
                            getPreferenceData(PreferenceType.IDLE_DOUBLE_PRESS));
                    actions.add(KeyType.TRIPLE.ordinal(),
                            getPreferenceData(PreferenceType.IDLE_TRIPLE_PRESS));
                    defaultValuesKey = PreferenceType.DEFAULT_IDLE_VALUES.value();
                    break;
                // Other action types leave the list empty.
                default:
                    break;
            }
            mValue = actions;
            // A missing flag reads as true; the boolean is boxed into the Object field.
            mDefaultValues = mPrefs.getBoolean(defaultValuesKey, true);
        }
    }

    /** Gets the data from the sharedPreferences map that corresponds to the key given. */
    private String getPreferenceData(PreferenceType type) {
        // Returned as is for a null type or for any type without a case below, such as the
        // DEFAULT_* flags.
        String value = "";
        init();
        if (type != null) {
            switch (type) {
                case MUSIC_SINGLE_PRESS:
                    // Defaults come from mActionType, not from the mode named by the key, so a
                    // MUSIC_* key read under another action type falls back to that type's
                    // default.
                    value = mPrefs.getString(PreferenceType.MUSIC_SINGLE_PRESS.value(),
                            SmartKeyUtils.getDefaultAction(mActionType, KeyType.SINGLE.ordinal()));
                    break;
                case MUSIC_DOUBLE_PRESS:
                    value = mPrefs.getString(PreferenceType.MUSIC_DOUBLE_PRESS.value(),
                            SmartKeyUtils.getDefaultAction(mActionType, KeyType.DOUBLE.ordinal()));
                    break;
                case MUSIC_TRIPLE_PRESS:
                    value = mPrefs.getString(PreferenceType.MUSIC_TRIPLE_PRESS.value(),
                            SmartKeyUtils.getDefaultAction(mActionType, KeyType.TRIPLE.ordinal()));
                    break;
                case CALL_SINGLE_PRESS:
                    value = mPrefs.getString(PreferenceType.CALL_SINGLE_PRESS.value(),
                            SmartKeyUtils.getDefaultAction(mActionType, KeyType.SINGLE.ordinal()));
                    break;
                case CALL_DOUBLE_PRESS:
                    value = mPrefs.getString(PreferenceType.CALL_DOUBLE_PRESS.value(),
                            SmartKeyUtils.getDefaultAction(mActionType, KeyType.DOUBLE.ordinal()));
                    break;
                case CALL_TRIPLE_PRESS:
                    value = mPrefs.getString(PreferenceType.CALL_TRIPLE_PRESS.value(),
                            SmartKeyUtils.getDefaultAction(mActionType, KeyType.TRIPLE.ordinal()));
                    break;
                case IDLE_SINGLE_PRESS:
                    value = mPrefs.getString(PreferenceType.IDLE_SINGLE_PRESS.value(),
                            SmartKeyUtils.getDefaultAction(mActionType, KeyType.SINGLE.ordinal()));
                    break;
                case IDLE_DOUBLE_PRESS:
                    value = mPrefs.getString(PreferenceType.IDLE_DOUBLE_PRESS.value(),
                            SmartKeyUtils.getDefaultAction(mActionType, KeyType.DOUBLE.ordinal()));
                    break;
                case IDLE_TRIPLE_PRESS:
                    value = mPrefs.getString(PreferenceType.IDLE_TRIPLE_PRESS.value(),
                            SmartKeyUtils.getDefaultAction(mActionType, KeyType.TRIPLE.ordinal()));
                    break;
                case CHOSEN_HEADSET:
                    // The chosen headset has no computed default, unlike the press actions.
                    value = mPrefs.getString(PreferenceType.CHOSEN_HEADSET.value(), "");
                    break;
                default:
                    break;
            }
        }
        return value;
    }
}
