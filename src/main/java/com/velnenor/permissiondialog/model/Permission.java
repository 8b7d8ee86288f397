/*
 * Immutable holder of three strings that the permission dialogs pass around as a Parcelable.
 * writeToParcel writes the group, the name and the description in that order, and CREATOR reads
 * them back through the constructor in the same order, so the two must always change together.
 */
package com.velnenor.permissiondialog.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A permission as the dialogs show it: its group's label, its name and why the app needs it.
 */
public class Permission implements Parcelable {

    public static final Creator<Permission> CREATOR = new Creator<Permission>() {
        @Override
        public Permission createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the three readString calls match the
            // write order: group, permission, description.
            return new Permission(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Permission[] newArray(int size) {
            return new Permission[size];
        }
    };

    private final String mPermissionGroup;

    private final String mPermission;

    private final String mDescription;

    public Permission(String permissionGroup, String permission, String description) {
        mPermissionGroup = permissionGroup;
        mPermission = permission;
        mDescription = description;
    }

    public String getPermissionGroup() {
        return mPermissionGroup;
    }

    public String getPermission() {
        return mPermission;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPermissionGroup);
        dest.writeString(mPermission);
        dest.writeString(mDescription);
    }
}
