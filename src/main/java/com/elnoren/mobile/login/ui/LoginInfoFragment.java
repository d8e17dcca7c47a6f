/*
 * Shows the signed-in user's name and unit from AccountManager, then refreshes them from the
 * network in two ways. On creation, a background thread loads the user's profile; through the main
 * looper it updates the name, saves it into the stored user and tells the host activity. A tap on
 * refresh runs a DataLoader for login info, whose result is saved and reported through onRefresh.
 * The host activity must implement OnLoginInfoListener, and the "uid" argument names the user for
 * both requests. Logout goes through a confirmation dialog.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.BaseFragment;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.AccountManager;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.common.GsonHolder;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 已登录用户的姓名和单位
 */
public class LoginInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The only loader id here; it is reused for each refresh.
     */
    private static final int STATUS_LOADER_ID = 1;

    /**
     * Set in onAttach and used in place of getActivity by the listeners and the loader callbacks.
     */
    Activity activity;
    OnLogoutListener logoutListener;
    OnProfileLoadedListener profileListener;

    private TextView tvName;
    private TextView tvUnit;
    private View btnRefresh;
    private View btnLogout;
    private View pbWait;
    /**
     * Null until updateLoginInfo shows changed info.
     */
    private Intent resultIntent;

    public static LoginInfoFragment newInstance(Bundle args) {
        LoginInfoFragment fragment = new LoginInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_info, container, false);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvUnit = (TextView) view.findViewById(R.id.tvUnit);
        btnRefresh = view.findViewById(R.id.btnRefresh);
        btnLogout = view.findViewById(R.id.btnLogout);
        pbWait = view.findViewById(R.id.pbWait);
        btnRefresh.setOnClickListener(this);
        btnLogout.setOnClickListener(this);

        // Shows what was saved at login right away; a stored user must exist, because
        // showLoginInfo reads its name without a null check.
        AccountManager am = AccountManager.getInstance(activity);
        showLoginInfo(am.getUnitInfo(), am.getUserInfo());

        // 退出登录后关闭本页
        logoutListener = new OnLogoutListener() {
            @Override
            public void onLogout() {
                activity.finish();
            }
        };
        // 资料加载完后显示，再交给页面打开资料编辑
        profileListener = new OnProfileLoadedListener() {
            @Override
            public void onProfileLoaded(UserProfile profile) {
                tvName.setText(profile.getName());
                // 资料里的姓名存进已登录用户，资料编辑从这里读
                AccountManager am = AccountManager.getInstance(activity);
                UserInfo user = am.getUserInfo();
                user.setName(profile.getName());
                // The unit is read back and saved unchanged, because saveLoginInfo writes both
                // keys.
                am.saveLoginInfo(user, am.getUnitInfo());
                ((OnLoginInfoListener) activity).onUserInfoReady(user);
            }
        };
        // The profile request runs off the main thread; only a successful result is posted back.
        new Thread(new ProfileCallbacks(this)).start();
        return view;
    }

    private void showLoginInfo(UnitInfo unit, UserInfo user) {
        tvName.setText(user.getName());
        // No unit shows as empty text.
        tvUnit.setText(unit == null ? "" : unit.getName());
    }

    /**
     * Shows the info and keeps it as the activity's result.
     */
    public void updateLoginInfo(UnitInfo unit, UserInfo user) {
        showLoginInfo(unit, user);
        // A new intent on each call, so only the latest name is returned.
        resultIntent = new Intent();
        resultIntent.putExtra("name", user.getName());
    }

    public Intent getResultIntent() {
        return resultIntent;
    }

    @Override
    public void onClick(View v) {
        if (v == btnRefresh) {
            pbWait.setVisibility(View.VISIBLE);
            Bundle bundle = new Bundle();
            // The same "uid" argument that the profile request uses.
            bundle.putString("apiUrl", ApiUrls.getLoginInfoUrl(getArguments().getString("uid")));
            // Destroying first makes initLoader create a new loader and request again; otherwise
            // it would hand back the earlier result.
            getLoaderManager().destroyLoader(STATUS_LOADER_ID);
            getLoaderManager().initLoader(STATUS_LOADER_ID, bundle, new StatusLoaderCallbacks(this));
        } else if (v == btnLogout) {
            new AlertDialog.Builder(activity)
                    .setMessage("确定退出登录吗？")
                    .setPositiveButton("确定", new LogoutDialogListener(this))
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    /**
     * status 1: saves the returned user and unit and lets the activity refresh; else toasts.
     */
    private void onStatusLoaded(Result result) {
        pbWait.setVisibility(View.GONE);
        if (result.getStatus() != 1) {
            ToastUtil.showToast(activity, result.getMessage());
            return;
        }
        Gson gson = GsonHolder.getInstance();
        // The "data" object holds "user" and "unit", parsed with the same Gson instance as at
        // login.
        JsonObject data = JsonParser.parseString(result.getRawData()).getAsJsonObject().getAsJsonObject("data");
        // Both objects overwrite the stored ones before the activity is told through onRefresh.
        AccountManager.getInstance(activity).saveLoginInfo(gson.fromJson(data.get("user"), UserInfo.class),
                gson.fromJson(data.get("unit"), UnitInfo.class));
        ((OnLoginInfoListener) activity).onRefresh();
    }

    /**
     * Implemented by the host activity; onCreateView and onStatusLoaded cast the activity to it.
     */
    public interface OnLoginInfoListener {
        void onUserInfoReady(UserInfo userInfo);

        void onRefresh();
    }

    interface OnLogoutListener {
        void onLogout();
    }

    interface OnProfileLoadedListener {
        void onProfileLoaded(UserProfile profile);
    }

    static class StatusLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        final LoginInfoFragment fragment;

        StatusLoaderCallbacks(LoginInfoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Uses the fragment's activity field, so this must run after onAttach.
            DataLoader loader = new DataLoader(fragment.activity, args);
            loader.setOnCompleteListener(new ParseStatusListener(this));
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, final Result result) {
            // The activity pops fragments on refresh, which is not allowed inside onLoadFinished.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Runs after onLoadFinished has returned, on the looper of the thread that
                    // delivered it.
                    fragment.onStatusLoaded(result);
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Loads the profile of args "uid" in the background; a failed load leaves the page as it is.
     */
    static class ProfileCallbacks implements Runnable {
        final LoginInfoFragment fragment;

        ProfileCallbacks(LoginInfoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Blocks until the response arrives; this run method executes on the thread started in
            // onCreateView.
            String json = NetworkUtils.getContent(ApiUrls.getProfileUrl(fragment.getArguments().getString("uid")));
            if (json == null) {
                return;
            }
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            // Only a "result" of 1 counts; any other value is dropped, just like a network
            // failure.
            if (object.get("result").getAsInt() != 1) {
                return;
            }
            UserProfile profile = GsonHolder.getInstance().fromJson(object.get("data"), UserProfile.class);
            // Views may be touched only on the main thread, so the profile is posted to the main
            // looper inside ProfileUpdateRunnable.
            new Handler(Looper.getMainLooper()).post(new ProfileUpdateRunnable(this, profile));
        }
    }
}
