/*
 * Leaves a chat group, or leaves and deletes it, in the background while the group detail activity
 * shows its loading view. onPreExecute shows the overlay on the main thread. doInBackground calls
 * the group manager and turns an EaseMobException into false. onPostExecute hides the overlay,
 * then either finishes the activity with result code 2 or shows a failure toast.
 */
package com.elnoren.mobile.chat.ui;

import android.os.AsyncTask;
import android.view.View;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.fanzhou.util.ToastUtil;

class ExitGroupTask extends AsyncTask {
    private final ConversationGroupDetailActivity activity;
    private final boolean deleteGroup;
    private final EMGroup group;

    ExitGroupTask(ConversationGroupDetailActivity activity, boolean deleteGroup, EMGroup group) {
        this.activity = activity;
        this.deleteGroup = deleteGroup;
        this.group = group;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return exitOrDeleteGroup();
    }

    @Override
    protected void onPostExecute(Object result) {
        handleExitResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.activity.loadingView.setVisibility(View.VISIBLE);
        this.activity.loadingText.setText("请稍后...");
    }

    protected Boolean exitOrDeleteGroup() {
        try {
            // deleteGroup chooses exitAndDeleteGroup over exitFromGroup. Both use the id of the
            // group given to the constructor.
            if (deleteGroup) { // 删除并退出
                EMGroupManager.getInstance().exitAndDeleteGroup(this.group.getGroupId());
            } else { // 只是退出
                EMGroupManager.getInstance().exitFromGroup(this.group.getGroupId());
            }
            return true;
        } catch (EaseMobException e) {
            e.printStackTrace();
            return false;
        }
    }

    protected void handleExitResult(Boolean result) {
        super.onPostExecute(result);
        this.activity.loadingView.setVisibility(View.GONE);
        if (result) {
            this.activity.setResult(2);
            this.activity.finish();
        } else {
            ToastUtil.showToast(activity, "操作失败！");
        }

    }

}
