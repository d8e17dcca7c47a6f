/*
 * Downloads and decodes images for SimpleLoadingListener callbacks. Each loadImage call reports
 * its start, fetches on its own new thread, and posts the outcome to the main thread through a
 * Handler. Any download or decode failure becomes null, which is reported as onFailed with a
 * LoadingException. Nothing is cached, and the view argument passed to the callbacks is always
 * null.
 */
package com.fanzhou.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whatever thread called
     * loadImage.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * onStarted runs on the caller's thread; the image is downloaded and decoded on a background
     * thread, and onComplete or onFailed runs on the main thread.
     */
    public void loadImage(final String url, final SimpleLoadingListener listener) {
        listener.onStarted(url, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap stands for every failure, whether from the network or from
                        // decoding.
                        if (bitmap != null) {
                            listener.onComplete(url, null, bitmap);
                        } else {
                            listener.onFailed(url, null, new LoadingException("图片加载失败"));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null on any exception, and also when decodeStream cannot read the bytes as an image.
     * The connection is closed in finally on both paths.
     */
    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // An error status throws here.
            return BitmapFactory.decodeStream(conn.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
