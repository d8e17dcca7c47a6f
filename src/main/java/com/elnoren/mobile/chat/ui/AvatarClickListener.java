/*
 * Forwards a click on a row's avatar area to the adapter's action listener as onAvatarClick. bind
 * attaches it only to type 1 rows, and only while a listener is present at bind time.
 */
package com.elnoren.mobile.chat.ui;

import android.view.View;

import com.elnoren.mobile.chat.ConversationInfo;

class AvatarClickListener implements View.OnClickListener {
    private final ConversationAdapter.ConversationViewHolder holder;
    private final ConversationInfo info;

    AvatarClickListener(ConversationAdapter.ConversationViewHolder holder, ConversationInfo info) {
        this.holder = holder;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        holder.getAdapter().listener.onAvatarClick(info);
    }
}
