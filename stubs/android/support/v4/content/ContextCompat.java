/*
 * Stand-in for the Android support library's ContextCompat, which no reachable registry serves:
 * only the member this app calls, done on the platform API.
 */
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ContextCompat {

    /**
     * Starts a service that promises to go to the foreground, on platforms that know of that.
     */
    public static void startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
