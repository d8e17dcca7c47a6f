/*
 * Removes a member from the activity's group off the main thread, taking the member id as the
 * first execute argument. The background step removes the user, reloads the group from the server
 * into the activity and updates the group cache, turning an EaseMobException into false. Back on
 * the main thread it hides the loading view and redraws the group view, or shows a failure toast.
 * Unlike RemoveContactTask, it leaves the members list and the activity result unchanged.
 */
package com.elnoren.mobile.chat.ui;

import android.os.AsyncTask;
import android.view.View;

import com.elnoren.mobile.chat.manager.GroupCacheManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.fanzhou.util.ToastUtil;

class RemoveGroupMemberTask extends AsyncTask {
    private final ConversationGroupDetailActivity activity;

    RemoveGroupMemberTask(ConversationGroupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return removeMemberFromGroup((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleRemoveResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.activity.loadingView.setVisibility(View.VISIBLE);
        this.activity.loadingText.setText("请稍后...");
    }

    protected Boolean removeMemberFromGroup(String... id) {
        try {
            EMGroupManager.getInstance().removeUserFromGroup(this.activity.groupId, id[0]);
            this.activity.group = EMGroupManager.getInstance().getGroupFromServer(this.activity.groupId);
            GroupCacheManager.updateGroup(this.activity.group);
            return true;
        } catch (EaseMobException e) {
            e.printStackTrace();
            return false;
        }
    }

    protected void handleRemoveResult(Boolean result) {
        super.onPostExecute(result);
        this.activity.loadingView.setVisibility(View.GONE);
        if (result) {
            this.activity.refreshGroupView(false);
        } else {
            ToastUtil.showToast(activity, "操作失败！");
        }
    }

}
