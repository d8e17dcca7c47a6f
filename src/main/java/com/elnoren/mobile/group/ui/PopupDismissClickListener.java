/*
 * Dismisses the popup window on click, guarded so that a null popup or one that is no longer
 * showing is left alone.
 */
package com.elnoren.mobile.group.ui;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 关闭点击监听器
 */
class PopupDismissClickListener implements View.OnClickListener {
	final UserAvatarViewerActivity activity;
	final PopupWindow popupWindow;

	PopupDismissClickListener(UserAvatarViewerActivity activity,
			PopupWindow popupWindow) {
		this.activity = activity;
		this.popupWindow = popupWindow;
	}

	@Override
	public void onClick(View v) {
		// The guard makes repeated clicks harmless, because after the first dismiss isShowing is
		// false and nothing more happens.
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
