/*
 * Lets the logged-in user rename their account. The form starts with the stored name. Save trims
 * and checks the text, then fetches the update-profile URL on a new thread, where
 * DataParser.parseResultStatus sets the Result's status and message. The Result is then posted to
 * the UI thread: status 1 stores the new name and calls the listener, and any other status shows
 * the message. Set the listener before a save can succeed, because success calls it without a null
 * check.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.core.BaseFragment;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.AccountManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;

/**
 * 修改已登录用户的姓名
 */
public class UserProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach and used as the Context for toasts and AccountManager, and to get back onto
     * the UI thread.
     */
    private Activity activity;
    private EditText etName;
    private View pbWait;
    private OnProfileChangedListener profileChangedListener;
    /**
     * The trimmed name from the last Save tap; onProfileSaved stores this value, not whatever the
     * field holds when the reply arrives.
     */
    private String name;

    public static UserProfileFragment newInstance(Bundle args) {
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnProfileChangedListener(OnProfileChangedListener listener) {
        this.profileChangedListener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        etName = (EditText) view.findViewById(R.id.etName);
        pbWait = view.findViewById(R.id.pbWait);
        view.findViewById(R.id.btnSave).setOnClickListener(this);
        etName.setText(AccountManager.getInstance(activity).getUserInfo().getName());
        return view;
    }

    @Override
    public void onClick(View v) {
        // Trimming means " Li " is saved as "Li", and input made only of spaces is rejected as
        // blank.
        name = etName.getText().toString().trim();
        if (StringUtil.isBlank(name)) {
            ToastUtil.showToast(activity, "姓名不能为空");
            return;
        }
        // Hidden again in onProfileSaved on both success and failure.
        pbWait.setVisibility(View.VISIBLE);
        String uid = AccountManager.getInstance(activity).getUserInfo().getId();
        final String url = ApiUrls.getUpdateProfileUrl(uid, name);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = new Result();
                // getContent gives null on any failure or a status other than 200, which the
                // parser turns into status 0 with its fixed error text.
                result.setRawData(NetworkUtils.getContent(url));
                DataParser.parseResultStatus(activity, result);
                // Views and toasts must be touched on the UI thread, so the outcome is posted
                // there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onProfileSaved(result);
                    }
                });
            }
        }).start();
    }

    private void onProfileSaved(Result result) {
        pbWait.setVisibility(View.GONE);
        if (result.getStatus() != 1) {
            ToastUtil.showToast(activity, result.getMessage());
            return;
        }
        // 保存新姓名，再交给页面刷新
        AccountManager am = AccountManager.getInstance(activity);
        UserInfo user = am.getUserInfo();
        user.setName(name);
        // The stored unit info is passed back unchanged beside the updated user.
        am.saveLoginInfo(user, am.getUnitInfo());
        profileChangedListener.applyLoginInfo();
    }

    /**
     * Implemented by the host so it can refresh what it shows after the new name is stored.
     */
    public interface OnProfileChangedListener {
        void applyLoginInfo();
    }
}
