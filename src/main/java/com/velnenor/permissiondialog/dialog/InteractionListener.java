package com.velnenor.permissiondialog.dialog;

/**
 * Represents an object that will be notified of important events inside the PermissionDialog.
 */
public interface InteractionListener {

    /**
     * Fired when permissions have been confirmed to show.
     *
     * @param permissions a list of the confirmed permissions
     */
    void onPermissionOkClicked(String... permissions);

    /**
     * Fired when the user has confirmed the wish to continue to the AppInfo screen.
     *
     * @param permissions a list of permissions
     */
    void onContinueToAppInfo(String... permissions);

    /**
     * Fired when a user has cancelled the dialog, via 'Cancel' or hardware back button.
     */
    void onCancelled();

}
