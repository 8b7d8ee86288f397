/*
 * Writes one preference value on a background thread; setPreference must be called before execute
 * to supply the key and the value.
 */
package com.velnenor.extras.liveware.extension.smartkey.model.task;

import android.content.SharedPreferences;

import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils;

/**
 * This class is used to asynchronously store preference data to the sharedPreferences file.
 */
public class SetPreferenceValueTask extends PreferenceValueTask {

    /** To be called externally to set the data needed. */
    public void setPreference(SmartKeyUtils.PreferenceType type, Object value) {
        mPreferenceType = type;
        mValue = value;
    }

    @Override
    protected Void doInBackground(Void... params) {
        init();
        // Nothing is written when the preferences, the key or the value are missing.
        if (mPrefs != null && mPreferenceType != null && mValue != null) {
            SharedPreferences.Editor editor = mPrefs.edit();
            // The six flag keys are stored as booleans, so their value must be a Boolean or the
            // cast throws ClassCastException; every other key is stored as the value's toString().
            switch (mPreferenceType) {
                case DEFAULT_MUSIC_VALUES:
                case DEFAULT_CALL_VALUES:
                case DEFAULT_IDLE_VALUES:
                case ACTIVATE_CONTROLS_LOCKSCREEN:
                case SHOW_DISCLAIMER:
                case SHOW_CALL_ALERT_DIALOG:
                    editor.putBoolean(mPreferenceType.value(), (Boolean) mValue);
                    break;
                default:
                    editor.putString(mPreferenceType.value(), mValue.toString());
                    break;
            }
            // apply updates the in-memory preferences at once and writes to disk asynchronously,
            // reporting no result.
            editor.apply();
        }

        return null;
    }
}
