/*
 * ImageView for a conversation avatar that shows a default drawable at once and replaces it with
 * ImageLoader's bitmap when loading completes.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.fanzhou.image.loader.ImageLoader;
import com.fanzhou.image.loader.SimpleLoadingListener;

import java.util.List;

/**
 * 会话头像，网络图片加载完成前显示默认头像
 */
public class ConversationAvatar extends ImageView {
    // 1 个人/群聊，11 文件夹
    private int avatarType = 1;

    public ConversationAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatarType(int avatarType) {
        this.avatarType = avatarType;
    }

    public void setImage(String url) {
        // Set first, so a previous image is not shown while the new one loads. If loading never
        // completes, the default stays.
        setImageResource(R.drawable.ic_default_group_avatar);
        ImageLoader.getInstance().loadImage(url, new SimpleLoadingListener() {
            @Override
            public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                setImageBitmap(loadedImage);
            }
        });
    }

    // 多张图片时显示第一张
    public void setImage(List<String> urls) {
        // An empty list does nothing and keeps whatever image is shown.
        if (!urls.isEmpty()) {
            setImage(urls.get(0));
        }
    }
}
