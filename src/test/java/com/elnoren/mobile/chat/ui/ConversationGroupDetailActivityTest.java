/*
 * Exercises ConversationGroupDetailActivity under Robolectric against a stub ApiServer that is
 * started per test instance and stopped after each test. Every test first calls open, which points
 * the app at the stub through the "elnoren.api" system property, saves a login for u1001 and
 * creates a private group whose member ids are passed in. It then launches the activity on that
 * group id. Clicks that start a request go through clickAndWait, which blocks until the loading
 * view is hidden. The member list is then checked as one comma-joined string from names().
 */
package com.elnoren.mobile.chat.ui;

import static com.elnoren.mobile.Background.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.easemob.chat.EMGroupManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.login.AccountManager;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stubs.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ConversationGroupDetailActivityTest {
    private final ApiServer server = ApiServer.start(0);
    private final EMGroupManager manager = EMGroupManager.getInstance();
    private ConversationGroupDetailActivity activity;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The property must be set before the activity is built so its requests reach the stub.
     * Waiting for a resolved display name makes sure the friend groups have loaded before any
     * assertion. Members with no friend entry keep their raw id, as u1001 and u9001 do in the
     * first test.
     */
    private void open(String... members) throws Exception {
        System.setProperty("elnoren.api", server.url());
        UserInfo user = new UserInfo();
        user.setId("u1001");
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).saveLoginInfo(user, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationGroupDetailActivity.class)
                .putExtra("groupId", manager.createPrivateGroup("讨论组", "", members, false).getGroupId());
        activity = Robolectric.buildActivity(ConversationGroupDetailActivity.class, intent).setup().get();
        // 好友分组载入后成员显示名字
        waitFor(() -> names().contains("王五"));
    }

    /**
     * Returns once loadingView is GONE, which the tests take as the end of the request the click
     * started.
     */
    private void clickAndWait(View view) throws InterruptedException {
        view.performClick();
        waitFor(() -> activity.loadingView.getVisibility() == View.GONE);
    }

    private String names() {
        return activity.members.stream().map(ContactPersonInfo::getName).collect(Collectors.joining(","));
    }

    @Test
    public void showsMembersAndRemovesOne() throws Exception {
        open("u1001", "u1003", "u9001");
        assertEquals("讨论组", activity.getTitle().toString());
        // Only u1003 is a friend, so it alone is shown by name, and the members keep the order
        // they were created in.
        assertEquals("u1001,王五,u9001", names());
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.llMembers);
        // Remove buttons stay hidden until btnRemoveMode is clicked.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.btnRemove).getVisibility());

        activity.findViewById(R.id.btnRemoveMode).performClick();
        clickAndWait(list.getChildAt(1).findViewById(R.id.btnRemove));
        assertEquals("u1001,u9001", names());
        // Removing a member sets RESULT_OK so the caller can refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void exitAndDeleteFinishWithResultOrToastFailure() throws Exception {
        open("u1001", "u1003");
        clickAndWait(activity.findViewById(R.id.btnExit));
        assertTrue(activity.isFinishing());
        // Exiting finishes with result code 2, and the group is gone from the manager.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals(null, manager.getGroup(activity.groupId));

        // The second open replaces the activity field. The group is deleted behind the activity's
        // back, so the UI delete fails: the activity stays open and shows a failure toast.
        open("u1001", "u1003");
        manager.exitAndDeleteGroup(activity.groupId);
        clickAndWait(activity.findViewById(R.id.btnDeleteExit));
        assertFalse(activity.isFinishing());
        assertEquals("操作失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactSelectorTicksAndPicksFriends() throws Exception {
        open("u1001", "u1003");
        activity.findViewById(R.id.btnAdd).performClick();
        // 王五在两个分组里，只列一次
        ViewGroup contacts = (ViewGroup) activity.findViewById(R.id.llContacts);
        // The friend sits in two friend groups but is listed once, giving three rows. Row 0 is
        // already a member, so its box starts ticked.
        assertEquals(3, contacts.getChildCount());
        assertTrue(((CheckBox) ((ViewGroup) contacts.getChildAt(0)).getChildAt(0)).isChecked());
        View tick = ((ViewGroup) contacts.getChildAt(1)).getChildAt(0);
        // The check box toggles: the first click adds the contact and the second removes it again.
        clickAndWait(tick);
        assertEquals("u1001,王五,赵六", names());
        clickAndWait(tick);
        assertEquals("u1001,王五", names());

        // Clicking the row's second child instead of its check box picks the contact and closes
        // the selector.
        clickAndWait(((ViewGroup) contacts.getChildAt(2)).getChildAt(1));
        assertEquals(View.GONE, activity.contactSelector.getVisibility());
        assertEquals("u1001,王五,孙七", names());
    }
}
