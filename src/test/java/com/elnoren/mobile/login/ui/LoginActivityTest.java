/*
 * Exercises LoginActivity's two layouts and its native login against the local ApiServer. A plain
 * MAIN intent gives two tabs that switch a ViewFlipper and slide an indicator: LoginFragment on
 * the left and a WebView on the right loading the server's /weblogin page. With isValidateInfo,
 * the activity shows a single LoginFragment in its container instead. A successful login must save
 * the user and store the invite units in the inviteUnit preferences. It must also open
 * LoginInfoActivity and load the friend groups, which ConversationAdapter then uses to tag
 * strangers.
 */
package com.elnoren.mobile.login.ui;

import static com.elnoren.mobile.Background.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ConversationAdapter;
import com.elnoren.mobile.contacts.ContactHelper;
import com.elnoren.mobile.login.AccountManager;
import com.elnoren.stubs.ApiServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiServer.start(0);
        // The right pane's web login URL is built from this base, as the first test asserts.
        System.setProperty("elnoren.api", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static LoginActivity start(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void tabsFlipPanesAndSingleFormOnFlags() {
        LoginActivity activity = start(new Intent(Intent.ACTION_MAIN));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.flLoginLeft) instanceof LoginFragment);
        WebView web = (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.flLoginRight).getView();
        assertEquals(server.url() + "/weblogin", shadowOf(web).getLastLoadedUrl());
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.vfLogin);
        activity.findViewById(R.id.rb_login_tab_right).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        // Switching tabs sets an animation on the underline image, so its presence shows the
        // indicator moved.
        assertNotNull(activity.findViewById(R.id.iv_tab_bottom_img).getAnimation());
        activity.findViewById(R.id.rb_login_tab_left).performClick();
        assertEquals(0, flipper.getDisplayedChild());
        // 指示条从右边的位置滑回左边
        Animation slide = activity.findViewById(R.id.iv_tab_bottom_img).getAnimation();
        Transformation start = new Transformation();
        // Initializing with 1x1 sizes resolves any relative values, and sampling at the start time
        // gives the first frame of the slide back to the left tab.
        slide.initialize(1, 1, 1, 1);
        slide.setStartTime(0);
        slide.getTransformation(0, start);
        float[] matrix = new float[9];
        start.getMatrix().getValues(matrix);
        // A positive x translation in that first frame shows the slide starts from the right tab's
        // position rather than from zero.
        assertTrue(matrix[Matrix.MTRANS_X] > 0);
        // btnLeft closes the screen, and so does the back key on a fresh instance.
        activity.findViewById(R.id.btnLeft).performClick();
        assertTrue(activity.isFinishing());
        activity = start(new Intent(Intent.ACTION_MAIN));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // With isValidateInfo the tabs are skipped entirely: vfLogin is absent, and the lone form
        // receives the flag in its arguments.
        activity = start(new Intent().putExtra("isValidateInfo", true));
        Fragment form = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(form instanceof LoginFragment && form.getArguments().getBoolean("isValidateInfo"));
        assertNull(activity.findViewById(R.id.vfLogin));
    }

    /**
     * Fills both fields and clicks login; callers wait for a real request to finish, but the
     * blank-input check is asserted right after the click, so that check runs inside it.
     */
    private static void login(Activity activity, String uname, String pwd) {
        ((EditText) activity.findViewById(R.id.etAccount)).setText(uname);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(pwd);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void nativeLoginSavesAccountAndOpensLoginInfo() throws Exception {
        // Friend groups live in a static list on ContactHelper; emptying it first means the later
        // isFriend wait can only pass if this login loaded them.
        UserRemarkActivityTest.clearFriendGroups();
        LoginActivity activity = start(new Intent(Intent.ACTION_MAIN));
        login(activity, "zhangsan", "123456");
        waitFor(activity::isFinishing);
        assertEquals("u1001", AccountManager.getInstance(activity).getUserInfo().getId());
        // The invite units are stored as JSON under key json in preferences named inviteUnit; the
        // unit the stub returns for zhangsan has dwcode 2.
        String units = activity.getSharedPreferences("inviteUnit", 0).getString("json", null);
        assertEquals("2", new JSONObject(units).getString("dwcode"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u1001", next.getStringExtra("uid"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // the login loaded the friend groups: the add-friend tag shows on a stranger's row, not on a friend's
        waitFor(() -> new ContactHelper(activity).isFriend("u1003"));
        // Two type 1 rows: u1003 is in one of the loaded friend groups, and u9999 is not a user at
        // all.
        List<ConversationInfo> rows = new ArrayList<>();
        for (String id : new String[]{"u1003", "u9999"}) {
            ConversationInfo info = new ConversationInfo();
            info.setId(id);
            info.setType(1);
            rows.add(info);
        }
        ConversationAdapter adapter = new ConversationAdapter(activity, rows);
        // With setShowFrom on, the adapter hides the top tag on a friend's row and shows it on
        // anyone else's, so row 0 is GONE and row 1 VISIBLE.
        adapter.setShowFrom(true);
        for (int i = 0; i < 2; i++) {
            View tag = adapter.getView(i, null, new ListView(activity)).findViewById(R.id.tvTopTag);
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, tag.getVisibility());
        }
    }

    @Test
    public void wrongPasswordOrBlankInputToasts() throws Exception {
        LoginActivity activity = start(new Intent(Intent.ACTION_MAIN));
        login(activity, "zhangsan", "bad");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ShadowToast.reset();
        // A lone space counts as an empty password, so the prompt toast is already there when the
        // click returns.
        login(activity, "zhangsan", " ");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        // No request started: the progress stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.pbLogin).getVisibility());
    }
}
