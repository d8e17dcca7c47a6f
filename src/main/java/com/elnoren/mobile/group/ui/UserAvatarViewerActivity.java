/*
 * Full-screen viewer for the one avatar named by the "url" extra. onCreate wires a double-tap
 * listener and starts the image load. The load listener holds this activity and calls back, so the
 * long-press handler is attached only after a bitmap exists. A long press opens a popup whose
 * save, cancel and background taps are each handled by a separate listener class.
 */
package com.elnoren.mobile.group.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.R;
import com.fanzhou.image.loader.ImageLoader;

import uk.co.senab.photoview.PhotoView;

/**
 * 查看用户头像：单击关闭，双击缩放，长按保存到相册
 */
public class UserAvatarViewerActivity extends BaseActivity {
    PhotoView photoView;
    View loadingView;
    Bitmap avatarBitmap;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_avatar_viewer);
        url = getIntent().getStringExtra("url");
        photoView = (PhotoView) findViewById(R.id.pvAvatar);
        loadingView = findViewById(R.id.pbWait);
        photoView.setOnDoubleTapListener(new AvatarDoubleTapListener(this));
        loadAvatar();
    }

    void loadAvatar() {
        ImageLoader.getInstance().loadImage(url, new AvatarLoadListener(this, url));
    }

    // 图片加载完成后才允许长按保存
    void onAvatarLoaded(Bitmap bitmap) {
        photoView.setOnLongClickListener(new AvatarLongClickListener(this, bitmap));
    }

    void showSavePopup(Bitmap bitmap) {
        View view = getLayoutInflater().inflate(R.layout.popup_save_avatar, null);
        // The popup fills the screen and is focusable, so taps outside its buttons land on the
        // root view and its dismiss listener.
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        view.findViewById(R.id.btnSave).setOnClickListener(
                new SaveAvatarClickListener(this, popupWindow, bitmap));
        view.findViewById(R.id.btnCancel).setOnClickListener(
                new PopupCloseClickListener(this, popupWindow));
        // 点击空白处关闭
        view.setOnClickListener(new PopupDismissClickListener(this, popupWindow));
        // photoView is used only to find the window; Gravity.BOTTOM places the popup at the bottom
        // of that window.
        popupWindow.showAtLocation(photoView, Gravity.BOTTOM, 0, 0);
    }
}
