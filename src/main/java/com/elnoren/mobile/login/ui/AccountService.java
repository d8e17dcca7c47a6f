/*
 * Runs sign-in against the login API and keeps the saved account in step. login reports the start
 * to the callback, fetches the login URL on a new thread, and posts the HTTP status and body back
 * to the main thread. onLoginResult then either reports failure or saves the credentials, user and
 * unit, loads friend groups and goes on to the invite-unit request. autoLogin replays saved
 * credentials through the same path, and logout clears the account before posting chat cleanup to
 * the main thread.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.contacts.ContactHelper;
import com.elnoren.mobile.login.AccountManager;
import com.elnoren.mobile.login.LoginError;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.common.GsonHolder;
import com.fanzhou.to.TDataList;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 账号服务：登录、自动登录、注销
 */
public class AccountService {
    final Context context;
    final LoginCallback callback;
    boolean loading;
    int retryCount;

    public AccountService(Context context) {
        this(context, null);
    }

    public AccountService(Context context, LoginCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * 用保存的账号登录，没有保存时直接失败
     */
    public void autoLogin() {
        AccountManager am = AccountManager.getInstance(context);
        // Both the saved user name and the password must be present; otherwise failure is reported
        // with a null error and no request is made.
        if (StringUtil.isEmpty(am.getUname()) || StringUtil.isEmpty(am.getPassword())) {
            callback.onLoginFailed(null);
            return;
        }
        login(am.getUname(), am.getPassword());
    }

    public void login(final String uname, final String pwd) {
        // Called on the caller's thread before the request starts, so a UI callback can show
        // progress at once.
        callback.onLoginStart();
        final String url = ApiUrls.getLoginUrl(uname, pwd);
        // Bound to the main looper, so the result is handled on the main thread whichever thread
        // called login.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                // Status stays 0 when the server cannot be reached.
                int status = 0;
                String json = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Any status other than 200, such as 401 or 500, is passed on to onLoginResult
                    // and the body is not read.
                    status = connection.getResponseCode();
                    if (status == 200) {
                        json = NetworkUtils.readContent(connection.getInputStream());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final int httpStatus = status;
                final String body = json;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoginResult(uname, pwd, httpStatus, body);
                    }
                });
            }
        }.start();
    }

    private void onLoginResult(String uname, String pwd, int httpStatus, String body) {
        if (httpStatus != 200) {
            // HTTP failures carry no message; only the status is passed on, as the error code.
            callback.onLoginFailed(new LoginError(httpStatus, null));
            return;
        }
        Gson gson = GsonHolder.getInstance();
        JsonObject json = gson.fromJson(body, JsonObject.class);
        // A "result" other than 1 is a refusal by the server, reported with its errorCode and
        // errorMsg.
        if (json.get("result").getAsInt() != 1) {
            callback.onLoginFailed(new LoginError(json.get("errorCode").getAsInt(), json.get("errorMsg").getAsString()));
            return;
        }
        JsonObject data = json.getAsJsonObject("data");
        UserInfo user = gson.fromJson(data.get("user"), UserInfo.class);
        UnitInfo unit = gson.fromJson(data.get("unit"), UnitInfo.class);
        AccountManager am = AccountManager.getInstance(context);
        // Credentials are saved only after a successful response, so a rejected password is not
        // stored.
        am.saveAccount(uname, pwd);
        am.saveLoginInfo(user, unit);
        // 好友分组随登录载入，供备注和会话列表使用
        new ContactHelper(context).loadFriendGroups(null);
        // The invite units are fetched before onLoginSuccess is called.
        loadInviteUnit(user, unit);
    }

    void loadInviteUnit(UserInfo user, UnitInfo unit) {
        loading = true;
        // Sets loading before handing the request to InviteUnitTask, which receives this service,
        // the user and the unit.
        new InviteUnitTask(this, user, unit).execute(ApiUrls.getInviteUnitUrl(user.getId()));
    }

    <T> TDataList<T> createErrorResult(Context context, Exception e, String errorMsg) {
        TDataList<T> result = new TDataList<>();
        result.setResult(0);
        // The given message comes first; when there is none, the exception's message is used.
        result.setErrorMsg(errorMsg != null ? errorMsg : e.getMessage());
        return result;
    }

    static ParameterizedType getParameterizedType(Class raw, Class... args) {
        // Builds a generic type such as TDataList<UserInfo> for Gson from a raw class and its type
        // arguments.
        return (ParameterizedType) TypeToken.getParameterized(raw, args).getType();
    }

    Context getApplication() {
        return context.getApplicationContext();
    }

    /**
     * 清除账号，再到主线程清理聊天数据
     */
    public void logout() {
        AccountManager.getInstance(context).clear();
        CleanupHandler handler = new CleanupHandler(this);
        // Cleanup runs on the main thread, through a handler bound to the main looper, after the
        // account has been cleared.
        handler.post(new ChatCleanupRunnable(handler));
    }

    static class CleanupHandler extends Handler {
        final AccountService service;

        CleanupHandler(AccountService service) {
            super(Looper.getMainLooper());
            this.service = service;
        }
    }
}
