package com.velnenor.permissiondialog.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.velnenor.permissiondialog.factory.PermissionFactory;
import com.velnenor.permissiondialog.model.Permission;

import java.io.Serializable;
import java.util.Locale;

/**
 * Dialog Fragment holding the permission dialogs.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PermissionDialog extends DialogFragment {

    public static final String ARGS_PERMISSIONS = "permissions";

    public static final String ARGS_DIALOG_TYPE = "dialog_type";

    public static final String EXTRA_PREVIOUS_LOCALE = "previous_locale";

    private Permission[] mPermissions;

    private InteractionListener mListener;

    private Type mType;

    /**
     * Returns a new instance.
     *
     * @param type        the type of dialog to create
     * @param listener    the listener that will receive calls of important events
     * @param permissions the permissions to display
     * @return the new instance
     */
    public static PermissionDialog newInstance(Type type, InteractionListener listener, Permission... permissions) {
        final Bundle args = new Bundle();
        final PermissionDialog fragment = new PermissionDialog();
        // Only this instance holds the listener; a fragment rebuilt by the system has none unless
        // it is set again.
        fragment.setInteractionListener(listener);
        args.putParcelableArray(ARGS_PERMISSIONS, permissions);
        // Stored by ordinal, so the order of the Type constants must stay stable across saved
        // states.
        args.putInt(ARGS_DIALOG_TYPE, type.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    public void setInteractionListener(InteractionListener listener) {
        if (listener == null) {
            throw new RuntimeException("Listener can't be null.");
        }

        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so a recreated dialog keeps the type and
        // permissions it last saved.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState == null) {
            throw new RuntimeException("ARGUMENTS can't be null");
        }
        Serializable locale = savedInstanceState.getSerializable(EXTRA_PREVIOUS_LOCALE);
        // With no saved locale the comparison is against null and reports a change, so first
        // creation always rebuilds the permissions.
        boolean localeChanged = !Locale.getDefault().equals(locale);

        PermissionFactory permissionFactory = new PermissionFactory(getContext());

        // If no permissions array is present this throws on its length before the later null check
        // can run.
        Parcelable[] parcelables = savedInstanceState.getParcelableArray(ARGS_PERMISSIONS);
        mPermissions = new Permission[parcelables.length];
        for (int i = 0; i < parcelables.length; i++) {
            mPermissions[i] = (Permission) parcelables[i];
            if (localeChanged) {
                mPermissions[i] = permissionFactory.makePermission(mPermissions[i].getPermission());
            }
        }

        // Defaults to ASK_PERMISSION when the key is absent; an ordinal past the enum's size
        // throws.
        mType = Type.values()[savedInstanceState.getInt(ARGS_DIALOG_TYPE, Type.ASK_PERMISSION.ordinal())];

        if (mPermissions == null) {
            throw new RuntimeException("ARGS_PERMISSIONS can't be null");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        return Type.ASK_PERMISSION.equals(mType) ?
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
        outState.putSerializable(EXTRA_PREVIOUS_LOCALE, Locale.getDefault());
        outState.putParcelableArray(ARGS_PERMISSIONS, mPermissions);
        outState.putInt(ARGS_DIALOG_TYPE, mType.ordinal());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach to avoid holding the host; onCancel then skips the callback.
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

    /**
     * The platform DialogFragment is given a getContext here that returns the host activity, which
     * may be null while detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Enum describing the type of the dialog to show.
     */
    public static enum Type {
        ASK_PERMISSION, CONTINUE
    }

}
