/*
 * Handles taps on the avatar viewer's photo view: a confirmed single tap closes the activity, and
 * a double tap toggles the photo zoom between 1x and 2x.
 */
package com.elnoren.mobile.group.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 单击关闭页面，双击在 1 倍与 2 倍之间切换缩放
 */
class AvatarDoubleTapListener implements GestureDetector.OnDoubleTapListener {
	final UserAvatarViewerActivity activity;

	AvatarDoubleTapListener(UserAvatarViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		activity.finish();
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Any scale below 2, such as 1.5 after a pinch, jumps to 2, while a scale of 2 or more
		// returns to 1.
		if (activity.photoView.getScale() < 2.0f) {
			activity.photoView.setScale(2.0f);
		} else {
			activity.photoView.setScale(1.0f);
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
}
