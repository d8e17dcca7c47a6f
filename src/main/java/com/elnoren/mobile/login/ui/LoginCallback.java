package com.elnoren.mobile.login.ui;

import com.elnoren.mobile.login.LoginError;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;

/**
 * 登录过程的回调，都在主线程调用
 */
public interface LoginCallback {

    void onLoginStart();

    void onLoginSuccess(UnitInfo unitInfo, UserInfo userInfo);

    // A null error means no account was saved for auto login.
    void onLoginFailed(LoginError e);
}
