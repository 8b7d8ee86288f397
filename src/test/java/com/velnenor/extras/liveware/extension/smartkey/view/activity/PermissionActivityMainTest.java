/*
 * Checks the storage permission flow from a refused media library query to the app's details
 * screen. A media provider that throws SecurityException stands in for the media store.
 * SmartKeyUtils.getMediaPlayers must then start PermissionActivityMain, whose dialog explains the
 * permission and requests it. After a denial with no rationale left, a second dialog's positive
 * button opens the app's details settings and the activity finishes.
 */
package com.velnenor.extras.liveware.extension.smartkey.view.activity;

import static com.velnenor.extras.liveware.extension.smartkey.TestHost.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.velnenor.extras.liveware.extension.smartkey.TestHost;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityMainTest {

    /**
     * The exact permission array the activity must request; assertArrayEquals compares it item by
     * item.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The media provider as Android runs it for an app without the storage permission. */
    public static class RefusingMediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // Every query throws, with the message form Android uses, so any media library read
            // fails the way it does without the permission.
            throw new SecurityException("Permission Denial: reading " + uri);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        TestHost.setUp();
        TestHost.addStoragePermission();
    }

    @Test
    public void refusedLibraryAsksForThePermissionThenOffersAppInfo() {
        // Registering under MediaStore.AUTHORITY routes media queries from the resolver to the
        // refusing provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                new RefusingMediaProvider());
        // The returned list is ignored; only the activity started as a side effect is checked.
        SmartKeyUtils.getMediaPlayers();
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionActivityMain.class.getName(), asked.getComponent().getClassName());

        // The activity is built from the same intent that getMediaPlayers started, so it sees any
        // extras that intent carries.
        PermissionActivityMain activity =
                Robolectric.buildActivity(PermissionActivityMain.class, asked).setup().get();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).containsAll(Arrays.asList(
                "Headset key needs a permission", "Storage",
                "Reads your music library to find the players that can play it.")));
        // The positive button triggers the permission request, and idle runs before the request is
        // read.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertArrayEquals(STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Refused for good: the platform has no rationale left to show.
        activity.onRequestPermissionsResult(1, STORAGE,
                new int[] {PackageManager.PERMISSION_DENIED});
        // The denial is delivered directly through onRequestPermissionsResult; the second dialog
        // it shows is then the latest one.
        TestHost.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        // The second dialog's positive button opens the app's details screen.
        Intent appInfo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appInfo.getAction());
        // The data is "package:" plus this app's package name, the URI form
        // ACTION_APPLICATION_DETAILS_SETTINGS takes.
        assertEquals("package:" + activity.getPackageName(), appInfo.getDataString());
        // The activity finishes once it has sent the user to settings.
        assertTrue(activity.isFinishing());
    }
}
