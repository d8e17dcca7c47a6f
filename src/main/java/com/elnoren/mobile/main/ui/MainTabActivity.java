/*
 * Shows the home layout with the logged-in user's name as its title. When no user info is stored,
 * the title keeps the text that comes with the layout.
 */
package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.AccountManager;
import com.elnoren.mobile.user.UserInfo;

/**
 * 首页
 */
public class MainTabActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        UserInfo userInfo = AccountManager.getInstance(this).getUserInfo();
        if (userInfo != null) {
            ((TextView) findViewById(R.id.tvTitle)).setText(userInfo.getName());
        }
    }
}
