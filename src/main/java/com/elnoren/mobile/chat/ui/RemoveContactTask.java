/*
 * Removes one contact from the activity's group in the background, taking the member id as the
 * first execute argument. The background step removes the user, reloads the group from the server
 * into the activity and updates the group cache. Any EaseMobException becomes false. On success
 * the main thread drops the first member with the same uid from the activity's members, redraws
 * the group view and sets RESULT_OK. On failure it shows a toast.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.GroupCacheManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.fanzhou.util.ToastUtil;

import java.util.Iterator;

class RemoveContactTask extends AsyncTask {
        private final ConversationGroupDetailActivity activity;
        private final ContactPersonInfo contact;

        RemoveContactTask(ConversationGroupDetailActivity activity, ContactPersonInfo contact) {
            this.activity = activity;
            this.contact = contact;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The id to remove comes from params. The stored contact is used only to find the list
            // entry afterwards.
            return removeContactFromGroup((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleRemoveContactResult((Boolean) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.activity.loadingText.setText(R.string.group_member_del);
            this.activity.loadingView.setVisibility(View.VISIBLE);
        }

        protected Boolean removeContactFromGroup(String... id) {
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

        protected void handleRemoveContactResult(Boolean result) {
            super.onPostExecute(result);
            this.activity.loadingView.setVisibility(View.GONE);
            if (result) {
                Iterator<ContactPersonInfo> it = this.activity.members.iterator();
                while (it.hasNext()) {
                    ContactPersonInfo c = it.next();
                    // The loop must stop right after removing from the list. Calling next again on
                    // this iterator could throw ConcurrentModificationException.
                    if (contact.getUid().equals(c.getUid())) {
                        this.activity.members.remove(c);
                        break;
                    }
                }
                this.activity.refreshGroupView(false);
                this.activity.setResult(Activity.RESULT_OK);
            } else {
                ToastUtil.showToast(activity, "操作失败！");
            }
        }

    }
