package com.velnenor.extras.liveware.extension.smartkey.liveware.receiver;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Every broadcast received here starts SmartKeyService. Wired headset plug events add the plugged
 * flag; Bluetooth headset connection changes go through DetectHeadset, which adds the Bluetooth
 * flag.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    public static final String EXTRA_HEADSET_STATE = "state";

    public static final String EXTRA_HEADSET_PLUGGED = "EXTRA_HEADSET_PLUGGED";

    public static final String EXTRA_BLUETOOTH_HEADSET_PLUGGED = "EXTRA_BLUETOOTH_HEADSET_PLUGGED";

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent = new Intent(context, SmartKeyService.class);

        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // A state of 1 means plugged. Any other value, including the default 0 when the extra
            // is missing, is reported as unplugged.
            int headsetState = intent.getIntExtra(EXTRA_HEADSET_STATE, 0);
            serviceIntent.putExtra(EXTRA_HEADSET_PLUGGED, headsetState == 1);
            Log.d("SmartKey",
                    "Headset plug status = " + (headsetState == 1 ? "plugged" : "unplugged"));
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            new DetectHeadset(serviceIntent).execute(context);
            return;
        }

        // On Android 8 and later, a service started this way must call startForeground soon after
        // it starts.
        ContextCompat.startForegroundService(context, serviceIntent);
    }

    private static class DetectHeadset extends AsyncTask<Context, Void, Void> {

        private final Intent mIntent;

        private DetectHeadset(Intent intent) {
            mIntent = intent;
        }

        @Override
        protected Void doInBackground(Context... args) {
            // Callers must pass at least one Context to execute, or this index fails.
            Context context = args[0];
            mIntent.putExtra(EXTRA_BLUETOOTH_HEADSET_PLUGGED, isHeadset(context));
            ContextCompat.startForegroundService(context, mIntent);
            return null;
        }

        /**
         * Detects if a bluetooth headset (or handsfree) is connected.
         * @param context The context
         * @return true if connected
         */
        private boolean isHeadset(Context context) {
            // Boxed, because poll returns null when it times out.
            Boolean connected = false;

            // Below API 18 this always returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Capacity one, so the listener hands over a single answer.
                final BlockingQueue<Boolean> q = new ArrayBlockingQueue<Boolean>(1);
                BluetoothManager manager =
                        (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (manager == null) {
                    // Assume no bluetooth headset if manager is not available.
                    return false;
                }
                // The proxy connects asynchronously and its listener fills the queue, so the
                // answer is awaited below.
                manager.getAdapter().getProfileProxy(context, getServiceListener(q),
                        BluetoothProfile.HEADSET);

                try {
                    // Waits at most 1000 ms. A timeout leaves null, and an interrupt leaves false;
                    // both are read as not connected.
                    connected = q.poll(1000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (connected != null && connected) {
                return true;
            }
            return false;
        }

        /**
         * Creates a listener that puts whether the reported profile is the
         * headset profile with a connected device into the queue.
         *
         * @param queue the queue
         * @return the implementation
         */
        private BluetoothProfile.ServiceListener getServiceListener(
                final BlockingQueue<Boolean> queue) {
            return new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    handleProfileType(profile, !proxy.getConnectedDevices().isEmpty());
                }
                @Override
                public void onServiceDisconnected(int profile) {
                    handleProfileType(profile, false);
                }

                private void handleProfileType(int profile, boolean hasDevice) {
                    try {
                        // Puts true for the HEADSET profile with a device and false otherwise.
                        // Only HEADSET is requested above.
                        queue.put(profile == BluetoothProfile.HEADSET && hasDevice);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
        }
    }
}
