package com.velnenor.extras.liveware.extension.smartkey.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velnenor.extras.liveware.extension.smartkey.R;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils.KeyType;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils.PreferenceType;
import com.velnenor.extras.liveware.extension.smartkey.view.activity.CallCustomizationFragment;
import com.velnenor.extras.liveware.extension.smartkey.view.activity.IdleCustomizationFragment;
import com.velnenor.extras.liveware.extension.smartkey.view.activity.MusicCustomizationFragment;

/**
 * Analytics manager helper for Google Analytics.
 */
public final class AnalyticsManager {

    /** Index for custom build data if available. */
    public static final int INDEX_MODEL = 1;
    /** Index for custom build data if available. */
    public static final int INDEX_BUILD_ID = 2;
    /** Index for custom build data if available. */
    public static final int INDEX_SAMPLE_RATE = 3;
    /** Index for custom build data if available. */
    public static final int INDEX_BUILD_TYPE = 4;
    /** Index for custom build data if available. */
    public static final int INDEX_MUSIC = 5;
    /** Index for custom build data if available. */
    public static final int INDEX_CALL = 6;
    /** Index for custom build data if available. */
    public static final int INDEX_IDLE = 7;
    /** Index for custom build data if available. */
    public static final int INDEX_LOCKSCREEN = 8;

    /**
     * Percentage of devices sampled by the tracker, also reported as a custom dimension.
     */
    private static final double DEFAULT_SAMPLE_RATE = 5;
    private static final double TEST_SAMPLE_RATE = 100;

    /* The id registered with Google Analytics */
    private static final String PROPERTY_ID = "UA-00000000-0";
    /* This bool flag is here for us to activate it in development mode and get all the settings
     * to be resent for debug reasons. */
    private static final boolean DEVELOPMENT_MODE = false;

    /**
     * System setting that can switch analytics off device-wide; a missing setting counts as
     * enabled.
     */
    private static final String SOMC_GA_ENABLED_SETTING = "somc.google_analytics_enabled";

    /** Default constructor. */
    private AnalyticsManager() { }

    /**
     * Sends the customization settings of the user, once unless in development mode
     */
    public static void trackContextEvent(Context context) {

        if (!isAnalyticsEnabled(context)) {
            return;
        }

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(ApplicationData.getAppContext());
        String alreadySentString = context.getString(R.string.preference_already_sent_ga_data);
        if (!prefs.getBoolean(alreadySentString, false) || DEVELOPMENT_MODE) {
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
                    .setCategory("SmartKey")
                    .setAction("Settings")
                    .setLabel("Customization");
            setSonyDimensions(event);

            // The stored flag means "using defaults", so it is negated to report whether the user
            // customized music mode. A missing flag reports true here.
            event.setCustomDimension(INDEX_MUSIC,
                    String.valueOf(!prefs.getBoolean(
                            PreferenceType.DEFAULT_MUSIC_VALUES.value(), false))
            );

            // Call mode is only reported below API 21 (Lollipop), matching sendCallActionsEvent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                event.setCustomDimension(INDEX_CALL,
                        String.valueOf(!prefs.getBoolean(
                                PreferenceType.DEFAULT_CALL_VALUES.value(), false))
                );
            }

            event.setCustomDimension(INDEX_IDLE,
                    String.valueOf(!prefs.getBoolean(
                            PreferenceType.DEFAULT_IDLE_VALUES.value(), false))
            );

            Tracker tracker = getDefaultTracker(context);
            tracker.send(event.build());

            // Each action goes out as a separate event, so one call can send up to ten hits.
            sendActionsEvent(tracker, prefs);

