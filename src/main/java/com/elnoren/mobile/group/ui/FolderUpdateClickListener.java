/*
 * Forwards a tap on a folder row's update button to the list view's registered listener. It passes
 * the folder bound at construction and the owner's currentItem field as read at click time.
 */
package com.elnoren.mobile.group.ui;

import android.view.View;

import com.elnoren.mobile.group.bean.TopicResFolder;

class FolderUpdateClickListener implements View.OnClickListener {
	final TopicFolderListView owner;
	final TopicResFolder folder;

	FolderUpdateClickListener(TopicFolderListView owner, TopicResFolder folder) {
		this.owner = owner;
		this.folder = folder;
	}

	public void onClick(View v) {
		owner.listener.onFolderUpdate(folder, owner.currentItem);
	}
}
