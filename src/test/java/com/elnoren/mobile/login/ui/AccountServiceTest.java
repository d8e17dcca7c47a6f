/*
 * Drives the login screens and AccountService against a local ApiServer: each test starts the
 * server on a free port, points the elnoren.api system property at it, and stops it afterwards.
 * Auto-login is exercised by saving an account through AccountManager and building
 * AutoLoginActivity. Each case then reads the result code, result intent, latest toast and next
 * started activity the finished activity leaves. Invite-unit loading is checked through
 * AccountService's retryCount and loading fields. Logout is checked by confirming
 * LoginInfoActivity's dialog and then expecting the account, user info and a cached chat group to
 * be gone.
 */
package com.elnoren.mobile.login.ui;

import static com.elnoren.mobile.Background.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.GroupCacheManager;
import com.elnoren.mobile.login.AccountManager;
import com.elnoren.mobile.login.LoginError;
import com.elnoren.mobile.resource.InviteUnit;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stubs.ApiServer;
import com.fanzhou.to.TDataList;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Auto login, invite units and logout, through AutoLoginActivity, InviteUnitTask and LoginInfoActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {
    private ApiServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = ApiServer.start(0);
        // Set again before every test because autoLoginFailures repoints it at a path the server
        // does not route, and that change must not leak into the next test.
        System.setProperty("elnoren.api", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Saves the account (none when uname is null) and runs AutoLoginActivity until it finishes. */
    private AutoLoginActivity autoLogin(String uname, String pwd) throws Exception {
        AccountManager.getInstance(context).saveAccount(uname, pwd);
        // Cleared so that getTextOfLatestToast reflects only this run; the lisi case relies on it
        // being null when no toast was shown.
        ShadowToast.reset();
        AutoLoginActivity activity = Robolectric.buildActivity(AutoLoginActivity.class).setup().get();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void autoLoginWithSavedAccount() throws Exception {
        AutoLoginActivity activity = autoLogin("zhangsan", "123456");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isLoginSuccess", false));
    }

    @Test
    public void autoLoginFailures() throws Exception {
        // The stub server answers a wrong password with errorCode 1 and this message, and the
        // activity toasts that message and passes the code on in its result.
        AutoLoginActivity activity = autoLogin("zhangsan", "bad");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("errorCode", 0));

        // lisi's password matches, but the stub answers -5 for a user whose validate flag is set;
        // instead of a toast, LoginActivity is opened with isValidateInfo so the form can be
        // completed.
        activity = autoLogin("lisi", "123456");
        assertNull(ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isValidateInfo", false));
        assertEquals(-5, shadowOf(activity).getResultIntent().getIntExtra("errorCode", 0));

        // An unknown path answers 404 with no message.
        System.setProperty("elnoren.api", server.url() + "/none");
        // The returned activity is not needed here; only the toast, built from the HTTP status of
        // the empty 404 answer, is checked.
        autoLogin("zhangsan", "123456");
        assertEquals("登录失败(httpStatus:404)", ShadowToast.getTextOfLatestToast());

        // With no saved account the activity ends with RESULT_CANCELED and the generic auto-login
        // failure toast.
        activity = autoLogin(null, null);
        assertEquals("自动登录失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void inviteUnitsRetryTwiceThenLoginSucceeds() throws Exception {
        // A one-element array lets the anonymous callback raise a counter that the test thread
        // reads.
        final int[] successes = {0};
        AccountService service = new AccountService(context, new LoginCallback() {
            public void onLoginStart() {
            }

            public void onLoginSuccess(UnitInfo unitInfo, UserInfo userInfo) {
                successes[0]++;
            }

            public void onLoginFailed(LoginError e) {
            }
        });
        // The server has no such user: every fetch fails.
        UserInfo user = new UserInfo();
        user.setId("nobody");
        service.loadInviteUnit(user, new UnitInfo());
        // Failed unit fetches do not fail the login: onLoginSuccess is still called exactly once,
        // with retryCount left at 3 and loading cleared once the attempts have stopped.
        waitFor(() -> successes[0] > 0);
        assertEquals(1, successes[0]);
        assertEquals(3, service.retryCount);
        assertFalse(service.loading);

        // Called directly on a URL that answers 404, fetchUnits returns result 0 with the generic
        // data-error string instead of throwing.
        TDataList<InviteUnit> blank = new InviteUnitTask(service, user, null).fetchUnits(server.url() + "/none");
        assertEquals(0, blank.getResult());
        assertEquals(context.getString(R.string.exception_data_get_error), blank.getErrorMsg());
    }

    @Test
    public void logoutClearsAccountAndGroupCache() throws Exception {
        UserInfo user = new UserInfo();
        user.setId("u1001");
        user.setName("张三");
        AccountManager.getInstance(context).saveAccount("zhangsan", "123456");
        AccountManager.getInstance(context).saveLoginInfo(user, new UnitInfo());
        // The Easemob stub keeps this group in memory, and putting it into GroupCacheManager gives
        // logout a cache entry it has to remove.
        EMGroup group = EMGroupManager.getInstance().createPrivateGroup("测试", "", new String[]{"u1003"}, false);
        GroupCacheManager.updateGroup(group);
        LoginInfoActivity activity = Robolectric.buildActivity(LoginInfoActivity.class,
                new Intent().putExtra("uid", "u1001")).setup().get();
        activity.findViewById(R.id.btnLogout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the confirm click queued before the stores are
        // read.
        ShadowLooper.idleMainLooper();
        assertNull(AccountManager.getInstance(context).getUname());
        assertNull(AccountManager.getInstance(context).getUserInfo());
        assertNull(GroupCacheManager.getInstance(context).getGroup(group.getGroupId()));
    }
}
