package com.velnenor.extras.liveware.extension.smartkey.utils;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the application context for the classes that have none of their own.
 */
public class ApplicationData extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    /**
     * Null until onCreate has run, which the platform does before any activity, service or
     * receiver starts.
     */
    public static Context getAppContext() {
        return sContext;
    }
}
