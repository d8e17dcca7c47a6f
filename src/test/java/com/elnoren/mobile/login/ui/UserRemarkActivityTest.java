/*
 * Tests UserRemarkActivity, where the user sets a friend's alias and friend-group membership.
 * lvTotalLabel lists all of the user's groups, and lvSelectedLabel lists the ones chosen for this
 * friend, with an EditText as its last child for a new group name. Tapping a label in either list
 * toggles its selection. buildRemarkParams turns the difference between the opening and current
 * choice into self, friend, alias, cgids, dgids and gnames, which ApiServer's remark endpoint
 * applies. The save button is enabled when the alias or groups differ from what the screen opened
 * with, and disabled again when they return to it.
 */
package com.elnoren.mobile.login.ui;

import static com.elnoren.mobile.Background.waitFor;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.*;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactHelper;
import com.elnoren.mobile.contacts.FriendGroup;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.AccountManager;
import com.elnoren.stubs.ApiServer;

import java.lang.reflect.Field;
import java.util.*;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class UserRemarkActivityTest {
    private ApiServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    /** Auto login as u1001, whose groups are 同学 (1: u1003, u1004) and 同事 (2: u1003, u1005). */
    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("elnoren.api", server.url());
        clearFriendGroups();
        AccountManager.getInstance(app).saveAccount("zhangsan", "123456");
        // The auto login fills ContactHelper's static group list, and waiting for two groups keeps
        // the tests from starting before that load ends.
        Robolectric.buildActivity(AutoLoginActivity.class).setup();
        waitFor(() -> ContactHelper.getAllFriendGroups().size() == 2);
    }

    /** Empties the process-wide group cache that an earlier test may have filled. */
    static void clearFriendGroups() throws Exception {
        // The field is private and static, so it is replaced by reflection; the null receiver is
        // what Field.set takes for a static field.
        Field groups = ContactHelper.class.getDeclaredField("friendGroups");
        groups.setAccessible(true);
        groups.set(null, new ArrayList<FriendGroup>());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private UserRemarkActivity start(String friend, String mark) {
        UserProfile profile = new UserProfile();
        profile.setUid(friend);
        Bundle args = new Bundle();
        args.putSerializable("userInfo", profile);
        args.putString("friendMark", mark);
        // The activity reads its inputs from a Bundle under the args extra: the profile under
        // userInfo and the current alias under friendMark.
        Intent intent = new Intent(app, UserRemarkActivity.class).putExtra("args", args);
        return Robolectric.buildActivity(UserRemarkActivity.class, intent).setup().get();
    }

    private static void tap(UserRemarkActivity activity, int id, int index) {
        ((LabelView) activity.findViewById(id)).getChildAt(index).performClick();
    }

    private static EditText labelInput(UserRemarkActivity activity) {
        LabelView view = (LabelView) activity.findViewById(R.id.lvSelectedLabel);
        // The text input for a new group is always kept as the last child of the selected list.
        return (EditText) view.getChildAt(view.getChildCount() - 1);
    }

    @Test
    public void submitAppliesRemarkAndReloadsGroups() throws Exception {
        UserRemarkActivity activity = start("u1004", "");
        LabelView total = (LabelView) activity.findViewById(R.id.lvTotalLabel);
        assertEquals(2, total.getChildCount());
        // u1004 starts in 同学 only: tapping 同事 in the full list adds it, tapping the first selected
        // label drops 同学, and a new group name is typed.
        tap(activity, R.id.lvTotalLabel, 1);
        tap(activity, R.id.lvSelectedLabel, 0);
        labelInput(activity).setText("新组");
        activity.nameEdit.setText("小赵");
        activity.findViewById(R.id.btnRight).performClick();
        // On success the groups are reloaded, which gives the full list a third label for the
        // created group.
        waitFor(() -> total.getChildCount() == 3);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新组", ((TextView) total.getChildAt(2)).getText());
        List<FriendGroup> groups = new ContactHelper(app).getFriendGroupsByUid("u1004");
        // u1004 left 同学 through dgids, joined 同事 through cgids, and was put in the new group
        // through gnames, so two groups remain in the server's order.
        assertEquals(2, groups.size());
        assertEquals("同事", groups.get(0).getName());
        assertEquals("新组", groups.get(1).getName());

        // u9999 is not a user, so the stub's remark fails with 好友不存在 before touching any group.
        activity = start("u9999", "");
        activity.nameEdit.setText("无名");
        activity.findViewById(R.id.btnRight).performClick();
        waitFor(() -> "好友不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("好友不存在", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Flattens the pairs into a map; a name sent twice would keep only its last value.
     */
    private static Map<String, String> params(UserRemarkActivity activity) {
        Map<String, String> map = new HashMap<>();
        for (NameValuePair pair : activity.buildRemarkParams()) {
            map.put(pair.getName(), pair.getValue());
        }
        return map;
    }

    @Test
    public void remarkParams() throws Exception {
        UserRemarkActivity activity = start("u1003", "小王");
        Map<String, String> p = params(activity);
        // Nothing changed yet, so only the self and friend pairs are sent.
        assertEquals(2, p.size());
        assertEquals("u1003", p.get("friend"));

        // 同学 dropped and picked again, a typed new group and a -50 one selected
        tap(activity, R.id.lvSelectedLabel, 0);
        tap(activity, R.id.lvTotalLabel, 0);
        FriendGroup created = new FriendGroup();
        created.setId("-50");
        // Added straight to selectedGroups; neither the re-picked 同学 nor this group with id -50 is
        // expected in cgids.
        activity.selectedGroups.add(created);
        labelInput(activity).setText("新组");
        p = params(activity);
        assertEquals("u1001", p.get("self"));
        // gnames is a JSON array of the typed names, and alias stays absent because 小王 was not
        // changed.
        assertEquals("[\"新组\"]", p.get("gnames"));
        assertNull(p.get("cgids"));
        assertNull(p.get("dgids"));
        assertNull(p.get("alias"));

        // 同事 dropped in the full list; the typed group is sent once again
        tap(activity, R.id.lvTotalLabel, 1);
        activity.nameEdit.setText("老王");
        p = params(activity);
        assertEquals("老王", p.get("alias"));
        // Dropping 同事 from the full list puts its id 2 into dgids.
        assertEquals("[\"2\"]", p.get("dgids"));
        assertEquals("[\"新组\"]", p.get("gnames"));
    }

    @Test
    public void saveButtonStates() throws Exception {
        UserRemarkActivity activity = start("u1004", "小四");
        Button save = (Button) activity.findViewById(R.id.btnRight);
        // Disabled shows grey #999999 and enabled shows #0099ff, and clickability follows the same
        // state.
        assertEquals(Color.parseColor("#999999"), save.getCurrentTextColor());
        assertFalse(save.isClickable());
        activity.nameEdit.setText("小赵");
        assertEquals(Color.parseColor("#0099ff"), save.getCurrentTextColor());
        assertTrue(save.isClickable());
        activity.nameEdit.setText("小四");
        assertEquals(Color.parseColor("#999999"), save.getCurrentTextColor());
        assertFalse(save.isClickable());
        // 同事 picked and dropped again
        tap(activity, R.id.lvTotalLabel, 1);
        assertTrue(save.isClickable());
        // 同事 became the second selected label after 同学, so dropping it restores the opening set.
        tap(activity, R.id.lvSelectedLabel, 1);
        assertFalse(save.isClickable());
        // an original group dropped and picked again, then dropped in the full list
        tap(activity, R.id.lvSelectedLabel, 0);
        tap(activity, R.id.lvTotalLabel, 0);
        assertFalse(save.isClickable());
        // Tapping 同学 in the full list again drops the only group u1004 started in, which is a real
        // change.
        tap(activity, R.id.lvTotalLabel, 0);
        assertTrue(save.isClickable());
    }
}
