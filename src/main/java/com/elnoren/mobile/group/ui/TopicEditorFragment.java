/*
 * Lets the user write a topic's text and post it to the group and optional folder given in the
 * arguments. A tap on send builds the create-topic URL and restarts a DataLoader. The loader hands
 * its Result to onCompleteInBackground, which turns the response's "data" object into a Topic. It
 * then passes the Result to onLoadFinished, which either finishes the host activity with RESULT_OK
 * and the topic or shows the server's message. The send button stays disabled from the tap until
 * the load finishes.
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
import android.widget.EditText;

import com.elnoren.core.BaseFragment;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.login.AccountManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.common.GsonHolder;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;
import com.google.gson.JsonParser;

/**
 * 发表话题
 */
public class TopicEditorFragment extends BaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Result>, DataLoader.OnCompleteListener {
    /**
     * The only loader id this fragment uses.
     */
    private static final int LOADER_ID = 1;

    private EditText contentEditText;
    private View sendButton;
    private Group group;
    private TopicFolder folder;

    public static TopicEditorFragment newInstance(Bundle args) {
        TopicEditorFragment fragment = new TopicEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_editor, container, false);
        contentEditText = (EditText) view.findViewById(R.id.etContent);
        sendButton = view.findViewById(R.id.btnSend);
        sendButton.setOnClickListener(this);
        // Both values come from the caller's arguments; "folder" may be absent, and then folder
        // stays null and the topic is posted without a folder id.
        group = getArguments().getParcelable("groupInfo");
        folder = getArguments().getParcelable("folder");
        return view;
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so text made only of spaces or line breaks counts as blank and is rejected with
        // a toast before any request is made.
        String content = contentEditText.getText().toString().trim();
        if (StringUtil.isBlank(content)) {
            ToastUtil.showText(getActivity(), "话题内容不能为空");
            return;
        }
        UserInfo userInfo = AccountManager.getInstance(getActivity()).getUserInfo();
        Bundle args = new Bundle();
        // Folder and user ids are optional: no folder or no saved user passes null, and the folder
        // id is turned into a String by string concatenation.
        args.putString("apiUrl", ApiUrls.getCreateTopicUrl(group.getId(), folder == null ? null : folder.getId() + "",
                userInfo == null ? null : userInfo.getId(), content));
        // 发送中不能重复点击
        sendButton.setEnabled(false);
        // restartLoader rather than initLoader, so each tap starts a new request instead of
        // getting back an earlier result.
        getLoaderManager().restartLoader(LOADER_ID, args, this);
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
        if (result.getStatus() == 1) {
            // Only a status of 1 is parsed; the Topic replaces the result's data, so
            // onLoadFinished can cast it directly.
            result.setData(GsonHolder.getInstance().fromJson(
                    JsonParser.parseString(result.getRawData()).getAsJsonObject().get("data"), Topic.class));
        }
    }

    @Override
    public void onLoadFinished(Loader<Result> loader, Result result) {
        // Destroyed at once so this finished result is not delivered to the fragment a second
        // time.
        getLoaderManager().destroyLoader(loader.getId());
        sendButton.setEnabled(true);
        if (result.getStatus() == 1) {
            Intent data = new Intent();
            // The key "topic" is the one TopicListFragment.onActivityResult reads back.
            data.putExtra("topic", (Topic) result.getData());
            finishWithResult(Activity.RESULT_OK, data);
        } else {
            ToastUtil.showText(getActivity(), result.getMessage());
        }
    }

    @Override
    public void onLoaderReset(Loader<Result> loader) {
    }

    public void finishWithResult(int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
        getActivity().finish();
    }
}
