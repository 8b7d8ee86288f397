/*
 * Builds the two AlertDialogs that the permission dialog fragments show. Each build method creates
 * a PermissionDialogView for the given type, fills it with the permissions and gives it a title
 * that includes the application name. It then wires the buttons to the InteractionListener. The
 * button handlers pass the permissions on as a string array made by the PermissionFactory, so the
 * listener never receives Permission objects.
 */
package com.velnenor.permissiondialog.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velnenor.permissiondialog.factory.PermissionFactory;
import com.velnenor.permissiondialog.model.Permission;
import com.velnenor.permissiondialog.util.AppUtils;

import permissiondialog.sonymobile.com.permissiondialog.R;

public class PermissionDialogFactory {

    private final Context mContext;
    /**
     * Kept for the button handlers, which use it to turn the displayed permissions into the string
     * array passed to the listener.
     */
    private PermissionFactory mPermissionFactory;

    public PermissionDialogFactory(Context c) {
        mContext = c;
        mPermissionFactory = new PermissionFactory(c);
    }

    /**
     * Builds the initial permission granting dialog.
     *
     * @param listener    the listener to receive important events
     * @param permissions the permissions to display
     * @return the dialog instance
     */
    public Dialog buildAskPermissionDialog(final InteractionListener listener, final Permission... permissions) {
        // The same type value selects both the view's body texts and the title, so the two always
        // match.
        final PermissionDialog.Type type = PermissionDialog.Type.ASK_PERMISSION;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        PermissionDialogView contentView = new PermissionDialogView(mContext, type);
        contentView.setDisplayedPermissions(permissions);
        builder.setTitle(getDialogTitle(type));
        builder.setView(contentView);
        // The ask dialog has only a positive button. The user can still leave it with back, and
        // PermissionDialog.onCancel reports that through onCancelled.
        builder.setPositiveButton(android.R.string.ok
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // The listener is checked for null on each click, because the dialog
                            // may outlive the listener it was built with.
                            listener.onPermissionOkClicked(mPermissionFactory.toPermissionStringArray(permissions));
                        }
                    }
                });
        return builder.create();
    }

    /**
     * Builds the dialog asking the user to continue to the app info screen.
     *
     * @param listener    the listener to receive important events
     * @param permissions the permissions to display
     * @return the dialog instance
     */
    public Dialog buildContinueDialog(final InteractionListener listener, final Permission... permissions) {
        final PermissionDialog.Type type = PermissionDialog.Type.CONTINUE;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        PermissionDialogView view = new PermissionDialogView(mContext, type);
        view.setDisplayedPermissions(permissions);
        builder.setTitle(getDialogTitle(type));
        builder.setView(view);
        // Continue reports the same permissions as the ask dialog, but through onContinueToAppInfo
        // instead of onPermissionOkClicked.
        builder.setPositiveButton(R.string.runtimepermission_strings_somc_dialog2_continue_btn_txt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onContinueToAppInfo(mPermissionFactory.toPermissionStringArray(permissions));
                        }
                    }
                });
        // The Cancel button calls onCancelled directly. Back or a cancel outside the buttons goes
        // through the fragment's onCancel instead.
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancelled();
                        }
                    }
                });
        return builder.create();
    }

    /**
     * The two types use different title resources. Each resource is used as a format pattern whose
     * only argument is the application name.
     */
    private String getDialogTitle(PermissionDialog.Type type) {
        int stringResource = type.equals(PermissionDialog.Type.ASK_PERMISSION)
                ? R.string.runtimepermission_strings_somc_dialog1_title_txt
                : R.string.runtimepermission_strings_somc_dialog2_title_txt;
        String appName = AppUtils.getApplicationName(mContext);
        return String.format(mContext.getString(stringResource), appName);
    }
}
