package com.velnenor.extras.liveware.extension.smartkey.model.listener;

import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils;

/**
 * Interface for preference changes.
 * To be used as an observer for actions manipulating the sharedPreferences
 */
public interface PreferencesObserver {

    /** Callback for getting single preference. */
    void onGetSinglePreferenceResponse(SmartKeyUtils.PreferenceType type, String value);
    /** Callback for getting preference. */
    void onGetPreferenceResponse(SmartKeyUtils.ActionType type, Object data, Object extra);
}
