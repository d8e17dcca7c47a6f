/*
 * Stores bitmaps in two ways. saveBitmap writes a PNG into a folder on external storage, naming
 * the file from the URL's hash, so saving the same URL again overwrites the same file. saveToAlbum
 * puts the image into the system gallery and reports the outcome in a toast.
 */
package com.fanzhou.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil {

    /**
     * Saves a PNG named after the url's hash on external storage; null when not written.
     */
    public static File saveBitmap(Bitmap bitmap, String url) {
        File dir = new File(Environment.getExternalStorageDirectory(), "elnoren/images");
        File file = new File(dir, Integer.toHexString(url.hashCode()) + ".png");
        try {
            // The mkdirs result is not checked; if the folder is missing, opening the stream
            // throws and null is returned.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveToAlbum(Context context, Bitmap bitmap) {
        String uri = null;
        try {
            // insertImage gives null when it fails, and a thrown exception also leaves uri null,
            // so both show the failure toast.
            uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                    "IMG_" + System.currentTimeMillis(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastUtil.showToast(context, uri != null ? "已保存到相册" : "保存失败");
    }
}
