package com.velnenor.permissiondialog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.velnenor.permissiondialog.factory.PermissionFactory;
import com.velnenor.permissiondialog.model.Permission;

import java.io.Serializable;
import java.util.Locale;

/**
 * Dialog Fragment holding the permission dialogs, based on the support library DialogFragment.
 */
public class CompatPermissionDialog extends DialogFragment {

    public static final String ARGS_PERMISSIONS = "permissions";

    public static final String ARGS_DIALOG_TYPE = "dialog_type";

    public static final String EXTRA_PREVIOUS_LOCALE = "previous_locale";

    private Permission[] mPermissions;

    private InteractionListener mListener;

    private PermissionDialog.Type mType;

    /**
     * Returns a new instance.
     *
     * @param type        the type of dialog to create
     * @param listener    the listener that will receive calls of important events
     * @param permissions the permissions to display
     * @return the new instance
     */
    public static CompatPermissionDialog newInstance(PermissionDialog.Type type, InteractionListener listener, Permission... permissions) {
        final Bundle args = new Bundle();
        final CompatPermissionDialog fragment = new CompatPermissionDialog();
        // The listener is kept only in this instance and never goes into the arguments, so a
        // fragment recreated from saved state has none until this is called again.
        fragment.setInteractionListener(listener);
        args.putParcelableArray(ARGS_PERMISSIONS, permissions);
        // The type is stored as its ordinal, so reordering the Type constants changes what saved
        // or pending arguments decode to.
        args.putInt(ARGS_DIALOG_TYPE, type.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rejects null so a missing listener fails here instead of silently dropping every button
     * callback.
     */
    public void setInteractionListener(InteractionListener listener) {
        if (listener == null) {
            throw new RuntimeException("Listener can't be null.");
        }

        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved state is used, and the original arguments only on first
        // creation.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState == null) {
            throw new RuntimeException("ARGUMENTS can't be null");
        }
        Serializable locale = savedInstanceState.getSerializable(EXTRA_PREVIOUS_LOCALE);
        // On first creation no locale was saved, so this is always true and every permission is
        // rebuilt from its name with the current locale's texts.
        boolean localeChanged = !Locale.getDefault().equals(locale);

        PermissionFactory permissionFactory = new PermissionFactory(getContext());

        // A missing permissions array fails with a NullPointerException on its length here, before
        // the null check further down is reached.
        Parcelable[] parcelables = savedInstanceState.getParcelableArray(ARGS_PERMISSIONS);
        mPermissions = new Permission[parcelables.length];
        for (int i = 0; i < parcelables.length; i++) {
            mPermissions[i] = (Permission) parcelables[i];
            if (localeChanged) {
                mPermissions[i] = permissionFactory.makePermission(mPermissions[i].getPermission());
            }
        }

        // Falls back to ASK_PERMISSION when no type was stored; an out-of-range ordinal throws.
        mType = PermissionDialog.Type.values()[savedInstanceState
                .getInt(ARGS_DIALOG_TYPE,
                        PermissionDialog.Type.ASK_PERMISSION.ordinal())];

        if (mPermissions == null) {
            throw new RuntimeException("ARGS_PERMISSIONS can't be null");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        return PermissionDialog.Type.ASK_PERMISSION.equals(mType) ?
                new PermissionDialogFactory(context)
                        .buildAskPermissionDialog(mListener, mPermissions) :
                new PermissionDialogFactory(context)
                        .buildContinueDialog(mListener, mPermissions);
    }

    /**
     * Saves the state of the dialog, including the current locale so that the permission
     * texts can be rebuilt when the locale has changed.
     *
     * @param outState the state that will be saved
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the current locale lets the next onCreate tell whether the stored permission
        // texts are stale.
        outState.putSerializable(EXTRA_PREVIOUS_LOCALE, Locale.getDefault());
        outState.putParcelableArray(ARGS_PERMISSIONS, mPermissions);
        outState.putInt(ARGS_DIALOG_TYPE, mType.ordinal());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the dialog does not hold the host past its lifetime; callbacks
        // after this point are skipped.
        mListener = null;
    }

    /**
     * Calls the cancelled-callback from the listener.
     *
     * @param dialog the dialog that was cancelled
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onCancelled();
        }
    }

}
