package com.velnenor.extras.liveware.extension.smartkey.model.preferences;

import com.velnenor.extras.liveware.extension.smartkey.model.listener.PreferencesObserver;
import com.velnenor.extras.liveware.extension.smartkey.model.task.GetPreferenceValueTask;
import com.velnenor.extras.liveware.extension.smartkey.model.task.SetPreferenceValueTask;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils;

/**
 * Singleton for managing the sharedPreferences of the SmartKey extension
 */
public final class SmartKeyPreferences {

    /**
     * Lazily created on first call without synchronization, so callers are expected to use it from
     * one thread.
     */
    private static SmartKeyPreferences sInstance;

    /** To be accessed externally to get the singleton instance */
    public static SmartKeyPreferences getInstance() {
        if (sInstance == null) {
            sInstance = new SmartKeyPreferences();
        }
        return sInstance;
    }

    /**
     * Add the value given the corresponding key to the sharedPreferences map.
     *
     * @param type  The key name
     * @param value The value
     */
    public void addPreference(SmartKeyUtils.PreferenceType type, Object value) {
        // A new task per call, because an AsyncTask instance can be executed only once.
        SetPreferenceValueTask task = new SetPreferenceValueTask();
        task.setPreference(type, value);
        task.execute();
    }

    /**
     * Gets a string from the sharedPreferences, using the method getString. Observers can be
     * added to be notified about the changes made after this action has taken place.
     *
     * @param type     The type whose data we want to get.
     * @param observer The observer waiting for the changes.
     * @param data     Any extra data if needed.
     */
    public void getStringPreferenceValue(SmartKeyUtils.ActionType type,
            PreferencesObserver observer, Object data) {
        // The result reaches the observer later, in onPostExecute, not before this method returns.
        new GetPreferenceValueTask(type, observer, data).execute();
    }
}
