/*
 * A listener whose callbacks all do nothing, so a caller can subclass it and override only the
 * events it needs.
 */
package com.velnenor.permissiondialog.dialog;

public class SimpleInteractionListener implements InteractionListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPermissionOkClicked(String... permissions) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onContinueToAppInfo(String... permissions) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCancelled() {

    }

}
