/*
 * Checks the permission dialog, in its platform and support kinds, by showing it over a plain
 * activity and pressing its buttons. Each listener call is recorded as a line in mCalls, so the
 * order and the arguments are compared at once. Every dialog is built from one storage Permission,
 * and a last test restores the host to see when the shown group name is looked up again.
 */
package com.velnenor.permissiondialog.dialog;

import static com.velnenor.extras.liveware.extension.smartkey.TestHost.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PermissionGroupInfo;
import android.os.Bundle;

import com.velnenor.extras.liveware.extension.smartkey.TestHost;
import com.velnenor.permissiondialog.model.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Filled by mListener in call order and read by the assertions; JUnit makes a new instance per
     * test, so each test starts with an empty list.
     */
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

    /**
     * Runs the queued work first, since show() commits its fragment transaction later, then takes
     * the newest dialog.
     */
    private static AlertDialog shown() {
        TestHost.idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        TestHost.idle();
    }

    private static Permission[] storage() {
        // The group and text here differ from the "Storage" and music-library texts the assertions
        // expect, so the dialog is expected to show texts it resolves itself.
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
        // One press gives exactly one call, carrying the permission as an array: "ok
        // [android.permission.READ_EXTERNAL_STORAGE]".
        assertArrayEquals(new String[] {"ok " + Arrays.toString(STORAGE)}, mCalls.toArray());
    }

    /** Shows a dialog of the type, of the platform kind or the support kind. */
    private AlertDialog show(boolean compat, PermissionDialog.Type type) {
        if (compat) {
            CompatPermissionDialog.newInstance(type, mListener, storage())
                    .show(mHost.getFragmentManager(), type.name());
        } else {
            PermissionDialog.newInstance(type, mListener, storage())
                    .show(mHost.getFragmentManager(), type.name());
        }
        return shown();
    }

    @Test
    public void bothKindsOfBothTypesCallTheirListener() {
        for (boolean compat : new boolean[] {false, true}) {
            // Clearing per kind makes each round check only its own three calls.
            mCalls.clear();
            // ASK_PERMISSION's positive button maps to onPermissionOkClicked, CONTINUE's to
            // onContinueToAppInfo, and CONTINUE's negative button to onCancelled.
            press(show(compat, PermissionDialog.Type.ASK_PERMISSION), AlertDialog.BUTTON_POSITIVE);
            press(show(compat, PermissionDialog.Type.CONTINUE), AlertDialog.BUTTON_POSITIVE);
            press(show(compat, PermissionDialog.Type.CONTINUE), AlertDialog.BUTTON_NEGATIVE);

            assertArrayEquals(new String[] {"ok " + Arrays.toString(STORAGE),
                    "continue " + Arrays.toString(STORAGE), "cancelled"}, mCalls.toArray());
        }
    }

    /** Saves the host's state, destroys it and starts a new host from that state. */
    private static ActivityController<Activity> restore(ActivityController<Activity> host,
            Locale locale) {
        Bundle saved = new Bundle();
        // State is saved while the dialog fragment is attached, so the bundle holds it, and the
        // locale is switched before the new host recreates the dialog from it.
        host.pause().stop().saveInstanceState(saved).destroy();
        Locale.setDefault(locale);
        return Robolectric.buildActivity(Activity.class).setup(saved);
    }

    @Test
    public void restoredDialogRebuildsItsPermissionsOnlyAfterALocaleChange() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        PermissionDialog.newInstance(PermissionDialog.Type.ASK_PERMISSION, mListener, storage())
                .show(host.get().getFragmentManager(), "ask");
        // Only idles, so the fragment is added before any state is saved.
        shown();
        // The "Files" label is registered after the first show, so it can only appear in a dialog
        // that looks its group up again.
        PermissionGroupInfo files = new PermissionGroupInfo();
        files.name = "android.permission-group.STORAGE";
        files.nonLocalizedLabel = "Files";
        shadowOf(host.get().getPackageManager()).addPermissionGroupInfo(files);

        Locale locale = Locale.getDefault();
        try {
            // Reassigned so the second restore saves the host that now holds the restored dialog;
            // under the same locale "Storage" is expected to stay.
            host = restore(host, locale);
            assertTrue(texts(shown().getWindow().getDecorView()).contains("Storage"));
            // Under a different locale the group is expected to be looked up again, giving the
            // registered "Files" label.
            restore(host, Locale.FRANCE);
            assertTrue(texts(shown().getWindow().getDecorView()).contains("Files"));
        } finally {
            // The default locale is JVM-wide, so it is put back even if an assertion fails.
            Locale.setDefault(locale);
        }
    }
}
