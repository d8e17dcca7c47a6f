/*
 * Application subclass whose logout creates an AccountService for the given context and calls its
 * logout.
 */
package com.elnoren.mobile;

import android.app.Application;
import android.content.Context;

import com.elnoren.mobile.login.ui.AccountService;

public class ElnoRenMobileApplication extends Application {

    /**
     * 注销当前账号
     */
    public void logout(Context context) {
        new AccountService(context).logout();
    }
}