            // Set flag to true
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(alreadySentString, true);
            edit.apply();
        }
    }

    /**
     * To be used to track whenever there is an on/off switch with its state
     *
     * @param context  The relevant context
     * @param category Used as the event action
     * @param action   Used as the event label (the state)
     */
    public static void trackToggleEvent(Context context, String category, String action) {
        if (!isAnalyticsEnabled(context)) {
            return;
        }
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
                .setCategory("Toggle")
                .setAction(category)
                .setLabel(action);

        setSonyDimensions(event);

        getDefaultTracker(context).send(event.build());
    }

    /**
     * For tracking the user when he has managed to activate/deactivate his controls on the lock
     * screen
     *
     * @param context the relevant context
     */
    public static void trackLockscreenEvent(Context context) {

        if (!isAnalyticsEnabled(context)) {
            return;
        }

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(ApplicationData.getAppContext());
        String alreadySentString = context.getString(R.string.preference_already_sent_ga_data_lockscreen);
        if (!prefs.getBoolean(alreadySentString, false)) {

            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder()
                    .setCategory("SmartKey")
                    .setAction("Settings")
                    .setLabel("Customization");

            setSonyDimensions(event);

            event.setCustomDimension(INDEX_LOCKSCREEN,
                    String.valueOf(prefs.getBoolean(
                            PreferenceType.ACTIVATE_CONTROLS_LOCKSCREEN.value(), true)));
            Tracker tracker = getDefaultTracker(context);
            tracker.send(event.build());

            sendActionsEvent(tracker, prefs);

            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(alreadySentString, true);
            edit.apply();
        }
    }

    /**
     * A helper function, get the appropriate string for the google analytics
     *
     * @param value     the value of the string
     * @param actionKey the action key
     *
     * @return The proper String value
     */
    public static String getActionString(String value, String actionKey) {
        if (!TextUtils.isEmpty(actionKey)) {
            return actionKey;
        } else {
            return value;
        }
    }

    /**
     * Send all the possible actions of all modes to Google Analytics
     *
     * @param tracker     The relevant tracker
     * @param preferences The Shared preferences
     */
    private static void sendActionsEvent(Tracker tracker, SharedPreferences preferences) {
        sendMusicActionsEvent(tracker, preferences);
        sendCallActionsEvent(tracker, preferences);
        sendIdleActionsEvent(tracker, preferences);
    }

    /**
     * Send all the possible actions of a music mode to Google Analytics
     *
     * @param tracker     The relevant tracker
     * @param preferences The Shared preferences
     */
    private static void sendMusicActionsEvent(Tracker tracker, SharedPreferences preferences) {
        // The fallback comes from the mode's default action for each press, so an untouched
        // setting reports the default.
        String singlePressValue = preferences.getString(PreferenceType.MUSIC_SINGLE_PRESS.value(),
                SmartKeyUtils.getDefaultAction(SmartKeyUtils.ActionType.MUSIC_MODE,
                        KeyType.SINGLE.ordinal()));

        String doublePressValue = preferences.getString(PreferenceType.MUSIC_DOUBLE_PRESS.value(),
                SmartKeyUtils.getDefaultAction(SmartKeyUtils.ActionType.MUSIC_MODE,
                        KeyType.DOUBLE.ordinal()));

        String triplePressValue = preferences.getString(PreferenceType.MUSIC_TRIPLE_PRESS.value(),
                SmartKeyUtils.getDefaultAction(SmartKeyUtils.ActionType.MUSIC_MODE,
                        KeyType.TRIPLE.ordinal()));

        String singlePressKey =
                MusicCustomizationFragment.getActionKeyFromValue(singlePressValue);
        String doublePressKey =
                MusicCustomizationFragment.getActionKeyFromValue(doublePressValue);
        String triplePressKey =
                MusicCustomizationFragment.getActionKeyFromValue(triplePressValue);

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory("SmartKey")
                .setAction("Music")
                .setLabel(getActionString(singlePressValue, singlePressKey));

        setSonyDimensions(builder);
        tracker.send(builder.build());

        HitBuilders.EventBuilder builder2 = new HitBuilders.EventBuilder()
                .setCategory("SmartKey")
                .setAction("Music")
                .setLabel(getActionString(doublePressValue, doublePressKey));

        setSonyDimensions(builder2);
        tracker.send(builder2.build());

        HitBuilders.EventBuilder builder3 = new HitBuilders.EventBuilder()
                .setCategory("SmartKey")
                .setAction("Music")
                .setLabel(getActionString(triplePressValue, triplePressKey));

        setSonyDimensions(builder3);
        tracker.send(builder3.build());
    }

    /**
     * Send all the possible actions of a call mode to Google Analytics. Only done if the api is
     * pre-lollipop
     *
     * @param tracker     The relevant tracker
     * @param preferences The Shared preferences
     */
    private static void sendCallActionsEvent(Tracker tracker, SharedPreferences preferences) {
        // Below API 21 only; newer versions send no call-mode events.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            String singlePressValue = preferences.getString(PreferenceType.CALL_SINGLE_PRESS.value(),
                    SmartKeyUtils.getDefaultAction(SmartKeyUtils.ActionType.CALL_MODE,
                            KeyType.SINGLE.ordinal()));

            String doublePressValue = preferences.getString(PreferenceType.CALL_DOUBLE_PRESS.value(),
                    SmartKeyUtils.getDefaultAction(SmartKeyUtils.ActionType.CALL_MODE,
                            KeyType.DOUBLE.ordinal()));

            String triplePressValue = preferences.getString(PreferenceType.CALL_TRIPLE_PRESS.value(),
                    SmartKeyUtils.getDefaultAction(SmartKeyUtils.ActionType.CALL_MODE,
                            KeyType.TRIPLE.ordinal()));

            String singlePressKey =
                    CallCustomizationFragment.getActionKeyFromValue(singlePressValue);
            String doublePressKey =
                    CallCustomizationFragment.getActionKeyFromValue(doublePressValue);
            String triplePressKey =
                    CallCustomizationFragment.getActionKeyFromValue(triplePressValue);

            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .setCategory("SmartKey")
                    .setAction("Call")
                    .setLabel(getActionString(singlePressValue, singlePressKey));

            setSonyDimensions(builder);
            tracker.send(builder.build());

            HitBuilders.EventBuilder builder2 = new HitBuilders.EventBuilder()
                    .setCategory("SmartKey")
                    .setAction("Call")
                    .setLabel(getActionString(doublePressValue, doublePressKey));

            setSonyDimensions(builder2);
            tracker.send(builder2.build());

            HitBuilders.EventBuilder builder3 = new HitBuilders.EventBuilder()
                    .setCategory("SmartKey")
                    .setAction("Call")
                    .setLabel(getActionString(triplePressValue, triplePressKey));

            setSonyDimensions(builder3);
            tracker.send(builder3.build());
        }
    }

    /**
     * Send all the possible actions of a idle mode to Google Analytics
     *
     * @param tracker     The relevant tracker
     * @param preferences The Shared preferences
     */
    private static void sendIdleActionsEvent(Tracker tracker, SharedPreferences preferences) {
        String singlePressValue = preferences.getString(PreferenceType.IDLE_SINGLE_PRESS.value(),
                SmartKeyUtils.getDefaultAction(SmartKeyUtils.ActionType.IDLE_MODE,
                        KeyType.SINGLE.ordinal()));

        String doublePressValue = preferences.getString(PreferenceType.IDLE_DOUBLE_PRESS.value(),
                SmartKeyUtils.getDefaultAction(SmartKeyUtils.ActionType.IDLE_MODE,
                        KeyType.DOUBLE.ordinal()));

        String triplePressValue = preferences.getString(PreferenceType.IDLE_TRIPLE_PRESS.value(),
                SmartKeyUtils.getDefaultAction(SmartKeyUtils.ActionType.IDLE_MODE,
                        KeyType.TRIPLE.ordinal()));

        String singlePressKey =
                IdleCustomizationFragment.getActionKeyFromValue(singlePressValue);
        String doublePressKey =
                IdleCustomizationFragment.getActionKeyFromValue(doublePressValue);
        String triplePressKey =
                IdleCustomizationFragment.getActionKeyFromValue(triplePressValue);

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory("SmartKey")
                .setAction("Idle")
                .setLabel(getActionString(singlePressValue, singlePressKey));

        setSonyDimensions(builder);
        tracker.send(builder.build());

        HitBuilders.EventBuilder builder2 = new HitBuilders.EventBuilder()
                .setCategory("SmartKey")
                .setAction("Idle")
                .setLabel(getActionString(doublePressValue, doublePressKey));

        setSonyDimensions(builder2);
        tracker.send(builder2.build());

        HitBuilders.EventBuilder builder3 = new HitBuilders.EventBuilder()
                .setCategory("SmartKey")
                .setAction("Idle")
                .setLabel(getActionString(triplePressValue, triplePressKey));

        setSonyDimensions(builder3);
        tracker.send(builder3.build());
    }

    /**
     * Set the Sony specific dimensions for the google analytics
     *
     * @param event The event builder
     */
    private static void setSonyDimensions(HitBuilders.EventBuilder event) {
        event.setCustomDimension(INDEX_MODEL, Build.MODEL);
        event.setCustomDimension(INDEX_BUILD_ID, Build.ID);
        event.setCustomDimension(INDEX_SAMPLE_RATE, String.valueOf(DEFAULT_SAMPLE_RATE));
        event.setCustomDimension(INDEX_BUILD_TYPE, Build.TYPE);
    }

    /** Gets a default google analytics tracker */
    private static Tracker getDefaultTracker(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        Tracker defaultTracker = analytics.newTracker(PROPERTY_ID);
        defaultTracker.enableAutoActivityTracking(false);
        defaultTracker.setSampleRate(DEVELOPMENT_MODE ? TEST_SAMPLE_RATE : DEFAULT_SAMPLE_RATE);
        return defaultTracker;
    }

    private static boolean isSomcGaEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(), SOMC_GA_ENABLED_SETTING, 1) == 1;
    }

    /**
     * Has a side effect: it sets the library opt-out to mirror the system setting on every check.
     * It also returns false under the monkey test tool to keep automated runs out of the data.
     */
    private static boolean isAnalyticsEnabled(Context context) {
        boolean somcGaEnabled = isSomcGaEnabled(context);
        GoogleAnalytics instance = GoogleAnalytics.getInstance(context);
        instance.setAppOptOut(!somcGaEnabled);
        return somcGaEnabled && !ActivityManager.isUserAMonkey();
    }
}
