/*
 * Runs a one-screen permission flow for READ_EXTERNAL_STORAGE. onCreate does one of three things:
 * it reattaches the listener to a restored dialog, finishes at once if the permission is already
 * held, or shows the ask dialog. Tapping OK in that dialog sends the platform request through
 * PermissionHelper. onRequestPermissionsResult then either finishes or, when a denied permission
 * no longer warrants a rationale, shows the continue dialog, whose button opens the app info
 * screen. Both dialog types share DIALOG_TAG, so a recreated activity can find whichever one is
 * showing.
 */
package com.velnenor.extras.liveware.extension.smartkey.view.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.velnenor.permissiondialog.dialog.InteractionListener;
import com.velnenor.permissiondialog.dialog.PermissionDialog;
import com.velnenor.permissiondialog.dialog.SimpleInteractionListener;
import com.velnenor.permissiondialog.factory.PermissionFactory;
import com.velnenor.permissiondialog.manager.PermissionHelper;

/**
 * Asks for the permission to read the music library. When the user has refused it for good, it
 * offers the app info screen instead.
 */
public class PermissionActivityMain extends Activity {

    private static final String PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;

    private static final int REQUEST_CODE = 1;

    private static final String DIALOG_TAG = "permission_dialog";

    private PermissionHelper mPermissionHelper;

    /**
     * One listener serves both dialog types; each callback finishes the activity except OK, which
     * leaves the result to onRequestPermissionsResult.
     */
    private final InteractionListener mListener = new SimpleInteractionListener() {
        @Override
        public void onPermissionOkClicked(String... permissions) {
            mPermissionHelper.requestPermissions(PermissionActivityMain.this, REQUEST_CODE,
                    permissions);
        }

        @Override
        public void onContinueToAppInfo(String... permissions) {
            // The app info screen takes over from here, so the activity finishes right after
            // starting it rather than waiting for a result.
            startActivity(mPermissionHelper.createSettingAppInfoViewIntent(getPackageName()));
            finish();
        }

        @Override
        public void onCancelled() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionHelper = new PermissionHelper(this);
        PermissionDialog restored =
                (PermissionDialog) getFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (restored != null) {
            // A dialog rebuilt by the system has lost its listener.
            restored.setInteractionListener(mListener);
        } else if (mPermissionHelper.isPermissionGranted(PERMISSION)) {
            finish();
        } else {
            showDialog(PermissionDialog.Type.ASK_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // When every permission was granted the array is empty and the activity simply finishes.
        String[] denied = mPermissionHelper.getDeniedPermissions(permissions);
        // No rationale left to show after a refusal means the user has refused for good.
        if (denied.length > 0
                && mPermissionHelper.filterShowRationalePermissions(this, denied).length == 0) {
            showDialog(PermissionDialog.Type.CONTINUE);
        } else {
            finish();
        }
    }

    private void showDialog(PermissionDialog.Type type) {
        PermissionDialog.newInstance(type, mListener,
                new PermissionFactory(this).makePermissionArray(PERMISSION))
                .show(getFragmentManager(), DIALOG_TAG);
    }
}
