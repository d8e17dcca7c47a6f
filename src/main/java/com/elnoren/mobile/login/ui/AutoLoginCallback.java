/*
 * Turns a login outcome into a result for AutoLoginActivity and then finishes it. Success returns
 * RESULT_OK with isLoginSuccess set to true. Failure returns RESULT_CANCELED with the error code
 * when there is one. onLoginStart does nothing.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginError;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.util.ToastUtil;

class AutoLoginCallback implements LoginCallback {
    final AutoLoginActivity activity;

    AutoLoginCallback(AutoLoginActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onLoginStart() {
    }

    @Override
    public void onLoginSuccess(UnitInfo unitInfo, UserInfo userInfo) {
        Intent args = new Intent();
        args.putExtra("isLoginSuccess", true);
        activity.setResult(Activity.RESULT_OK, args);
        activity.finish();
    }

    @Override
    public void onLoginFailed(LoginError e) {
        Intent args = new Intent();
        String message = null;
        if (e != null) {
            message = e.getErrorMessage();
            args.putExtra("errorCode", e.getErrorCode());
            // Error code -5 goes to the activity's errorHandler instead of a toast, and the
            // returned extras still carry errorCode.
            if (e.getErrorCode() == -5) {
                activity.errorHandler.handle(activity, e);
                activity.setResult(Activity.RESULT_CANCELED, args);
                activity.finish();
                return;
            } else {
                // Any other error that has no message gets one built from its code. For example,
                // code 404 gives a message ending in (httpStatus:404).
                if (TextUtils.isEmpty(message)) {
                    message = "登录失败(httpStatus:" + e.getErrorCode() + ")";
                }
            }
        }
        // A null error also reaches this point; then the extras carry no errorCode and the string
        // resource is shown.
        if (TextUtils.isEmpty(message)) {
            message = activity.getString(R.string.auto_login_faild);
        }
        ToastUtil.showToast(activity, message);
        activity.setResult(Activity.RESULT_CANCELED, args);
        activity.finish();
    }
}
