/*
 * Checks the permission rules against Robolectric's package manager. It covers how a Permission
 * gets its group name and description from string resources, and which permissions
 * PermissionHelper reports as denied or as needing a rationale. Each test adjusts the app's
 * package info or grants before asking.
 */
package com.velnenor.permissiondialog.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;

import com.velnenor.extras.liveware.extension.smartkey.TestHost;
import com.velnenor.permissiondialog.factory.PermissionFactory;
import com.velnenor.permissiondialog.model.Permission;
import com.velnenor.permissiondialog.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionRulesTest {

    private static final String CAMERA = Manifest.permission.CAMERA;

    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void permissionTextsComeFromStringsNamedAfterThem() {
        // CAMERA gets a bare PermissionInfo, so it is known to the package manager, yet
        // makePermission is still expected to throw for it.
        TestHost.addStoragePermission();
        PermissionInfo camera = new PermissionInfo();
        camera.name = CAMERA;
        shadowOf(mApp.getPackageManager()).addPermissionInfo(camera);
        PermissionFactory factory = new PermissionFactory(mApp);

        Permission storage = factory.makePermission(STORAGE);
        assertEquals("Storage", storage.getPermissionGroup());
        assertEquals("Reads your music library to find the players that can play it.",
                storage.getDescription());
        assertThrows(RuntimeException.class, () -> factory.makePermission(CAMERA));
        assertEquals("Continue", AppUtils.getStringResourceFromName(mApp,
                "runtimepermission_strings_somc_dialog2_continue_btn_txt"));
        // A missing string name is expected to throw rather than give null or an empty string.
        assertThrows(RuntimeException.class,
                () -> AppUtils.getStringResourceFromName(mApp, "no_such_string"));
    }

    @Test
    public void deniedManifestPermissionsAreTheKnownDangerousOnes() {
        PermissionHelper helper = new PermissionHelper(mApp);
        PackageInfo manifest = shadowOf(mApp.getPackageManager())
                .getInternalMutablePackageInfo(mApp.getPackageName());
        // The no-argument getDeniedPermissions is expected to read the app's requested
        // permissions; with none it returns an empty array, not null.
        manifest.requestedPermissions = null;
        assertEquals(0, helper.getDeniedPermissions().length);

        PermissionInfo storage = new PermissionInfo();
        storage.name = STORAGE;
        // The dangerous base level is combined with a flag bit, and the permission is still
        // expected to count as dangerous.
        storage.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS
                | PermissionInfo.PROTECTION_FLAG_INSTANT;
        shadowOf(mApp.getPackageManager()).addPermissionInfo(storage);
        // The unknown name has no PermissionInfo and is left out, leaving only storage, which is
        // not granted.
        manifest.requestedPermissions = new String[] {"org.example.permission.UNKNOWN", STORAGE};
        assertArrayEquals(new String[] {STORAGE}, helper.getDeniedPermissions());
    }

    @Test
    public void deniedAndRationaleFiltersKeepOnlyTheirPermissions() {
        shadowOf(mApp).grantPermissions(CAMERA);
        PermissionHelper helper = new PermissionHelper(mApp);
        // CAMERA is granted and drops out; storage, asked for twice, appears once.
        assertArrayEquals(new String[] {STORAGE},
                helper.getDeniedPermissions(CAMERA, STORAGE, STORAGE));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        // Unlike the denied filter, this one keeps duplicates: CAMERA twice in gives CAMERA twice
        // out, and storage, with no rationale set, is dropped.
        assertArrayEquals(new String[] {CAMERA, CAMERA},
                helper.filterShowRationalePermissions(activity, STORAGE, CAMERA, CAMERA));
    }
}
