/*
 * Reacts to the avatar image load for the viewer activity. It shows a loading view when loading
 * starts, puts the loaded bitmap into the photo view and saves it keyed by its URL on success, and
 * on failure shows the error and turns the photo view into a tap-to-retry target. Every callback
 * writes straight into the activity's fields, so photoView and loadingView must be set before
 * loading begins.
 */
package com.elnoren.mobile.group.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.fanzhou.image.loader.LoadingException;
import com.fanzhou.image.loader.SimpleLoadingListener;
import com.fanzhou.util.ImageUtil;
import com.fanzhou.util.ToastUtil;

class AvatarLoadListener extends SimpleLoadingListener {
	final UserAvatarViewerActivity activity;
	final String imageUrl;

	AvatarLoadListener(UserAvatarViewerActivity activity, String url) {
		this.activity = activity;
		imageUrl = url;
	}

	@Override
	public void onStarted(String imgUri, View view) {
		// Clears any retry listener left from an earlier failed attempt, so taps during this load
		// do not start another one.
		activity.photoView.setOnClickListener(null);
		activity.photoView.setBackgroundColor(activity.getResources().getColor(
				android.R.color.transparent));
		activity.loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onComplete(String imageUri, View view, Bitmap loadedImage) {
		// Skips all UI work once the activity is finishing, because the load can end after the
		// page was closed.
		if (!activity.isFinishing()) {
			activity.loadingView.setVisibility(View.GONE);
			// A null or recycled bitmap cannot be shown, so in that case only the loading view is
			// hidden.
			if (null != loadedImage && !loadedImage.isRecycled()) {
				activity.avatarBitmap = loadedImage;
				if (null != activity.photoView) {
					activity.photoView.setImageBitmap(activity.avatarBitmap);
					activity.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					activity.onAvatarLoaded(loadedImage);
				}
				ImageUtil.saveBitmap(loadedImage, imageUrl);
			}
		}
	}

	@Override
	public void onFailed(String imageUri, View view,
			LoadingException failReason) {
		if (!activity.isFinishing()) {
			ToastUtil.showToast(activity, failReason.getErrorMessage());
			activity.loadingView.setVisibility(View.GONE);
			activity.photoView.setBackgroundResource(R.drawable.ic_default_image_load_failed);
			// Tapping the failure image asks the activity to load again through
			// RetryClickListener.
			activity.photoView.setOnClickListener(new RetryClickListener(this));
		}
	}
}
