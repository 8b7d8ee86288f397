/*
 * Stand-in for the Android support library's ActivityCompat, which no reachable registry serves:
 * only the members this app calls, done on the platform API. Before API 23 permissions are granted
 * at install time, so there is nothing to ask.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity,
            String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions,
            int requestCode) {
        // Before API 23 this stub does nothing, unlike the support library, which posts
        // onRequestPermissionsResult with the current grant results.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
