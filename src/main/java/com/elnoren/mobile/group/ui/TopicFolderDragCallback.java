/*
 * Drives a swipe-to-reveal list item. ViewDragHelper lets only the front view be dragged, and only
 * leftward up to the back view's width; the back view moves by the same amount, and on release the
 * item snaps open or closed.
 */
package com.elnoren.mobile.group.ui;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;

/**
 * 拖动前布局，后布局跟随移动
 */
class TopicFolderDragCallback extends ViewDragHelper.Callback {
    final TopicFolderListItem item;

    TopicFolderDragCallback(TopicFolderListItem item) {
        this.item = item;
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        return child == item.frontView && item.canSlide;
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        // 只能向左拉出后布局的宽度
        return Math.max(-item.backWidth, Math.min(left, 0));
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        item.backView.offsetLeftAndRight(dx);
        item.updateStatus();
        item.invalidate();
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        // 向左过半或向左甩动则打开，否则关闭
        if (xvel < 0 || item.frontView.getLeft() < -item.backWidth / 2) {
            item.open();
        } else {
            item.close();
        }
    }

    @Override
    public int getViewHorizontalDragRange(View child) {
        return item.backWidth;
    }
}
