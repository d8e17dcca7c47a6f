/*
 * Drives the topic screens of a group under Robolectric against a stub ApiServer: the topic list,
 * the in-folder list, the editor, search, the image viewer, folder create and update, and the
 * swipeable folder list view. A fresh server is started before each test, and the "elnoren.api"
 * property points the app at it. Robolectric does not launch the activities an activity starts. So
 * the tests capture each started Intent and build that activity themselves with start, then feed
 * results back by hand through receiveResult or onActivityResult. Network steps are awaited with
 * waitFor polling on a view state or toast, and helpers read the list view and window flags.
 */
package com.elnoren.mobile.group.ui;

import static com.elnoren.mobile.Background.waitFor;
import static com.elnoren.mobile.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupDataManager;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.TopicResFolder;
import com.elnoren.mobile.login.AccountManager;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiServer.start(0);
        System.setProperty("elnoren.api", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() runs the lifecycle through resume, so views exist and loading has begun when this
     * returns.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * A folderId of 0 stores a null "folder", meaning the whole group. Any other value stores a
     * folder with that id, e.g. 1 for the in-folder list and 99 for a folder the stub does not
     * know.
     */
    private static Bundle args(String groupId, long folderId) {
        Group group = new Group();
        group.setId(groupId);
        TopicFolder folder = new TopicFolder();
        folder.setId(folderId);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putParcelable("folder", folderId == 0 ? null : folder);
        return args;
    }

    /**
     * TopicListActivity, the editor and search read their arguments nested under "args".
     * TopicListInFolderActivity and the folder editor take the same keys as top-level extras
     * instead.
     */
    private static Intent argsIntent(String groupId) {
        return new Intent().putExtra("args", args(groupId, 0));
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(lvTopic);
    }

    /**
     * Returns -1 while the list view is not yet inflated, so waitFor predicates keep polling
     * instead of throwing.
     */
    private static int count(Activity activity) {
        return list(activity) == null ? -1 : list(activity).getCount();
    }

    private static String topic(Activity activity, int position) {
        return ((Topic) list(activity).getItemAtPosition(position)).getContent();
    }

    /**
     * Masks out the adjust bits so only the soft-input state (visible or hidden) is compared.
     */
    private static int inputState(Activity activity) {
        return activity.getWindow().getAttributes().softInputMode & LayoutParams.SOFT_INPUT_MASK_STATE;
    }

    @Test
    public void postDeleteAndReturnTopics() throws Exception {
        TopicListActivity activity = start(TopicListActivity.class, argsIntent("101"));
        // With a calling activity, back returns a result. Without one, back starts the main screen
        // instead, as backToMainAndFolderList shows.
        shadowOf(activity).setCallingActivity(new ComponentName(activity, MainTabActivity.class));
        waitFor(() -> count(activity) == 3);
        // Loading the list stores the group in the GroupDataManager singleton, and backing out to
        // main clears it.
        assertEquals("101", GroupDataManager.getInstance().getGroup().getId());

        activity.findViewById(btnNewTopic).performClick();
        Intent editorIntent = shadowOf(activity).getNextStartedActivity();
        TopicEditorActivity editor = start(TopicEditorActivity.class, editorIntent);
        assertEquals(LayoutParams.SOFT_INPUT_STATE_VISIBLE, inputState(editor));
        // Whitespace-only content is rejected with a toast. The next text is trimmed, so " 新话题 "
        // is stored as "新话题".
        type(editor, etContent, "  ");
        editor.findViewById(btnSend).performClick();
        assertEquals("话题内容不能为空", ShadowToast.getTextOfLatestToast());
        type(editor, etContent, " 新话题 ");
        editor.findViewById(btnSend).performClick();
        waitFor(editor::isFinishing);
        // Feeding the editor's result back inserts the new topic at position 0, taking the count
        // from 3 to 4.
        shadowOf(activity).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(4, count(activity));
        assertEquals("新话题", topic(activity, 0));

        // 删除请求未返回时不能退出
        list(activity).getOnItemLongClickListener().onItemLongClick(list(activity), null, 1, 0);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        waitFor(() -> count(activity) == 3);

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result bundle carries the group plus the topics added and deleted during the visit,
        // so the caller can patch its own list.
        Bundle result = shadowOf(activity).getResultIntent().getBundleExtra("args");
        assertEquals("101", ((Group) result.getParcelable("groupInfo")).getId());
        assertEquals("新话题", ((List<Topic>) result.getSerializable("changedTopicList")).get(0).getContent());
        assertEquals("欢迎来到测试圈子", ((List<Topic>) result.getSerializable("deletedTopicList")).get(0).getContent());
    }

    @Test
    public void backToMainAndFolderList() throws Exception {
        TopicListActivity activity = start(TopicListActivity.class, argsIntent("101"));
        waitFor(() -> count(activity) == 3);
        activity.onBackPressed();
        Intent main = shadowOf(activity).getNextStartedActivity();
        // The flags must be exactly CLEAR_TOP | SINGLE_TOP, with no other bits set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
        assertNull(GroupDataManager.getInstance().getGroup());

        TopicListInFolderActivity inFolder = start(TopicListInFolderActivity.class, new Intent().putExtras(args("101", 1)));
        waitFor(() -> count(inFolder) == 1);
        assertEquals("课程资料汇总", topic(inFolder, 0));
        inFolder.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(inFolder).getResultCode());
        // The in-folder list returns groupInfo as a top-level extra rather than inside "args".
        assertEquals("101", ((Group) shadowOf(inFolder).getResultIntent().getParcelableExtra("groupInfo")).getId());
    }

    @Test
    public void editorRules() throws Exception {
        Intent intent = argsIntent("999");
        // inputType 1 opens the editor with the keyboard hidden, against the visible default seen
        // in postDeleteAndReturnTopics. Group 999 is unknown to the stub, so sending fails with a
        // toast and the editor stays open.
        intent.getBundleExtra("args").putInt("inputType", 1);
        TopicEditorActivity editor = start(TopicEditorActivity.class, intent);
        assertEquals(LayoutParams.SOFT_INPUT_STATE_HIDDEN, inputState(editor));
        type(editor, etContent, "话题");
        editor.findViewById(btnSend).performClick();
        waitFor(() -> "圈子不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        // Backing out of the editor cancels with no result Intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertNull(shadowOf(editor).getResultIntent());
    }

    @Test
    public void searchTopics() throws Exception {
        TopicSearchActivity activity = start(TopicSearchActivity.class, argsIntent("101"));
        // A blank query is rejected; a padded one is trimmed before searching.
        type(activity, etSearch, " ");
        activity.findViewById(btnSearch).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        type(activity, etSearch, " 活动 ");
        activity.findViewById(btnSearch).performClick();
        waitFor(() -> count(activity) == 1);
        assertEquals("本周活动安排", topic(activity, 0));
        // Results are shown in a fragment pushed on the back stack, leaving one entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.finish();
        // finish always attaches a result, with an empty deleted list when nothing was deleted.
        Bundle result = shadowOf(activity).getResultIntent().getBundleExtra("args");
        assertTrue(((List<Topic>) result.getSerializable("deletedTopicList")).isEmpty());

        TopicSearchActivity forward = start(TopicSearchActivity.class, argsIntent("101"));
        TopicSearchFragment searchFragment = TopicSearchFragment.newInstance(null);
        // commitNow attaches the fragment synchronously so its view exists before the next
        // assertion.
        forward.getSupportFragmentManager().beginTransaction().add(fragment_search, searchFragment).commitNow();
        assertNotNull(searchFragment.getView());
        Intent data = new Intent();
        // A RESULT_OK reply finishes search and forwards the very same Intent instance as its own
        // result.
        forward.onActivityResult(0xff23, Activity.RESULT_OK, data);
        assertTrue(forward.isFinishing());
        assertSame(data, shadowOf(forward).getResultIntent());
    }

    @Test
    public void viewImages() throws Exception {
        // A bare activity serves as context so the Intent built by the static start helper can be
        // captured.
        Activity context = Robolectric.setupActivity(Activity.class);
        ArrayList<String> urls = new ArrayList<String>();
        for (String name : new String[]{"a", "b", "c"}) urls.add(server.url() + "/img/" + name + ".png");
        TopicImageViewerActivity.start(context, urls, 1);
        TopicImageViewerActivity activity = start(TopicImageViewerActivity.class, shadowOf(context).getNextStartedActivity());
        ImageViewPager pager = (ImageViewPager) activity.findViewById(vpImage);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" form.
        // The page index label is 1-based, so position 1 of 3 reads "2/3".
        View page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + vpImage + ":1").getView();
        assertEquals("2/3", ((TextView) page.findViewById(tvIndex)).getText().toString());
        waitFor(() -> ((PhotoView) page.findViewById(pvImage)).getDrawable() != null);

        // An index outside the list (5 of 3) falls back to page 0.
        TopicImageViewerActivity.start(context, urls, 5);
        activity = start(TopicImageViewerActivity.class, shadowOf(context).getNextStartedActivity());
        assertEquals(0, ((ImageViewPager) activity.findViewById(vpImage)).getCurrentItem());

        TopicImageViewerActivity.start(context, new ArrayList<String>(), 0);
        // An empty URL list and an Intent with no extras both toast and finish. The toast record
        // is reset each time so the check sees this launch's toast.
        for (Intent intent : new Intent[]{shadowOf(context).getNextStartedActivity(), new Intent()}) {
            ShadowToast.reset();
            assertTrue(start(TopicImageViewerActivity.class, intent).isFinishing());
            assertEquals("没有图片可以显示", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Picks the folder type row, types the name and clicks save, then returns at once without
     * waiting for the request.
     */
    private static TopicCreateFolderActivity saveFolder(boolean isCreate, long folderId, int typeRow, String name) {
        Intent intent = new Intent().putExtras(args("101", folderId)).putExtra("isCreate", isCreate);
        TopicCreateFolderActivity activity = start(TopicCreateFolderActivity.class, intent);
        activity.findViewById(typeRow).performClick();
        type(activity, editGroupName, name);
        activity.findViewById(btnRight).performClick();
        return activity;
    }

    @Test
    public void createAndUpdateFolders() throws Exception {
        TopicCreateFolderActivity activity = saveFolder(true, 0, rl_public, "   ");
        assertEquals("文件夹名字不能为空!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(pbWait).getVisibility());
        TextView saveButton = (TextView) activity.findViewById(btnRight);
        // The save button color follows the raw text, not the trimmed text: "   " keeps it blue,
        // while an empty field turns it grey.
        assertEquals(Color.parseColor("#0099FF"), saveButton.getCurrentTextColor());
        type(activity, editGroupName, "");
        assertEquals(Color.parseColor("#999999"), saveButton.getCurrentTextColor());
        type(activity, editGroupName, "作业");
        saveButton.performClick();
        waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("作业", result.getStringExtra("name"));
        // A created public folder comes back as plain name and folderType extras.
        assertEquals(TopicCreateFolderActivity.TYPE_PUBLIC, result.getIntExtra("folderType", 0));

        // A personal folder is saved for the logged-in user, so a login with a puid is stored
        // first. Its result carries a whole TopicResFolder instead of a bare name.
        UserInfo user = new UserInfo();
        user.setPuid("2001");
        AccountManager.getInstance(activity).saveLoginInfo(user, null);
        TopicCreateFolderActivity personal = saveFolder(true, 0, rl_private, "我的");
        assertTrue(((RadioButton) personal.findViewById(rbPrivate)).isChecked());
        waitFor(personal::isFinishing);
        result = shadowOf(personal).getResultIntent();
        assertEquals("我的", ((TopicResFolder) result.getParcelableExtra("topicResFolder")).getContent().getFolderName());
        assertEquals(TopicCreateFolderActivity.TYPE_PRIVATE, result.getIntExtra("folderType", 0));

        // isCreate false switches to update mode, which hides the folder type choice. Folder 1
        // exists on the stub, and folder 99 fails with a toast and stays open.
        TopicCreateFolderActivity update = saveFolder(false, 1, rl_public, "新资料");
        assertEquals(View.GONE, update.findViewById(rgFolderType).getVisibility());
        waitFor(update::isFinishing);
        assertEquals("新资料", shadowOf(update).getResultIntent().getStringExtra("name"));

        TopicCreateFolderActivity missing = saveFolder(false, 99, rl_public, "资料");
        waitFor(() -> "文件夹不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(missing.isFinishing());
    }

    private static TopicResFolder folder(String name) {
        TopicResFolder folder = new TopicResFolder();
        folder.setContent(new TopicFolder());
        folder.getContent().setFolderName(name);
        return folder;
    }

    /**
     * Only the modify flag varies; delDataFolder is always 1.
     */
    private static GroupAuth auth(int modify) {
        GroupAuth auth = new GroupAuth();
        auth.setModifyTopicFolder(modify);
        auth.setDelDataFolder(1);
        return auth;
    }

    @Test
    public void bindTapAndSwipeFolders() throws Exception {
        TopicFolderListView view = new TopicFolderListView(Robolectric.setupActivity(Activity.class));
        List<TopicResFolder> folders = Arrays.asList(folder("资料"), folder("作业"));
        ViewGroup rows = (ViewGroup) view.findViewById(ll_items);
        // With modify 0, rows cannot slide and the delete action stays hidden even though
        // delDataFolder is 1.
        view.bindFolders(folders, auth(0));
        TopicFolderListItem first = (TopicFolderListItem) rows.getChildAt(0);
        assertFalse(first.canSlide);
        assertEquals(View.GONE, first.findViewById(tv_topicfolder_delete).getVisibility());
        view.bindFolders(new ArrayList<TopicResFolder>(), auth(1));
        // Binding an empty list collapses the first child to zero height.
        assertEquals(0, view.getChildAt(0).getLayoutParams().height);

        view.bindFolders(folders, auth(1));
        first = (TopicFolderListItem) rows.getChildAt(0);
        TopicFolderListItem second = (TopicFolderListItem) rows.getChildAt(1);
        // The divider line is hidden on the first row and shown on later rows.
        assertEquals(View.GONE, first.findViewById(line).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(line).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(tv_topicfolder_delete).getVisibility());
        assertTrue(first.canSlide);

        final List<String> taps = new ArrayList<String>();
        // A dynamic proxy stands in for the listener. Every callback appends its method name
        // joined with the folder name, so the order and target of each tap can be compared in a
        // single list.
        view.setOnTopicResFolderListener((TopicFolderListView.TopicResFolderListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{TopicFolderListView.TopicResFolderListener.class},
                (proxy, method, args) -> taps.add(method.getName() + ((TopicResFolder) args[0]).getContent().getFolderName())));
        first.findViewById(mainview).performClick();
        second.findViewById(tv_topicfolder_updata).performClick();
        second.findViewById(tv_topicfolder_delete).performClick();
        assertEquals(Arrays.asList("onFolderClick资料", "onFolderUpdate作业", "onFolderDelete作业"), taps);

        // The width spec is EXACTLY 480. The height spec 0 means UNSPECIFIED, so the view takes
        // its natural height.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        view.layout(0, 0, 480, view.getMeasuredHeight());
        swipe(first);
        // An open row shifts its front view left by backWidth and shows the back view at the right
        // edge. For example, a backWidth of 120 gives a front at -120 and a back at 360.
        assertEquals(-first.backWidth, first.frontView.getLeft());
        assertEquals(480 - first.backWidth, first.backView.getLeft());
        // 拉开第二行时第一行关上
        swipe(second);
        assertEquals(-second.backWidth, second.frontView.getLeft());
        assertEquals(0, first.frontView.getLeft());
        // open(false) puts the row fully open without any looper time passing.
        first.open(false);
        assertEquals(-first.backWidth, first.frontView.getLeft());
    }

    /**
     * Drags 100 px left: down at x=400, moves at 380, 360, 340, 320 and 300 spaced 10 ms apart,
     * then up at 300.
     */
    private static void swipe(TopicFolderListItem row) {
        long time = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 400, 10, 0));
        for (int x = 380; x >= 300; x -= 20) {
            row.dispatchTouchEvent(MotionEvent.obtain(time, time += 10, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 300, 10, 0));
        // 没有绘制，手动推进动画
        ViewGroup rows = (ViewGroup) row.getParent();
        // 50 rounds of 20 ms advance one second of looper time. computeScroll runs on every
        // sibling so the row being closed settles as well as the one being opened.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (int j = 0; j < rows.getChildCount(); j++) {
                rows.getChildAt(j).computeScroll();
            }
        }
    }
}
