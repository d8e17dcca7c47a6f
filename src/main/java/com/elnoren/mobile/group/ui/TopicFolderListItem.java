/*
 * A list row that slides its front child left to reveal the back child behind it, driven by a
 * ViewDragHelper. onFinishInflate takes child 0 as the back view and child 1 as the front.
 * onSizeChanged records the back width and the row size, and layoutContent positions both views
 * from those values. onInterceptTouchEvent hands horizontal gestures to the drag helper, and
 * computeScroll keeps settle animations running. updateStatus derives Close, Open or Swiping from
 * the front view's left edge and reports transitions to the SwipeListener.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 圈子主题文件夹列表项
 */

public class TopicFolderListItem extends FrameLayout {
    private static final String TAG = "TopicFolderListItem";
    /**
     * Swipe status enum
     */
    public enum Status {
        Close, Open, Swiping
    }

    /**
     * Swipe listener
     */
    public interface SwipeListener {
        void onClose(TopicFolderListItem layout);

        void onOpen(TopicFolderListItem layout);

        void onStartOpen(TopicFolderListItem layout);

        void onStartClose(TopicFolderListItem layout);
    }


    private Status status = Status.Close;
    View frontView;
    View backView;

    private int contentHeight;
    /**
     * Width of the back view, which is also how far the front view moves to open: open means the
     * front's left edge equals minus this value.
     */
    int backWidth;
    int contentWidth;
    private float swipeOffset;

    //根据滑动事件取前端view坐标
    ViewDragHelper.Callback dragCallback = new TopicFolderDragCallback(this);

    //滑动辅助类
    private ViewDragHelper dragHelper = ViewDragHelper.create(this, dragCallback);

    private SwipeListener swipeListener;

    boolean canSlide = true;

    public TopicFolderListItem(Context context) {
        this(context, null);
    }

    public TopicFolderListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicFolderListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int downX, downY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Absolute coordinates of the press are kept so later moves can be measured against
            // them.
            downX = Math.abs((int) event.getX());
            downY = Math.abs((int) event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dex = Math.abs(Math.abs(event.getX()) - downX);
            float dey = Math.abs(Math.abs(event.getY()) - downY);
            Log.w(TAG, "onInterceptTouchEvent: "+dex+"dex"+dey+"dex");
            // Moves at least as vertical as horizontal are left to the parent, e.g. dx 10 with dy
            // 30, or an equal 20 and 20. A move of dx 30 with dy 10 is claimed, and the parent is
            // told not to intercept the rest of the gesture.
            if (dex <= dey) {
                return false;
            }
            //拦截该事件，交给自己
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // For DOWN events and horizontal MOVE events, the drag helper decides whether to take over
        // the gesture.
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        dragHelper.processTouchEvent(e);
        // Always consuming the event keeps the later events of the gesture coming to this view and
        // its drag helper.
        return true;
    }

    /**
     * 判断并更新item滑动状态
     */
    protected void updateStatus() {
        Status lastStatus = status;
        status = getCurrentStatus();

        // Callbacks fire only when the status changes. Reaching Open or Close reports that state;
        // entering Swiping reports onStartOpen when coming from Close and onStartClose when coming
        // from Open.
        if (lastStatus != status && swipeListener != null) {
            if (status == Status.Open)
                swipeListener.onOpen(this);
            else if (status == Status.Close)
                swipeListener.onClose(this);
            else if (status == Status.Swiping) {
                if (lastStatus == Status.Close)
                    swipeListener.onStartOpen(this);
                else if (lastStatus == Status.Open)
                    swipeListener.onStartClose(this);
            }
        }
    }

    /**
     * 根据前布局位置计算item滑动状态
     *
     * @return Status
     */
    private Status getCurrentStatus() {
        int left = frontView.getLeft();

        // Only the two exact end positions count as closed or open. Any left edge in between, such
        // as -50 with a 200-wide back view, is Swiping.
        if (left == 0)
            return Status.Close;
        else if (left == -backWidth)
            return Status.Open;

        return Status.Swiping;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // continueSettling advances a slide begun by smoothSlideViewTo; while it reports more to
        // do, another frame is requested so the animation keeps running.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
            this.postInvalidate();
        }
    }

    /**
     * 关闭item动画
     */
    protected void close() {
        close(true);
    }

    /**
     * 关闭item
     *
     * @param shouldAnimate 是否带动画
     */
    public void close(boolean shouldAnimate) {
        // Animated closing slides the front view to left 0 through the drag helper; without
        // animation, both views are laid out at once in the closed position.
        if (shouldAnimate) {

            if (dragHelper.smoothSlideViewTo(frontView, 0, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else
            layoutContent(false);
    }

    /**
     * 打开Item，带动画
     */
    protected void open() {
        open(true);
    }

    /**
     * 打开item
     *
     * @param shouldAnimate 是否带动画
     */
    public void open(boolean shouldAnimate) {
        int finalDelta = -backWidth;
        if (shouldAnimate) {
            if (dragHelper.smoothSlideViewTo(frontView, finalDelta, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else
            layoutContent(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass puts both views back in the closed position, overriding FrameLayout's
        // default placement.
        layoutContent(false);
    }

    /**
     * 更新头布局和后布局
     *
     * @param open 是否按打开状态布局
     */
    private void layoutContent(boolean open) {
        Rect rect = computeFrontViewRect(open);

        frontView.layout(rect.left, rect.top, rect.right, rect.bottom);

        Rect backRect = computeBackViewRect(rect);
        backView.layout(backRect.left, backRect.top, backRect.right, backRect.bottom);

        // Keeps the front view drawn above the back view.
        bringChildToFront(frontView);
    }

    /**
     * 获取后布局的Rect
     *
     * @param frontRect 前布局的Rect
     * @return 后布局Rect
     */
    private Rect computeBackViewRect(Rect frontRect) {
        // The back view sits flush against the front's right edge. With a 1080-wide row and a
        // 200-wide back view, closed gives front 0 to 1080 and back 1080 to 1280, outside the row.
        // Open gives front -200 to 880 and back 880 to 1080.
        int left = frontRect.right;
        return new Rect(left, 0, left + backWidth, 0 + contentHeight);
    }

    /***
     * 获取指定状态前布局Rext
     * @param open 是否打开
     * @return 前布局Rext
     */
    private Rect computeFrontViewRect(boolean open) {
        int left = 0;
        if (open)
            left = -backWidth;
        else
            left = 0;
        return new Rect(left, 0, left + contentWidth, 0 + contentHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Size changes are reported inside layout before onLayout runs, so these values are set by
        // the time layoutContent uses them.
        backWidth = backView.getMeasuredWidth();
        contentWidth = getMeasuredWidth();
        contentHeight = getMeasuredHeight();

    }

    /**
     * 设置Item是否可以滑动
     *
     * @param canSlide true 可以滑动
     */
    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    /**
     * 设置滑动监听器
     *
     * @param swipeListener     滑动监听器
     */
    public void setOnSwipeListener(SwipeListener swipeListener) {
        this.swipeListener= swipeListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //加载布局之后执行该方法:具体的见TopicFolderListItem布局
        backView = getChildAt(0);
        frontView = getChildAt(1);
    }
}
