/*
 * Positive-button handler of the install-permission dialog; it replays the original dispatch with
 * the context, title, type, action and args stored in its ApkInstallPermissionCallback.
 */
package com.dalviria.easyandroid;

import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;

class RetryInstallListener implements EasyAlertDialogFragment.EasyButtonListener {
    final ApkInstallPermissionCallback callback;

    RetryInstallListener(ApkInstallPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onButtonClick(EasyAlertDialogFragment dialog, int button) {
        EasyTypeAction.startActionWithArgs(callback.context, callback.title, callback.type, callback.action, callback.args);
    }
}
