/*
 * Fetches the invite unit list in the background, then on the UI thread stores the first active
 * unit in the inviteUnit preferences and reports login success through the service's callback.
 * doInBackground takes the URL as the first execute argument. fetchUnits turns a blank response or
 * any exception into an error result from service.createErrorResult. A failed result makes
 * handleUnitResult call service.loadInviteUnit again while service.retryCount stays below 3; the
 * retryCount and loading values it changes belong to AccountService.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.InviteUnit;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.common.GsonHolder;
import com.fanzhou.to.TDataList;
import com.fanzhou.to.TList;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.StringUtil;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class InviteUnitTask extends AsyncTask {
    final AccountService service;
    final UserInfo user;
    final UnitInfo unit;

    InviteUnitTask(AccountService service, UserInfo user, UnitInfo unit) {
        this.service = service;
        this.user = user;
        this.unit = unit;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchUnits((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object unitDataList) {
        handleUnitResult((TDataList<InviteUnit>) unitDataList);
    }

    protected TDataList<InviteUnit> fetchUnits(String... params) {
        TDataList<InviteUnit> unitList;
        try {
            String url = params[0];
            String json = NetworkUtils.getContent(url);
            if (StringUtil.isBlank(json)) {
                unitList = service.createErrorResult(
                        service.context,
                        null,
                        service.context.getString(R.string.exception_data_get_error));

            } else {
                ParameterizedType dataListType = AccountService.getParameterizedType(TDataList.class, InviteUnit.class);
                unitList = GsonHolder.getInstance().fromJson(json, dataListType);
                // A missing data object or list is replaced by an empty one, so handleUnitResult
                // can call getList().size() without a null check.
                if (unitList.getData() == null) {
                    unitList.setData(new TList());
                }
                if (unitList.getData().getList() == null) {
                    unitList.getData().setList(new ArrayList<>());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            unitList = service.createErrorResult(service.context, e, null);
        }
        return unitList;
    }

    protected void handleUnitResult(TDataList<InviteUnit> unitList) {
        service.loading = false;
        JSONObject unitJsonObject = new JSONObject();
        SharedPreferences preferences = service.context.getSharedPreferences("inviteUnit", Context.MODE_PRIVATE);
        try {
            if (unitList.getResult() == 1) {
                service.retryCount = 0;
                List<InviteUnit> units = unitList.getData().getList();
                // size counts every unit, active or not. Only the first unit with isActive 1 fills
                // displayname, dwcode and weburl; when none is active, only size is stored.
                int size = units.size();
                unitJsonObject.put("size", size);
                for (InviteUnit unit : units) {
                    if (unit.getIsActive() == 1) {
                        unitJsonObject.put("displayname", unit.getDisplayname());
                        unitJsonObject.put("dwcode", unit.getDwcode());
                        unitJsonObject.put("weburl", unit.getWeburl());
                        break;
                    }
                }
                //将单位json存储
                preferences.edit().putString("json", unitJsonObject.toString()).commit();
            } else {
                // Example: the first two failures set retryCount to 1 and 2 and each trigger a
                // reload. The third failure sets it to 3, so there is no reload and success is
                // reported below without storing json.
                service.retryCount++;
                if (service.retryCount < 3) {
                    service.loadInviteUnit(user, unit);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached on success, once retries run out, or after a JSONException, so the caller's
        // login still completes in those cases.
        service.callback.onLoginSuccess(unit, user);
    }
}
