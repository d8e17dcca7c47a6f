/*
 * Tests LoginInfoActivity, which shows the saved user and unit and, for a uid the server knows,
 * fetches the profile and pushes a profile fragment. setUp saves 老张 at 测试大学 as the local login, so
 * each test can tell whether the server's name for u1001, 张三, replaced it. The back-stack count is
 * the signal used throughout: it is 1 while the profile editor is shown and 0 after a refresh or
 * save pops it. Results are read from the finishing activity: RESULT_OK with no intent when
 * nothing changed, or with the current name after a refresh.
 */
package com.elnoren.mobile.login.ui;

import static com.elnoren.mobile.Background.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.AccountManager;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stubs.ApiServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LoginInfoActivityTest {
    private ApiServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = ApiServer.start(0);
        System.setProperty("elnoren.api", server.url());
        UserInfo user = new UserInfo();
        user.setId("u1001");
        user.setName("老张");
        UnitInfo unit = new UnitInfo();
        unit.setName("测试大学");
        // This unit is what tvUnit keeps showing, because the stub's profile answer carries no
        // unit.
        AccountManager.getInstance(app).saveLoginInfo(user, unit);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Started as startLoginInfo puts it; a known user's profile fragment is waited for. */
    private LoginInfoActivity start(String uid) throws Exception {
        Intent intent = new Intent(app, LoginInfoActivity.class).putExtra("uid", uid);
        LoginInfoActivity activity = Robolectric.buildActivity(LoginInfoActivity.class, intent).setup().get();
        // Only u1001 exists on the server, so only then is the profile fragment expected; u9999
        // never gets one.
        if (uid.equals("u1001")) {
            waitFor(() -> backStack(activity) == 1);
        }
        return activity;
    }

    private static int backStack(LoginInfoActivity activity) {
        return activity.getSupportFragmentManager().getBackStackEntryCount();
    }

    private static String name(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvName)).getText().toString();
    }

    /**
     * Sends a down/up pair through the window one pixel inside the view's top-left corner, so the
     * event goes through normal hit-testing instead of calling the view directly.
     */
    private static void touch(Activity activity, int id) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = activity.getWindow().getDecorView();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 1, at[1] + 1, 0));
        }
        // Android runs the click for ACTION_UP as a posted message, so the looper has to be idled
        // for it to fire.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsProfileRefreshesAndReturnsResult() throws Exception {
        LoginInfoActivity activity = start("u1001");
        // the server's profile replaced the saved name and pushed UserProfileFragment
        assertEquals("张三", name(activity));
        assertEquals("测试大学", ((TextView) activity.findViewById(R.id.tvUnit)).getText().toString());
        // so does the editor, which leaves 刷新 and 退出登录 to a real touch
        assertEquals("张三", ((EditText) activity.findViewById(R.id.etName)).getText().toString());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Leaving without a change gives RESULT_OK but no result intent.
        assertNull(shadowOf(activity).getResultIntent());

        LoginInfoActivity refreshed = start("u1001");
        // an unsaved edit stays unsaved
        ((EditText) refreshed.findViewById(R.id.etName)).setText("张三丰");
        touch(refreshed, R.id.btnRefresh);
        // Refresh pops the editor and keeps the server's 张三 in AccountManager, while the typed 张三丰
        // is never sent.
        waitFor(() -> backStack(refreshed) == 0);
        assertEquals(0, backStack(refreshed));
        assertEquals("张三", AccountManager.getInstance(app).getUserInfo().getName());
        refreshed.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(refreshed).getResultCode());
        // After a refresh the result intent carries the current name.
        assertEquals("张三", shadowOf(refreshed).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void refreshFailureToasts() throws Exception {
        // u9999 is unknown, so the stub answers errorCode 3 with 用户不存在, and that message is
        // toasted.
        LoginInfoActivity activity = start("u9999");
        activity.findViewById(R.id.btnRefresh).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        // With the server stopped, the request fails before any answer and gives the generic
        // data-error toast; the saved name stays 老张 because neither refresh succeeded.
        server.stop();
        activity.findViewById(R.id.btnRefresh).performClick();
        waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
        assertEquals("老张", AccountManager.getInstance(app).getUserInfo().getName());
    }

    @Test
    public void profileSavesName() throws Exception {
        LoginInfoActivity activity = start("u1001");
        EditText name = (EditText) activity.findViewById(R.id.etName);
        // Whitespace alone is rejected in the app: the toast is checked right after the click, and
        // the editor stays on the stack.
        name.setText("  ");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backStack(activity));

        name.setText("张三丰");
        activity.findViewById(R.id.btnSave).performClick();
        waitFor(() -> backStack(activity) == 0);
        assertEquals("张三丰", AccountManager.getInstance(app).getUserInfo().getName());
        assertEquals("张三丰", name(activity));
        // the server's profile has it
        assertEquals("张三丰", name(start("u1001")));
    }

    @Test
    public void logoutDialogClearsAccount() throws Exception {
        LoginInfoActivity activity = start("u1001");
        touch(activity, R.id.btnLogout);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(AccountManager.getInstance(app).getUserInfo());
        assertTrue(activity.isFinishing());
    }
}
