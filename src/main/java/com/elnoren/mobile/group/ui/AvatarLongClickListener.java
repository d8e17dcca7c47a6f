/*
 * Opens the avatar save popup on a long press, but only when the bitmap captured at construction
 * is non-null and not recycled.
 */
package com.elnoren.mobile.group.ui;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 长按监听器
 */
class AvatarLongClickListener implements View.OnLongClickListener {
	final UserAvatarViewerActivity activity;
	final Bitmap bitmap;

	AvatarLongClickListener(UserAvatarViewerActivity activity, Bitmap bitmap) {
		this.activity = activity;
		this.bitmap = bitmap;
	}

	@Override
	public boolean onLongClick(View v) {
		boolean result = false;
		if (null != bitmap && !bitmap.isRecycled()) {
			activity.showSavePopup(bitmap);
			result = true;
		}
		// Returning false reports the long press as not consumed when no popup was shown.
		return result;
	}
}
