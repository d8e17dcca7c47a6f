/*
 * Dialog button handler that first notifies the fragment's logoutListener, when one is set, and
 * then has the application log out using the fragment's activity.
 */
package com.elnoren.mobile.login.ui;

import android.content.DialogInterface;

import com.elnoren.mobile.ElnoRenMobileApplication;

class LogoutDialogListener implements DialogInterface.OnClickListener {
    final LoginInfoFragment owner;

    LogoutDialogListener(LoginInfoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.logoutListener != null) {
            owner.logoutListener.onLogout();
        }
        ElnoRenMobileApplication application =
                (ElnoRenMobileApplication)owner.activity.getApplication();
        application.logout(owner.activity);
    }
}
