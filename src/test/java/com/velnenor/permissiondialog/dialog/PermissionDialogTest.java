package com.velnenor.permissiondialog.dialog;

import static com.velnenor.extras.liveware.extension.smartkey.TestHost.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;

import com.velnenor.extras.liveware.extension.smartkey.TestHost;
import com.velnenor.permissiondialog.model.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    private final List<String> mCalls = new ArrayList<>();

    private final InteractionListener mListener = new InteractionListener() {
        @Override
        public void onPermissionOkClicked(String... permissions) {
            mCalls.add("ok " + Arrays.toString(permissions));
        }

        @Override
        public void onContinueToAppInfo(String... permissions) {
            mCalls.add("continue " + Arrays.toString(permissions));
        }

        @Override
        public void onCancelled() {
            mCalls.add("cancelled");
        }
    };

    private Activity mHost;

    @Before
    public void setUp() {
        TestHost.setUp();
        TestHost.addStoragePermission();
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static AlertDialog shown() {
        TestHost.idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        TestHost.idle();
    }

    private static Permission[] storage() {
        return new Permission[] {new Permission("old group", STORAGE[0], "old text")};
    }

    @Test
    public void askDialogShowsThePermissionAndPassesItOn() {
        PermissionDialog.newInstance(PermissionDialog.Type.ASK_PERMISSION, mListener, storage())
                .show(mHost.getFragmentManager(), "ask");
        AlertDialog dialog = shown();

        assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList(
                "Headset key needs a permission", "Storage",
                "Reads your music library to find the players that can play it.")));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new String[] {"ok " + Arrays.toString(STORAGE)}, mCalls.toArray());
    }

    @Test
    public void compatContinueDialogContinuesOrCancels() {
        CompatPermissionDialog.newInstance(PermissionDialog.Type.CONTINUE, mListener, storage())
                .show(mHost.getFragmentManager(), "continue");
        press(shown(), AlertDialog.BUTTON_POSITIVE);
        CompatPermissionDialog.newInstance(PermissionDialog.Type.CONTINUE, mListener, storage())
                .show(mHost.getFragmentManager(), "cancel");
        press(shown(), AlertDialog.BUTTON_NEGATIVE);

        assertArrayEquals(new String[] {"continue " + Arrays.toString(STORAGE), "cancelled"},
                mCalls.toArray());
    }
}
