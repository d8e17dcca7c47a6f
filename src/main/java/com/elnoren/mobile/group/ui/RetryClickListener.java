/*
 * Restarts the avatar load by reaching the viewer activity through the failed load listener it was
 * created with.
 */
package com.elnoren.mobile.group.ui;

import android.view.View;

/**
 * 重试监听器
 */
class RetryClickListener implements View.OnClickListener {
	final AvatarLoadListener loader;

	RetryClickListener(AvatarLoadListener loader) {
		this.loader = loader;
	}

	@Override
	public void onClick(View v) {
		loader.activity.loadAvatar();
	}
}
