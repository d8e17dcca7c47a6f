/*
 * Drives UserAvatarViewerActivity under Robolectric, loading an image by URL from a stub ApiServer
 * started before each test. open builds the activity only to onCreate so the visible loading view
 * can be asserted. It then runs the remaining lifecycle and awaits the load. Gestures are raw
 * touch events on the photo view, with the main looper idled between them so tap timing is
 * controlled. This lets two quick taps register as a double tap, a held touch open the popup and a
 * single tap close the screen.
 */
package com.elnoren.mobile.group.ui;

import static com.elnoren.mobile.Background.waitFor;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.elnoren.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserAvatarViewerActivityTest {
    private ApiServer server;
    private UserAvatarViewerActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("elnoren.api", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Stopping after create lets the test see the loading view before start and resume kick off
     * the download.
     */
    private void open(String name) throws Exception {
        ActivityController<UserAvatarViewerActivity> controller = Robolectric.buildActivity(
                UserAvatarViewerActivity.class,
                new Intent().putExtra("url", server.url() + "/img/" + name + ".png")).create();
        activity = controller.get();
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        controller.start().postCreate(null).resume().visible();
        await();
    }

    /**
     * Polls until loading is not VISIBLE, then insists on GONE rather than INVISIBLE.
     */
    private void await() throws Exception {
        waitFor(() -> activity.loadingView.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, activity.loadingView.getVisibility());
    }

    // Touches the photo, then lets ms pass
    private void touch(int action, long ms) {
        long now = SystemClock.uptimeMillis();
        activity.photoView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, 50, 0));
        idleMainLooper(ms, MILLISECONDS);
    }

    /**
     * The ms passed after the up event decides how the next tap is read: 100 ms keeps the two taps
     * within the double-tap window, and 500 ms lets the window expire.
     */
    private void tap(long ms) {
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_UP, ms);
    }

    /**
     * Holding the touch for 1000 ms counts as a long press and opens the popup. id 0 clicks the
     * popup's content view itself; any other id clicks that child. Either way the popup must
     * close.
     */
    private View popup(int id) {
        touch(MotionEvent.ACTION_DOWN, 1000);
        touch(MotionEvent.ACTION_UP, 0);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View view = popup.getContentView();
        (id == 0 ? view : view.findViewById(id)).performClick();
        assertFalse(popup.isShowing());
        return view;
    }

    @Test
    public void loadsZoomsSavesAndClosesOnTap() throws Exception {
        open("avatar");
        assertSame(activity.avatarBitmap, ((BitmapDrawable) activity.photoView.getDrawable()).getBitmap());
        assertEquals(ImageView.ScaleType.FIT_CENTER, activity.photoView.getScaleType());

        tap(100);
        tap(500);
        // A double tap zooms to 2x, and a second double tap returns to 1x.
        assertEquals(2f, activity.photoView.getScale(), 0.01f);
        tap(100);
        tap(500);
        assertEquals(1f, activity.photoView.getScale(), 0.01f);

        popup(R.id.btnCancel);
        popup(0);
        popup(R.id.btnSave);
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After the window expires, a lone tap closes the viewer.
        tap(500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failureShowsPlaceholderAndTapRetries() throws Exception {
        // The stub has no such image, so loading fails with a toast and the failure placeholder as
        // background.
        open("missing-avatar");
        assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_default_image_load_failed,
                shadowOf(activity.photoView.getBackground()).getCreatedFromResId());

        // Tapping after a failure retries the load instead of closing. The retry fails again,
        // making a second toast.
        tap(0);
        await();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }
}
