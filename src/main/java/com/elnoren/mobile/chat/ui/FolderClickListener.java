/*
 * Forwards a click on a row's folder label to the adapter's action listener as onFolderClick,
 * passing the folder taken from the conversation's tag object. The click is ignored when no
 * listener is set.
 */
package com.elnoren.mobile.chat.ui;

import android.view.View;

import com.elnoren.mobile.chat.bean.ConversationFolder;

class FolderClickListener implements View.OnClickListener {
    private final ConversationAdapter.ConversationViewHolder holder;
    private final ConversationFolder folder;

    FolderClickListener(ConversationAdapter.ConversationViewHolder holder, ConversationFolder folder) {
        this.holder = holder;
        this.folder = folder;
    }

    @Override
    public void onClick(View v) {
        if (holder.getAdapter().listener != null) {
            holder.getAdapter().listener.onFolderClick(folder);
        }
    }
}
