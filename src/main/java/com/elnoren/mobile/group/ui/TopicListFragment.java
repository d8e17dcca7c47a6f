/*
 * Lists a group's topics: all of them, one folder's, or those matching a search text. Users add a
 * topic through the editor or delete one with a long press. The list request and the delete
 * request both run through DataLoader under separate loader ids. onCompleteInBackground parses
 * only the list response, and onLoadFinished either replaces the list or removes the deleted
 * topic. New and deleted topics are also gathered in two lists that the host reads through
 * getResultBundle, and the loading flag tells the host, through canExit, whether a request is
 * still running.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.BaseFragment;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupDataManager;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.fanzhou.common.GsonHolder;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TDataList;
import com.fanzhou.util.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子话题列表：全部话题、文件夹中的话题或搜索结果
 */
public class TopicListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, LoaderManager.LoaderCallbacks<Result>, DataLoader.OnCompleteListener {
    private static final int REQUEST_NEW_TOPIC = 1;
    /**
     * Loader ids and request codes live in separate spaces, so LOADER_TOPICS and REQUEST_NEW_TOPIC
     * both being 1 does not clash.
     */
    private static final int LOADER_TOPICS = 1;
    private static final int LOADER_DELETE = 2;

    private Group group;
    private TopicFolder folder;
    private String searchContent;
    /**
     * The adapter is built on this same list object, so changes here show after
     * notifyDataSetChanged; replacing it with a new list would cut the adapter off.
     */
    private ArrayList<Topic> topics = new ArrayList<Topic>();
    /**
     * Topics created on this page, appended in order of creation and handed back through
     * getResultBundle.
     */
    private ArrayList<Topic> changedTopicList = new ArrayList<Topic>();
    private ArrayList<Topic> deletedTopicList = new ArrayList<Topic>();
    private TopicAdapter adapter;
    /**
     * Held from the long press until the delete response so onLoadFinished knows which topic to
     * drop; a second long press overwrites it.
     */
    private Topic deletingTopic;
    // 请求进行中时不能退出
    private boolean loading;

    public static TopicListFragment newInstance(Bundle args) {
        TopicListFragment fragment = new TopicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_list, container, false);
        Bundle args = getArguments();
        group = args.getParcelable("groupInfo");
        folder = args.getParcelable("folder");
        searchContent = args.getString("searchContent");
        // Publishes this page's group through the GroupDataManager singleton.
        GroupDataManager.getInstance().setGroup(group);
        view.findViewById(R.id.btnNewTopic).setOnClickListener(this);
        ListView listView = (ListView) view.findViewById(R.id.lvTopic);
        adapter = new TopicAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = new Bundle();
        // A null folder id lists the whole group; searchContent is passed on as given, including
        // null when no search was made.
        args.putString("apiUrl", ApiUrls.getTopicListUrl(group.getId(), folder == null ? null : folder.getId() + "", searchContent));
        loading = true;
        // initLoader, so a loader that is still alive is reused rather than started again.
        getLoaderManager().initLoader(LOADER_TOPICS, args, this);
    }

    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putParcelable("folder", folder);
        // Opens the editor for the same group and folder; the new topic comes back through
        // onActivityResult.
        args.putInt("inputType", 0);
        Intent intent = new Intent(getActivity(), TopicEditorActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_NEW_TOPIC);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NEW_TOPIC && resultCode == Activity.RESULT_OK && data != null) {
            Topic topic = (Topic) data.getSerializableExtra("topic");
            // Inserted at position 0, so the new topic shows at the top without reloading the
            // list.
            topics.add(0, topic);
            changedTopicList.add(topic);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 长按删除话题
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes topics, the list the adapter shows.
        deletingTopic = topics.get(position);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getDeleteTopicUrl(group.getId(), deletingTopic.getId()));
        loading = true;
        getLoaderManager().restartLoader(LOADER_DELETE, args, this);
        return true;
    }

    @Override
    public Loader<Result> onCreateLoader(int id, Bundle args) {
        DataLoader loader = new DataLoader(getActivity(), args);
        loader.setOnCompleteListener(this);
        return loader;
    }

    @Override
    public void onCompleteInBackground(int id, Result result) {
        DataParser.parseResultStatus(getActivity(), result);
        // Only the topic-list response is parsed here; the delete response keeps its raw data and
        // is checked by status alone.
        if (id == LOADER_TOPICS && result.getStatus() == 1) {
            TDataList<Topic> dataList = GsonHolder.getInstance().fromJson(result.getRawData(),
                    new TypeToken<TDataList<Topic>>() {}.getType());
            result.setData(dataList.getData().getList());
        }
    }

    @Override
    public void onLoadFinished(Loader<Result> loader, Result result) {
        // 销毁已完成的 loader，回到页面时不会重新请求
        getLoaderManager().destroyLoader(loader.getId());
        // Cleared on failure too, so a failed request never leaves the page unable to exit.
        loading = false;
        if (result.getStatus() != 1) {
            ToastUtil.showText(getActivity(), result.getMessage());
            return;
        }
        if (loader.getId() == LOADER_TOPICS) {
            topics.clear();
            topics.addAll((List<Topic>) result.getData());
        } else {
            // Removal goes by Topic.equals; the toast shows the server's message for the delete.
            topics.remove(deletingTopic);
            deletedTopicList.add(deletingTopic);
            ToastUtil.showText(getActivity(), result.getMessage());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Result> loader) {
    }

    public Group getGroup() {
        return group;
    }

    public ArrayList<Topic> getChangedTopicList() {
        return changedTopicList;
    }

    public ArrayList<Topic> getDeletedTopicList() {
        return deletedTopicList;
    }

    public Bundle getResultBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        bundle.putSerializable("changedTopicList", changedTopicList);
        bundle.putSerializable("deletedTopicList", deletedTopicList);
        return bundle;
    }

    public boolean canExit() {
        return !loading;
    }

    /**
     * 不是为返回结果打开的页面，退出时回到首页
     */
    public boolean shouldReturnToMain() {
        // getCallingActivity is null when the activity was started with startActivity rather than
        // startActivityForResult.
        return getActivity().getCallingActivity() == null;
    }

    private class TopicAdapter extends ArrayAdapter<Topic> {

        TopicAdapter() {
            super(getActivity(), android.R.layout.simple_list_item_1, topics);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // simple_list_item_1 inflates a TextView, which the cast relies on; its text is then
            // replaced with the topic content instead of toString.
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setText(getItem(position).getContent());
            return view;
        }
    }
}
