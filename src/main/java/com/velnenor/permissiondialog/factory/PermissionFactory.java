package com.velnenor.permissiondialog.factory;

import android.content.Context;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.velnenor.permissiondialog.manager.PermissionHelper;
import com.velnenor.permissiondialog.model.Permission;

/**
 * Factory class to create new Permissions.
 */
public final class PermissionFactory {

    /**
     * The resource table of the passed context; rationale strings are looked up here by permission
     * name.
     */
    private Resources mResources;

    private Context mAppContext;

    private PermissionHelper mPermissionHelper;

    /**
     * Initialize the factory.
     *
     * @param context A valid context to initialize the PermissionFactory
     */
    public PermissionFactory(Context context) {
        // Only the application context is kept, so holding this factory does not retain an
        // Activity.
        mAppContext = context.getApplicationContext();
        mResources = context.getResources();
        mPermissionHelper = new PermissionHelper(context);
    }

    /**
     * Create a new Permission based on a permission constant.
     * @param permission the permission definition.
     * @return A Permission object.
     */
    public Permission makePermission(@NonNull String permission) {
        // Null when the platform does not know the permission.
        PermissionInfo info = mPermissionHelper.getPermissionInfo(permission);
        if (info == null) {
            throw new RuntimeException("No such permission: " + permission);
        }
        String displayGroup = mPermissionHelper.getDisplayPermissionGroupName(info.group);
        // The permission constant itself is the string resource name, e.g. a resource named
        // exactly like the permission string.
        int strId = mResources.getIdentifier(permission, "string",
                mAppContext.getPackageName());
        // getIdentifier returns 0 when no such resource exists in the app package.
        if (strId == 0) {
            throw new RuntimeException("No such string: " + permission + ". Have you defined it "
                    + "in your strings.xml file?");
        }
        String rationale = mResources.getString(strId);
        return new Permission(displayGroup, permission, rationale);
    }

    /**
     * Create an array of permissions
     * @param permissions the permission definitions.
     * @return Am array with the Permission objects.
     */
    public Permission[] makePermissionArray(@NonNull String... permissions) {
        // An empty argument list yields an empty array; any unknown name aborts the whole array.
        Permission[] permissionsArray = new Permission[permissions.length];
        for (int i = 0; i < permissionsArray.length; i++) {
            permissionsArray[i] = makePermission(permissions[i]);
        }
        return permissionsArray;
    }

    /**
     * Extract String permissions out of the array of Permission objects.
     * @param permissions the source permissions.
     * @return An array containing the permissions.
     */
    public String[] toPermissionStringArray(@NonNull Permission... permissions) {
        String[] permissionsArray = new String[permissions.length];
        for (int i = 0; i < permissionsArray.length; i++) {
            // A null element throws a NullPointerException here.
            Permission permission = permissions[i];
            permissionsArray[i] = permission.getPermission();
        }
        return permissionsArray;
    }
}
