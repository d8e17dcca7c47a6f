/*
 * Robolectric tests for ConversationAdapter that check bound rows through view ids. They cover
 * time, content and badge text, avatars loaded from a stub server, and the action buttons whose
 * taps, together with the badge drag, are recorded by a proxy listener. Rows are built fresh from
 * the shared infos list, so each test fills that list first and then asks for rows.
 */
package com.elnoren.mobile.chat.ui;

import static com.elnoren.mobile.Background.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipDescription;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConversationAdapterTest {
    /**
     * Filled by add() after the adapter is built; the tests rely on later rows reflecting these
     * additions.
     */
    private final List<ConversationInfo> infos = new ArrayList<ConversationInfo>();
    /**
     * Names of listener methods in the order they were called; the tap test compares against this
     * list.
     */
    private final List<String> actions = new ArrayList<String>();
    private final ConversationAdapter adapter = new ConversationAdapter(RuntimeEnvironment.getApplication(), infos);

    public ConversationAdapterTest() {
        // A dynamic proxy implements every listener method by recording its name and returning
        // null, so no hand-written stub is needed.
        adapter.setActionListener((ConversationAdapter.OnConversationActionListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{ConversationAdapter.OnConversationActionListener.class},
                (proxy, method, args) -> actions.add(method.getName()) ? null : null));
    }

    private ConversationInfo add(String id, int type, int unread, String content) {
        ConversationInfo info = new ConversationInfo();
        info.setId(id);
        info.setType(type);
        info.setUnReadCount(unread);
        info.setContent(content);
        infos.add(info);
        return info;
    }

    private View row(int position) {
        // Passing null as the reused view makes getView build a new row on every call.
        return adapter.getView(position, null, new ListView(RuntimeEnvironment.getApplication()));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int contentColor(View row) {
        Spanned content = (Spanned) ((TextView) row.findViewById(R.id.tvContent)).getText();
        // Reads the colour of the first span that covers the first character; this needs the text
        // to be a Spanned.
        return content.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    private static int rightMargin(View row) {
        return ((ViewGroup.MarginLayoutParams) row.findViewById(R.id.itemContainer).getLayoutParams()).rightMargin;
    }

    // 下载的图片替换了默认头像
    private static boolean loaded(View row) {
        // A drawable that was not built from a resource reports -1, meaning the downloaded bitmap
        // replaced the default avatar.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable()).getCreatedFromResId() == -1;
    }

    @Test
    public void bindsTimeContentTagsAndBadges() {
        add("1", 1, 120, "你好").setAtMe(true);
        // Calendar months start at 0, so 2 is the third month; the row should show the time as
        // year-month-day.
        infos.get(0).setLastMsgTime(new GregorianCalendar(2020, 2, 5).getTimeInMillis());
        add("2", 8, 120, "免打扰").setNoDisturbing(true);
        add("3", 3, 120, null);
        add("4", 21, 1, "文件");

        View row = row(0);
        assertEquals("2020-03-05", text(row, R.id.tvTime));
        // An @-me row gets the "[有人@我] " prefix, and the first span colours it red.
        assertEquals("[有人@我] 你好", text(row, R.id.tvContent));
        assertEquals(0xffff0000, contentColor(row));
        assertEquals("120", text(row, R.id.tv_unread_count));
        row = row(1);
        // A no-disturb row shows its unread count inside the content, greys it, and hides the
        // badge.
        assertEquals("120条未读 免打扰", text(row, R.id.tvContent));
        assertEquals(0xff999999, contentColor(row));
        assertEquals(View.GONE, row.findViewById(R.id.tv_unread_count).getVisibility());
        // Type 3 caps 120 unread at "99+", while the type 1 row above shows "120".
        assertEquals("99+", text(row(2), R.id.tv_unread_count));
        row = row(3);
        assertEquals(View.GONE, row.findViewById(R.id.tv_unread_count).getVisibility());
        // Type 21 swaps the number badge for the plain unread tag.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_unread_tag).getVisibility());
    }

    @Test
    public void bindsAvatarFromPicturesOrResources() throws Exception {
        ApiServer server = ApiServer.start(0);
        add("1", 1, 0, null).setPic(server.url() + "/img/origin.png");
        add("2", 2, 0, null).setPic(server.url() + "/img/star3_80_80c.png");
        add("3", 2, 0, null).setImageResourse(-1);
        add("4", 2, 0, null);
        View first = row(0);
        View second = row(1);
        // Images load on background threads; waitFor sleeps and idles the main looper for up to 20
        // seconds until both rows show bitmaps.
        waitFor(() -> loaded(first) && loaded(second));
        // The adapter is expected to rewrite each stored pic URL to the file name it actually
        // requests from the server.
        assertEquals(server.url() + "/img/100_100cQ50.png", infos.get(0).getPic());
        assertEquals(server.url() + "/img/star3_100_100c.png", infos.get(1).getPic());
        server.stop();
        // An image resource of -1 hides the avatar view.
        assertEquals(View.GONE, row(2).findViewById(R.id.iv_icon).getVisibility());
        ImageView avatar = (ImageView) row(3).findViewById(R.id.iv_icon);
        // A type 2 row with neither pic nor resource falls back to the default group avatar.
        assertEquals(R.drawable.ic_default_group_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void buttonsShiftContainerAndTapsAndDragReachListener() {
        ConversationFolder folder = new ConversationFolder();
        folder.setName("资料");
        add("u9999", 1, 5, null).setTagObj(folder);
        infos.get(0).setTop(2);
        add("2", 8, 5, null);
        View row = row(0);
        assertEquals(View.GONE, row.findViewById(R.id.tvFrom).getVisibility());
        // With the "from" column off, a top value of 2 shows the pinned tag text.
        assertEquals("置顶", text(row, R.id.tvTopTag));
        adapter.setShowFrom(true);

        row = row(0);
        // Turning the "from" column on changes the tag to add-friend and shows the folder name.
        assertEquals("加好友", text(row, R.id.tvTopTag));
        assertEquals("取消置顶", text(row, R.id.tvTop));
        assertEquals("移动", text(row, R.id.tvEdit));
        assertEquals("资料", text(row, R.id.tvFrom));
        // The expected margin is 170 dp converted as in DisplayUtil.dp2px, negated, minus 1; at
        // density 1.0 that is -(int)(170.5) - 1 = -171.
        assertEquals(-(int) (170 * row.getResources().getDisplayMetrics().density + 0.5f) - 1, rightMargin(row));
        // The click order fixes the order of the first six recorded action names.
        for (int id : new int[]{R.id.tvTop, R.id.tvEdit, R.id.tvDelete, R.id.fl_imageView, R.id.tvFrom, R.id.tvTopTag}) {
            row.findViewById(id).performClick();
        }
        // 按住未读数开始拖动，拖动结束通知
        View badge = row.findViewById(R.id.tv_unread_count);
        // Returning true means the badge consumed the press, which is what lets the drag begin.
        assertTrue(badge.dispatchTouchEvent(down()));
        badge.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED));
        // The badge hides while it is being dragged.
        assertEquals(View.GONE, badge.getVisibility());
        badge.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED));
        assertEquals(Arrays.asList("onTop", "onEdit", "onDelete", "onAvatarClick", "onFolderClick", "onAddFriend",
                "onDragEnd"), actions);

        row = row(1);
        assertEquals("通讯录", text(row, R.id.tvFrom));
        assertEquals(View.GONE, row.findViewById(R.id.tvDelete).getVisibility());
        // Without the delete button the container keeps only the 1 px offset.
        assertEquals(-1, rightMargin(row));
        assertFalse(row.findViewById(R.id.fl_imageView).isClickable());
        // For this row the badge ignores presses and the avatar frame is not clickable, so neither
        // can produce an action.
        assertFalse(row.findViewById(R.id.tv_unread_count).dispatchTouchEvent(down()));
        // 置顶 tag of a reused row no longer adds a friend
        row = row(0);
        adapter.setShowFrom(false);
        // The row built earlier with "from" on is passed back in as the reused view, with showFrom
        // now off.
        adapter.getView(0, row, null).findViewById(R.id.tvTopTag).performClick();
        // Still 7, so tapping the tag after the rebind records no add-friend call.
        assertEquals(7, actions.size());
    }

    private static MotionEvent down() {
        // An ACTION_DOWN at (1, 1) with down time and event time both 0.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
    }

    private static DragEvent drag(int action) {
        // Drag events carry a text/plain clip description labelled "1".
        return DragEventBuilder.newBuilder().setAction(action).setClipDescription(
                new ClipDescription("1", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN})).build();
    }
}
