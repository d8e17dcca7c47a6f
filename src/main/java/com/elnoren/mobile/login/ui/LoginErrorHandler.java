/*
 * Sends the user to LoginActivity with "isValidateInfo" set to true, started from the activity
 * passed in.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.login.LoginError;

/**
 * 登录时需要完善信息（错误码 -5）：打开登录界面重新验证
 */
class LoginErrorHandler {

    void handle(Activity activity, LoginError error) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("isValidateInfo", true);
        activity.startActivity(intent);
    }
}
