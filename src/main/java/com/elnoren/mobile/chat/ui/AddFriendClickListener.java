/*
 * Forwards a click on a row's add-friend tag to the adapter's action listener as onAddFriend,
 * passing the conversation captured at bind time. The click does nothing when no listener is set.
 */
package com.elnoren.mobile.chat.ui;

import android.view.View;

import com.elnoren.mobile.chat.ConversationInfo;

class AddFriendClickListener implements View.OnClickListener {
    private final ConversationAdapter.ConversationViewHolder holder;
    private final ConversationInfo info;

    AddFriendClickListener(ConversationAdapter.ConversationViewHolder holder, ConversationInfo info) {
        this.holder = holder;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        if (holder.getAdapter().listener != null) {
            holder.getAdapter().listener.onAddFriend(info);
        }
    }
}
