/*
 * Base for the preference tasks: it holds the shared preferences handle, the key and the value.
 * Subclasses call init to open the default shared preferences before reading or writing.
 */
package com.velnenor.extras.liveware.extension.smartkey.model.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.velnenor.extras.liveware.extension.smartkey.utils.ApplicationData;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils;

/**
 * Base class for tasks that asynchronously access stored preference data.
 */
abstract class PreferenceValueTask extends AsyncTask<Void, Void, Void> {

    protected SharedPreferences mPrefs;
    protected SmartKeyUtils.PreferenceType mPreferenceType;
    protected Object mValue;

    /** Create a reference to the SharedPreferences file. */
    protected void init() {
        // mPrefs is created once per task and stays null when no application context is available.
        Context context = ApplicationData.getAppContext().getApplicationContext();
        if (mPrefs == null && context != null) {
            mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    @Override
    protected abstract Void doInBackground(Void... params);
}
