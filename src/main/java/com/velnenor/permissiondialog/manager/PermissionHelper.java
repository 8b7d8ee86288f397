package com.velnenor.permissiondialog.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper class for the Permission API. This class asks for permissions, check if the permission is enable or not,
 * get the permission description from its group and show a rationale message when the permission was denied.
 *
 */
public final class PermissionHelper {

    /**
     * Application context, so no Activity is retained by the helper.
     */
    private final Context mAppContext;

    /**
     * Initialize the manager with the passed context.
     *
     * @param context the context
     */
    public PermissionHelper(@NonNull Context context) {
        // Guards at runtime, since the annotation alone does not stop a null argument.
        if (context == null) {
            throw new RuntimeException("Context cannot be null");
        }
        mAppContext = context.getApplicationContext();
    }

    /**
     * Check if the permission is granted.
     *
     * @param permission the permission
     * @return true if was granted
     */
    public boolean isPermissionGranted(@NonNull String permission) {
        return ActivityCompat.checkSelfPermission(mAppContext, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check if all permissions are granted or not.
     *
     * @param permissions the permission
     * @return <code>true</code> if all permissions are allowed,<code>false</code> otherwise.
     */
    public boolean isAllPermissionsGranted(@NonNull String... permissions) {
        return (getDeniedPermissions(permissions).length == 0);
    }

    /**
     * Get the denied permissions from the passed list.
     *
     * @param permissions the permission
     * @return the denied permissions
     */
    public String[] getDeniedPermissions(@NonNull String... permissions) {
        // A set, so duplicate arguments are reported once and the result order is not the input
        // order.
        final Set<String> deniedPermissions = new HashSet<>(permissions.length);
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    /**
     * Get the denied permissions of your APP.
     * @return the denied dangerous permissions
     */
    public String[] getDeniedPermissions() {
        // May be null when the package lookup fails, which makes the loop throw a
        // NullPointerException.
        String[] permissions = getPermissionsFromManifest(true);

        Set<String> deniedDangerousPermissions = new HashSet<>(
                permissions.length);
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                deniedDangerousPermissions.add(permission);
            }
        }
        return deniedDangerousPermissions.toArray(new String[deniedDangerousPermissions.size()]);
    }

    /**
     * Get the permissions requested in the manifest of your APP, optionally only the
     * dangerous ones.
     *
     * @param onlyDangerous whether to keep only the dangerous permissions
     * @return Permissions from the manifest, or null if the package was not found
     */
    public String[] getPermissionsFromManifest(boolean onlyDangerous) {
        // Stays null when the package cannot be found.
        String[] permissionsArray = null;
        PackageManager pm = mAppContext.getPackageManager();
        try {
            // Return a list of all uses-permissions
            PackageInfo packageInfo = pm.getPackageInfo(mAppContext.getPackageName(),
                PackageManager.GET_PERMISSIONS);
            // The platform leaves this null when the manifest requests no permissions.
            permissionsArray = packageInfo.requestedPermissions != null
                    ? packageInfo.requestedPermissions : new String[0];

            if (onlyDangerous) {
                List<String> dangerousPermissions = new ArrayList<>();
                // A permission unknown to the platform gives a null info and is not kept.
                for (String permStr : permissionsArray) {
                    PermissionInfo pi = getPermissionInfo(permStr);
                    // Only the base level counts; flag bits beside dangerous are ignored.
                    if (pi != null && (pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                            == PermissionInfo.PROTECTION_DANGEROUS) {
                        dangerousPermissions.add(permStr);
                    }
                }
                permissionsArray = dangerousPermissions.toArray(new String[dangerousPermissions.size()]);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return permissionsArray;
    }

    /**
     * Return information about a particular permission.
     *
     * @param permission the permission
     * @return the PermissionInfo object
     */
    public PermissionInfo getPermissionInfo(String permission) {
        // Null is returned for unknown permissions, after logging the failure.
        PermissionInfo permissionInfo = null;
        try {
            PackageManager pm = mAppContext.getPackageManager();
            permissionInfo = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(getClass().getSimpleName(), "getPermissionInfo: " + e.toString());
        }
        return permissionInfo;
    }

    /**
     * Retrieve the name of a permission group.
     *
     * @param permissionGroup the permission group
     * @return the name of a permission group
     */
    public String getDisplayPermissionGroupName(String permissionGroup) {
        // An unknown or missing group yields an empty label rather than null.
        String permGroupName = "";
        try {
            PackageManager packageManager = mAppContext.getPackageManager();
            // Retrieve detailed information about a permission group
            PermissionGroupInfo groupInfo = packageManager
                    .getPermissionGroupInfo(permissionGroup, PackageManager.GET_META_DATA);
            permGroupName = groupInfo.loadLabel(
                    packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // Do nothing
        }
        return permGroupName;
    }

    /**
     * Checks if ActivityCompat should display rationale for a permission.A
     * permission rationale should be shown after a permission has been denied by the user and
     * instructions should be provided to the user explaining why the feature is needed.
     *
     * @param activity   the activity
     * @param permission the permission (ex android.Manifest.permission.CALL_PHONE)
     * @return Whether you can show permission rationale UI.
     */
    public boolean showPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Filter permissions with already seen rationale.
     *
     * @param activity the activity to get app context
     * @param permissions permission list
     * @return a permission list that has rationale to show
     */
    public String[] filterShowRationalePermissions(Activity activity, String... permissions) {
        // Keeps the input order and duplicates, unlike getDeniedPermissions.
        List<String> result = new ArrayList<>();
        for (String permission : permissions) {
            if (showPermissionRationale(activity, permission)) {
                result.add(permission);
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Request permissions.
     *
     * @param activity    the activity
     * @param requestCode the field that should be used to identify on callback
     * @param permissions the permissions
     */
    public void requestPermissions(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Create an intent to App Info Settings Title. This is used when the permission was
     * denied.
     *
     * @param packageName the package name of your APP (use BuildConfig.APPLICATION_ID)
     * @return An intent to open the App Settings
     */
    public Intent createSettingAppInfoViewIntent(String packageName) {
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                packageUri);
        // Opens the settings screen in a fresh task, clearing any task it would otherwise join.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Check if the current API level is 23 or above (which the permission API is supported).
     *
     * @return <code>true</code> if API level is 23 or above, <code>false</code> otherwise
     */
    public static boolean isApi23OrAbove() {
        // Runtime permissions exist only from Android M, API 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
