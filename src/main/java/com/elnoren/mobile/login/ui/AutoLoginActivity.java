/*
 * Shows only a spinner while AccountService replays the saved credentials, and passes the outcome
 * to an AutoLoginCallback that holds this activity.
 */
package com.elnoren.mobile.login.ui;

import android.os.Bundle;
import android.widget.ProgressBar;

import com.elnoren.core.BaseActivity;

/**
 * 用保存的账号自动登录，结果交给调用者
 */
public class AutoLoginActivity extends BaseActivity {
    final LoginErrorHandler errorHandler = new LoginErrorHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        new AccountService(this, new AutoLoginCallback(this)).autoLogin();
    }
}
