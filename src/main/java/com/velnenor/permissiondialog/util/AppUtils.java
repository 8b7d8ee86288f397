package com.velnenor.permissiondialog.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * Utility class for application resources.
 *
 */
public final class AppUtils {

    /**
     * Static helpers only; no instances.
     */
    private AppUtils() {
        // Empty private constructor
    }

    /**
     * Get string resources from XML by name.
     *
     * @param c        the context
     * @param resIdStr the resource name
     * @return the String
     */
    public static String getStringResourceFromName(Context c, String resIdStr) {
        String resourceName = null;
        // Get the application context
        Context appContext = c.getApplicationContext();
        Resources resources = appContext.getResources();
        // Looks up by name in the application package, so the string must be defined in the app's
        // resources.
        int resId = resources
                .getIdentifier(resIdStr, "string", appContext.getPackageName());
        // 0 means no resource of that name exists; a missing string is a runtime failure, not a
        // null result.
        if (resId != 0) {
            resourceName = resources.getString(resId);
        } else {
            throw new RuntimeException("String resource not found: " + resIdStr + ". Have you"
                    + "declared it on your strings.xml file?");
        }
        return resourceName;
    }

    /**
     * Get the application name.
     *
     * @param context the context
     * @return the application label, or null if the package was not found
     */
    public static String getApplicationName(Context context) {
        // Reads the label of the calling app's own package.
        Context appContext = context.getApplicationContext();
        PackageManager pm = appContext.getPackageManager();
        String appName = null;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(
                    appContext.getPackageName(), 0);
            // Returns null only if the own package lookup throws, which is caught and ignored.
            appName = applicationInfo.loadLabel(pm)
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing
        }
        return appName;
    }

}
