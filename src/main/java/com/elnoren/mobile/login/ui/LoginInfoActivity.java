/*
 * Shows the signed-in user's info in a LoginInfoFragment built from the intent extras. When that
 * fragment reports the user info is ready, a UserProfileFragment is stacked over it. The activity
 * listens to both fragments: profile changes and refresh requests both end in applyLoginInfo.
 * applyLoginInfo pushes AccountManager's current unit and user into the info fragment and pops the
 * profile fragment. Back always finishes with RESULT_OK, carrying the info fragment's result
 * intent when it has one.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupBaseActivity;
import com.elnoren.mobile.login.AccountManager;
import com.elnoren.mobile.user.UserInfo;

/**
 * 已登录用户信息界面
 */
public class LoginInfoActivity extends GroupBaseActivity
        implements UserProfileFragment.OnProfileChangedListener, LoginInfoFragment.OnLoginInfoListener {

    private LoginInfoFragment infoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container);

        FragmentManager manager = getSupportFragmentManager();
        // The info fragment gets all the extras, such as the uid set by the static starters. The
        // profile fragment later reads the nested args bundle instead.
        Bundle args = getIntent().getExtras();

        infoFragment = LoginInfoFragment.newInstance(args);
        manager.beginTransaction().add(R.id.container, infoFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Intent intent = infoFragment.getResultIntent();
        if (intent == null) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    @Override
    public void onUserInfoReady(UserInfo userInfo) {

        FragmentManager manager = getSupportFragmentManager();
        Bundle args = getIntent().getBundleExtra("args");

        UserProfileFragment userProfileFragment = UserProfileFragment.newInstance(args);
        userProfileFragment.setOnProfileChangedListener(this);

        // addToBackStack lets popBackStack in applyLoginInfo remove this fragment and show the
        // info fragment again.
        manager.beginTransaction().add(R.id.container, userProfileFragment).addToBackStack(null).commit();
    }

    @Override
    public void onRefresh() {
        applyLoginInfo();
    }

    @Override
    public void applyLoginInfo() {

        AccountManager am = AccountManager.getInstance(this);
        infoFragment.updateLoginInfo(am.getUnitInfo(), am.getUserInfo());

        getSupportFragmentManager().popBackStack();
    }

    /**
     * Both starters pass the id as the uid extra. Only the ForResult variant delivers the
     * back-press result to the caller.
     */
    public static void startLoginInfo(Context from, String id) {
        Intent intent = new Intent(from, LoginInfoActivity.class);
        intent.putExtra("uid", id);
        from.startActivity(intent);
    }

    public static void startLoginInfoForResult(Activity from, String id, int requestCode) {
        Intent intent = new Intent(from, LoginInfoActivity.class);
        intent.putExtra("uid", id);
        from.startActivityForResult(intent, requestCode);
    }
}
