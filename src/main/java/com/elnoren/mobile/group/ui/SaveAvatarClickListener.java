/*
 * Handles the save action in the avatar popup. It closes the popup first, then asks the image
 * utility to save the bitmap captured at construction into the album on behalf of the viewer
 * activity.
 */
package com.elnoren.mobile.group.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupWindow;

import com.fanzhou.util.ImageUtil;

class SaveAvatarClickListener implements View.OnClickListener {
	final UserAvatarViewerActivity activity;
	final PopupWindow popupWindow;
	final Bitmap bitmap;

	SaveAvatarClickListener(UserAvatarViewerActivity activity,
			PopupWindow popupWindow, Bitmap bitmap) {
		this.activity = activity;
		this.popupWindow = popupWindow;
		this.bitmap = bitmap;
	}

	@Override
	public void onClick(View v) {
		popupWindow.dismiss();
		ImageUtil.saveToAlbum(activity, bitmap);
	}
}
