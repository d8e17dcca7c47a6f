/*
 * Dismisses the popup window passed in when clicked, calling dismiss without first checking
 * whether that popup is non-null or currently showing.
 */
package com.elnoren.mobile.group.ui;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 关闭点击监听器
 */
class PopupCloseClickListener implements View.OnClickListener {
	final UserAvatarViewerActivity activity;
	final PopupWindow popupWindow;

	PopupCloseClickListener(UserAvatarViewerActivity activity,
			PopupWindow popupWindow) {
		this.activity = activity;
		this.popupWindow = popupWindow;
	}

	@Override
	public void onClick(View v) {
		popupWindow.dismiss();
	}
}
