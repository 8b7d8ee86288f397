/*
 * Provides the content view of both permission dialogs. It inflates a fixed layout and fills the
 * upper body text from the dialog type and the application name. For CONTINUE it also fills and
 * shows the lower text. It then lists one row per permission, showing the group name and
 * description.
 */
package com.velnenor.permissiondialog.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenor.permissiondialog.model.Permission;
import com.velnenor.permissiondialog.util.AppUtils;

import permissiondialog.sonymobile.com.permissiondialog.R;

class PermissionDialogView extends RelativeLayout {

    private LinearLayout mPermissionContainer;
    private TextView mTopText;
    private TextView mBottomText;
    /**
     * This default is always replaced in the constructor before initialize runs, so the body texts
     * follow the type passed in.
     */
    private PermissionDialog.Type mType = PermissionDialog.Type.ASK_PERMISSION;

    public PermissionDialogView(Context context, PermissionDialog.Type type) {
        super(context);
        mType = type;
        initialize();
    }

    private void initialize() {
        // Passing this as the root attaches the inflated layout to this view, and the returned
        // view is this view itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.permission_dialog, this);
        // Converts 10 dp to pixels, cutting off any fraction. At density 2.0 this gives 20 px; at
        // 1.33 it gives 13.3, cut to 13.
        final int padding = (int) (10 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        mPermissionContainer = view.findViewById(R.id.permission_container);
        mTopText = view.findViewById(R.id.dialog_body_1);
        mBottomText = view.findViewById(R.id.dialog_body_2);
        // Must run after the findViewById calls, because it writes into mTopText and mBottomText.
        setupDialogInfo();
    }

    private void setupDialogInfo() {
        String appName = AppUtils.getApplicationName(getContext());
        String string = getContext().getString(mType.equals(PermissionDialog.Type.ASK_PERMISSION)
                ? R.string.runtimepermission_strings_somc_dialog1_body1_txt
                : R.string.runtimepermission_strings_somc_dialog2_body1_txt);
        mTopText.setText(String.format(string, appName));
        // Only CONTINUE fills and shows the lower text. For ASK_PERMISSION it keeps whatever
        // visibility the layout gives it.
        if (mType.equals(PermissionDialog.Type.CONTINUE)) {
            String bottomText = getContext().getString(R.string.runtimepermission_strings_somc_dialog2_body2_txt);
            mBottomText.setText(String.format(bottomText, appName));
            mBottomText.setVisibility(VISIBLE);
        }
    }

    public void setDisplayedPermissions(Permission... permissions) {
        // Clearing first makes a repeated call replace the list instead of adding to it.
        mPermissionContainer.removeAllViews();
        for (Permission permission : permissions) {
            // With a fresh LinearLayout as root, View.inflate attaches the row to it and returns
            // that wrapper. The wrapper is what gets added, and its child views are still found by
            // id.
            View view = View.inflate(getContext(), R.layout.permission_list_item, new LinearLayout(getContext()));
            PermissionViewHolder holder = new PermissionViewHolder(view);
            holder.mPermissionName.setText(permission.getPermissionGroup());
            holder.mRationaleText.setText(permission.getDescription());
            mPermissionContainer.addView(view);
        }
    }

    /**
     * Holds the two text views of one row, looked up once when the row is built.
     */
    static class PermissionViewHolder {
        TextView mPermissionName;
        TextView mRationaleText;

        public PermissionViewHolder(View view) {
            mPermissionName = view.findViewById(R.id.permission_name);
            mRationaleText = view.findViewById(R.id.permission_rationale);
        }
    }
}
