/*
 * Adds users to the detail activity's group in the background, then reloads the group from the
 * server, caches it and redraws the member list. It reads and writes the activity's
 * package-private fields directly, showing the loading view before the work and hiding it
 * afterward.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.elnoren.mobile.chat.manager.GroupCacheManager;
import com.fanzhou.util.ToastUtil;

import java.util.Arrays;

class AddGroupMemberTask extends AsyncTask {
    private final ConversationGroupDetailActivity activity;

    AddGroupMemberTask(ConversationGroupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.loadingText.setText("请稍后...");
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            // The raw AsyncTask passes Object[]. Copying into String[] throws ArrayStoreException
            // if any argument is not a String.
            EMGroupManager.getInstance().addUsersToGroup(activity.groupId, Arrays.copyOf(params, params.length, String[].class));
            // The group is refetched rather than patched, so its member list matches the server
            // after the add.
            activity.group = EMGroupManager.getInstance().getGroupFromServer(activity.groupId);
            GroupCacheManager.updateGroup(activity.group);
            return true;
        } catch (EaseMobException e) {
            e.printStackTrace();
            // Only EaseMobException becomes false; other exceptions are not caught here.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        activity.loadingView.setVisibility(View.GONE);
        // On success, remove mode is switched off and RESULT_OK is set for the activity that
        // started this one.
        if ((Boolean) result) {
            activity.refreshGroupView(false);
            activity.setResult(Activity.RESULT_OK);
        } else {
            ToastUtil.showToast(activity, "操作失败！");
        }
    }
}
