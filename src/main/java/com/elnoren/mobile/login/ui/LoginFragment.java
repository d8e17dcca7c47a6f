/*
 * Takes a user name and password, checks that neither is blank, and hands them to AccountService
 * with itself as the callback. At the start it disables the button and shows progress. On success
 * it starts LoginInfoActivity and closes its activity with RESULT_OK; on failure it restores the
 * form and shows an error toast.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.core.BaseFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginError;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;

/**
 * 账号密码登录
 */
public class LoginFragment extends BaseFragment implements LoginCallback {
    private EditText etAccount;
    private EditText etPassword;
    private View btnLogin;
    private View pbLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        etAccount = (EditText) view.findViewById(R.id.etAccount);
        etPassword = (EditText) view.findViewById(R.id.etPassword);
        pbLogin = view.findViewById(R.id.pbLogin);
        btnLogin = view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        return view;
    }

    private void login() {
        String uname = etAccount.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces are sent as typed; only the
        // account name is trimmed.
        String pwd = etPassword.getText().toString();
        if (StringUtil.isBlank(uname) || StringUtil.isBlank(pwd)) {
            ToastUtil.showToast(getActivity(), getString(R.string.login_input_empty));
            return;
        }
        new AccountService(getActivity(), this).login(uname, pwd);
    }

    @Override
    public void onLoginStart() {
        pbLogin.setVisibility(View.VISIBLE);
        // Disabled until a result arrives, so a second tap cannot start another login in the
        // meantime.
        btnLogin.setEnabled(false);
    }

    @Override
    public void onLoginSuccess(UnitInfo unitInfo, UserInfo userInfo) {
        Activity activity = getActivity();
        // Started before finish, so the info page, keyed by the new user's id, opens as this
        // activity closes.
        LoginInfoActivity.startLoginInfo(activity, userInfo.getId());
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onLoginFailed(LoginError e) {
        pbLogin.setVisibility(View.GONE);
        btnLogin.setEnabled(true);
        // A null error, which autoLogin sends when nothing is saved, or an error with no message,
        // as from an HTTP failure, falls back to login_faild.
        String message = e == null ? null : e.getErrorMessage();
        if (StringUtil.isEmpty(message)) {
            message = getString(R.string.login_faild);
        }
        ToastUtil.showToast(getActivity(), message);
    }
}
