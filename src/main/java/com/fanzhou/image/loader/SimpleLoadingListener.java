package com.fanzhou.image.loader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Image loading callbacks that do nothing; subclasses override the ones they need.
 */
public class SimpleLoadingListener {

    public void onStarted(String imageUri, View view) {
    }

    public void onComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    public void onFailed(String imageUri, View view, LoadingException failReason) {
    }
}
