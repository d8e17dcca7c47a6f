/*
 * Stores the signed-in account in the private "account" SharedPreferences file: the user name and
 * password, plus the user and unit objects kept as Gson JSON. Instances hold no state of their
 * own, so any instance sees what another one has committed.
 */
package com.elnoren.mobile.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.common.GsonHolder;

/**
 * 当前登录的账号、用户和单位，保存在 SharedPreferences "account" 中
 */
public class AccountManager {
    private final SharedPreferences preferences;

    private AccountManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /**
     * Every instance reads the same preferences, so callers always see the latest saved account.
     */
    public static AccountManager getInstance(Context context) {
        return new AccountManager(context);
    }

    public UserInfo getUserInfo() {
        // Gson returns null for a null string, so this is null until saveLoginInfo has run, and
        // again after clear.
        return GsonHolder.getInstance().fromJson(preferences.getString("user", null), UserInfo.class);
    }

    public UnitInfo getUnitInfo() {
        return GsonHolder.getInstance().fromJson(preferences.getString("unit", null), UnitInfo.class);
    }

    public String getUname() {
        return preferences.getString("uname", null);
    }

    public String getPassword() {
        return preferences.getString("pwd", null);
    }

    public void saveAccount(String uname, String pwd) {
        // commit writes synchronously, so the values are on disk when the method returns.
        preferences.edit().putString("uname", uname).putString("pwd", pwd).commit();
    }

    public void saveLoginInfo(UserInfo userInfo, UnitInfo unitInfo) {
        preferences.edit()
                .putString("user", GsonHolder.getInstance().toJson(userInfo))
                .putString("unit", GsonHolder.getInstance().toJson(unitInfo))
                .commit();
    }

    public void clear() {
        // Removes every key, credentials included, so autoLogin then fails at once.
        preferences.edit().clear().commit();
    }
}
