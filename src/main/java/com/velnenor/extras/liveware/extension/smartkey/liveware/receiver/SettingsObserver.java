/*
 * Tracks the system setting media_button_receiver, which holds a "package/class" string, and
 * remembers the latest value that does not contain SMARTKEY_RECEIVER. The constructor reads the
 * current value. After registerEventHandler, each external change updates that value, may save its
 * package under LAST_MUSIC_PLAYER, and starts SmartKeyService. getMediaKeyComponent turns the
 * remembered string into a ComponentName, and setMediaComponent writes the setting when the app
 * may write system settings.
 */
package com.velnenor.extras.liveware.extension.smartkey.liveware.receiver;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.velnenor.extras.liveware.extension.smartkey.utils.ApplicationData;

/**
 * Listen changes in media_button_receiver settings in order to know which is
 * the active music player.
 */
class SettingsObserver extends ContentObserver {

    private static final String SMARTKEY_RECEIVER = "smartkey.liveware.receiver.MediaKeyReceiver";

    private static final String MEDIA_BUTTON_RECEIVER = "media_button_receiver";

    private Context mContext;

    private ContentResolver mContentResolver;

    /**
     * Last receiver string seen that is not this app's own, or null when none has been seen.
     */
    private String mOriginalKeyReceiver;

    private SharedPreferences mPrefs;

    SettingsObserver(Context ctx) {
        super(null);
        this.mContext = ctx;
        this.mContentResolver = mContext.getContentResolver();
        String obs = Settings.System.getString(mContentResolver, MEDIA_BUTTON_RECEIVER);
        if (obs != null) {
            // A value naming this app's receiver is never recorded, so getMediaKeyComponent cannot
            // point back at it.
            if (obs.contains(SMARTKEY_RECEIVER)) {
                this.mOriginalKeyReceiver = null;
            } else {
                this.mOriginalKeyReceiver = obs;
            }
        } else {
            this.mOriginalKeyReceiver = null;
        }
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public void registerEventHandler() {
        // notifyForDescendants is false, so only this exact setting URI triggers onChange.
        mContentResolver.registerContentObserver(
                Settings.System.getUriFor(MEDIA_BUTTON_RECEIVER),
                false,
                this);
    }

    public void unregisterEventHandler() {
        mContentResolver.unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        String obs = Settings.System.getString(mContentResolver, MEDIA_BUTTON_RECEIVER);
        Log.d("SmartKey Service", " Settings Observer onChange " + obs);
        // We are only interested in external changes
        if (!selfChange && obs != null && !obs.contains(SMARTKEY_RECEIVER)) {
            // Values naming this app's receiver are filtered out above, so writes of it through
            // setMediaComponent leave the remembered receiver unchanged.
            mOriginalKeyReceiver = obs;
            Log.d("SmartKey Service", "onChange = " + mOriginalKeyReceiver);

            // In this point we have Strings like:
            // 1) com.n7mobile.nplayer/.service.PlayerMediaButtonReceiverCompat
            // 2) com.mrgreensoft.nrg.player/com.mrgreensoft.nrgplayer.control.receivers.MediaButtonIntentReceiver

            String packageName = "";
            try {
                // For "pkg.app/.Recv", split gives ["pkg.app", ".Recv"], so packageName is
                // "pkg.app". A string without "/" yields the whole string.
                packageName = mOriginalKeyReceiver.split("/")[0];
            } catch (Exception e) {
                // Nothing to do
            }

            /*
             * Only the supported players are remembered, radio apps are skipped.
             */
            if (packageName.contains("radio")) {
            } else if (packageName.equals("com.n7mobile.nplayer")
                    || packageName.equals("com.mrgreensoft.nrg.player")) {
                // Only the two listed package names are saved. A package containing "radio", or
                // any other package, leaves LAST_MUSIC_PLAYER unchanged.
                SharedPreferences.Editor edit = mPrefs.edit();
                edit.putString("LAST_MUSIC_PLAYER", mOriginalKeyReceiver.split("/")[0]);
                edit.apply();
            }

            // The service starts for every accepted change, saved or not. ContextCompat uses
            // startForegroundService on API 26 and above and startService below.
            Intent i = new Intent(mContext, SmartKeyService.class);
            i.setAction("com.velnenor.extras.liveware.extension.smartkey.INTERNAL_ACTION");
            i.putExtra("com.velnenor.extras.liveware.extension.smartkey.INTERNAL_LISTENER", true);
            ContextCompat.startForegroundService(mContext, i);
        }
    }

    /**
     * Returns the actual Media Key receiver
     *
     * @return the receiver component, or null if unknown
     */
    public ComponentName getMediaKeyComponent() {
        if (mOriginalKeyReceiver != null) {
            // For "pkg.app/.Recv" this returns ComponentName("pkg.app", ".Recv"). A value without
            // "/" gives null, and parts after a second "/" are dropped.
            String[] spl = mOriginalKeyReceiver.split("/");
            if (spl.length > 1)
                return new ComponentName(spl[0], spl[1]);
        }
        return null;
    }

    /**
     * change the Actual media Key receiver
     *
     * @param component component of the app
     */
    public void setMediaComponent(String component) {
        // Below API 23, or without the write-settings grant, nothing is written and no failure is
        // reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Settings.System.canWrite(ApplicationData.getAppContext())) {
            Settings.System.putString(mContentResolver, MEDIA_BUTTON_RECEIVER, component);
        }
    }

}
