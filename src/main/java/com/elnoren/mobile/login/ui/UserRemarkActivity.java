/*
 * Edits a friend's remark name and friend-group membership, and submits both in one request. The
 * profile and current remark arrive in the args bundle. loadData reads the friend's original
 * groups from ContactHelper and copies them into selectedGroups. Both label views toggle
 * membership in that list, while updateRemovedGroups records original groups that were dropped,
 * and updateSaveButton re-checks for changes after every edit. On confirm, buildRemarkParams runs
 * on a worker thread, submitRemark starts a loader with the resulting URL, and
 * RemarkLoaderCallbacks shows the outcome and reloads all groups on success.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactHelper;
import com.elnoren.mobile.contacts.FriendGroup;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.AccountManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.loader.DataLoader;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserRemarkActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_LOADER_ID = 65521;

    /**
     * Limit applied by the length filter on nameEdit, so typed input beyond 14 characters is
     * dropped.
     */
    private static final int MAX_NAME_LENGTH = 14;

    private Button leftButton;
    private TextView titleView;
    private Button rightButton;
    EditText nameEdit;
    private ImageView deleteButton;
    View waitView;

    private LabelView selectedLabelView;
    private LabelView totalLabelView;


    Activity activity;
    private LoaderManager loaderManager;

    private UserProfile userProfile;
    /**
     * Remark as it was at load time. The empty default keeps setSelection and the rename check
     * working when the bundle or its friendMark entry is absent.
     */
    private String originalMark = "";
    private ContactHelper friendManager;
    /**
     * 新建分组
     */
    List<FriendGroup> newGroups;
    /**
     * 所有分组
     */
    List<FriendGroup> allGroups;
    /**
     * 需从原分组中移除的分组，提交时作为dgids
     */
    List<FriendGroup> removedGroups;
    /**
     * 原分组
     */
    private List<FriendGroup> originalGroups = null;
    /**
     * 已选分组
     */
    ArrayList<FriendGroup> selectedGroups = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark_group_edit);
        this.activity = this;
        this.loaderManager = activity.getLoaderManager();
        this.friendManager = new ContactHelper(activity);
        initViews();
    }

    private void initViews() {

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("args");
        if (bundle != null) {
            userProfile = (UserProfile) bundle.getSerializable("userInfo");
            originalMark = bundle.getString("friendMark", "");
        }

        leftButton = (Button) findViewById(R.id.btnLeft);
        titleView = (TextView) findViewById(R.id.tvTitle);
        rightButton = (Button) findViewById(R.id.btnRight);
        nameEdit = (EditText) findViewById(R.id.editName);
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_NAME_LENGTH)});
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        waitView = findViewById(R.id.pbWait);

        selectedLabelView = (LabelView) findViewById(R.id.lvSelectedLabel);
        totalLabelView = (LabelView) findViewById(R.id.lvTotalLabel);

        titleView.setText(R.string.make_group_default);
        rightButton.setText("确定");
        rightButton.setVisibility(View.VISIBLE);
        nameEdit.setHint("请输入备注");
        nameEdit.setText(originalMark);
        nameEdit.setSelection(originalMark.length());

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        loadData();

        // Must come after loadData, because the check reads selectedGroups, originalGroups and
        // removedGroups.
        updateSaveButton();

        // Registered last, so setText above does not fire it. From here on, each text change
        // re-evaluates the save button.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSaveButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData() {

        newGroups = new ArrayList<FriendGroup>();
        removedGroups = new ArrayList<FriendGroup>();

        selectedLabelView.setItemOperateListener(selectedListener);
        totalLabelView.setItemOperateListener(totalListener);

        // Requires the userInfo profile from args. uid takes priority and puid is used only when
        // uid is empty. If both are empty or the lookup returns null, the friend starts with no
        // groups.
        if (!StringUtil.isEmpty(userProfile.getUid())) {
            originalGroups = friendManager.getFriendGroupsByUid(userProfile.getUid());
        } else if (!StringUtil.isEmpty(userProfile.getPuid())) {
            originalGroups = friendManager.getFriendGroupsByPuid(userProfile.getPuid());
        }
        if (originalGroups == null) {
            originalGroups = new ArrayList<FriendGroup>();
        }
        selectedGroups = new ArrayList<FriendGroup>();
        // selectedGroups starts as a copy, so toggles never change originalGroups, which stays the
        // baseline for hasAddedGroup, cgids and the removed-group check.
        selectedGroups.addAll(originalGroups);
        refreshSelectedLabels();

        // allGroups may be null or empty; refreshTotalLabels then leaves the total view unchanged.
        allGroups = ContactHelper.getAllFriendGroups();
        refreshTotalLabels();
    }

    /**
     * 刷新已选标签组
     */
    final void refreshSelectedLabels() {
        selectedLabelView.setLabels(selectedGroups, true);
    }

    /**
     * 刷新
     */
    final void refreshTotalLabels() {
        if (allGroups != null && !allGroups.isEmpty()) {
            totalLabelView.setLabels(allGroups, false);
        }
    }

    /**
     * A tap toggles the group in the selection. An original group that is dropped is also
     * recorded in removedGroups.
     */
    private LabelView.OnItemOperateListener selectedListener = new LabelView.OnItemOperateListener() {
        @Override
        public void onLabelAdded(FriendGroup group) {
            // contains and remove rely on FriendGroup.equals, while updateRemovedGroups matches
            // groups by id.
            if (!selectedGroups.contains(group)) {
                selectedGroups.add(group);
            } else {
                selectedGroups.remove(group);
            }
            refreshSelectedLabels();
            updateRemovedGroups(group);
            updateSaveButton();
        }

        @Override
        public void onLabelRemoved(FriendGroup group) {
        }
    };

    /**
     * Matches by id and skips duplicates. An original group is recorded when it leaves the
     * selection and taken out when it is selected again, so only dropped groups are sent as dgids.
     */
    private void updateRemovedGroups(FriendGroup group) {
        boolean oldGroup = false;
        for (FriendGroup g : originalGroups) {
            if (StringUtil.isEqual(g.getId(), group.getId())) {
                oldGroup = true;
                break;
            }
        }
        // Example: with original groups [A,B], tapping B drops it from the selection and adds B
        // here. Tapping B again reselects it and removes it here, leaving removedGroups empty.
        // Groups that were not original are never recorded.
        if (oldGroup) {
            boolean contained = false;
            for (FriendGroup g : removedGroups) {
                if (StringUtil.isEqual(g.getId(), group.getId())) {
                    contained = true;
                    if (selectedGroups.contains(group)) {
                        // The break right after the removal stops the loop from advancing over the
                        // changed list.
                        removedGroups.remove(g);
                    }
                    break;
                }
            }
            if (!contained && !selectedGroups.contains(group)) {
                removedGroups.add(group);
            }
        }
    }

    /**
     * Toggles the selection and, like selectedListener, records a dropped original group in
     * removedGroups.
     */
    private LabelView.OnItemOperateListener totalListener = new LabelView.OnItemOperateListener() {
        @Override
        public void onLabelAdded(FriendGroup label) {
            if (!selectedGroups.contains(label)) {
                selectedGroups.add(label);
            } else {
                selectedGroups.remove(label);
            }
            refreshSelectedLabels();
            updateRemovedGroups(label);
            updateSaveButton();
        }

        @Override
        public void onLabelRemoved(FriendGroup label) {
        }
    };

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            hideKeyboard();
            activity.finish();
        } else if (v == rightButton) {
            hideKeyboard();
            startSubmit();
        } else if (v == deleteButton) {
            // Clearing the text fires the watcher, which re-evaluates the save button.
            nameEdit.setText("");
        }
    }

    /**
     * 关闭键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    private void submitRemark(List<NameValuePair> paramList) {
        // Destroying the old loader first makes initLoader create a new one with this apiUrl
        // instead of reusing the previous loader and its result.
        loaderManager.destroyLoader(REQUEST_LOADER_ID);
        // While waitView is visible, updateSaveButton cannot re-enable the button; onRemarkResult
        // hides it again.
        waitView.setVisibility(View.VISIBLE);
        rightButton.setClickable(false);
        String apiUrl = ApiUrls.getFriendRemarkUrl(paramList);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        loaderManager.initLoader(REQUEST_LOADER_ID, bundle, new RemarkLoaderCallbacks());
    }

    private void startSubmit() {
        // Disabled at once, so a second tap is blocked while the parameters are built.
        rightButton.setClickable(false);
        // buildRemarkParams runs on a new thread, and its list is handed back to the UI thread for
        // submitRemark, which touches views and the LoaderManager.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<NameValuePair> paramList = buildRemarkParams();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submitRemark(paramList);
                    }
                });
            }
        }).start();
    }

    /**
     * alias is sent only when the name changed. gnames, cgids and dgids are JSON arrays. Example:
     * original ids [1,2], selected [2,3], removedGroups [1] gives cgids ["3"] and dgids ["1"].
     */
    final List<NameValuePair> buildRemarkParams() {
        String name = nameEdit.getText().toString();
        // The name is compared with the remark at load time, so clearing an existing remark counts
        // as a change and sends an empty alias.
        boolean rename = !StringUtil.isEqual(name, originalMark);

        List<NameValuePair> result = new ArrayList<NameValuePair>();

        UserInfo userInfo = AccountManager.getInstance(activity).getUserInfo();
        // self is the logged-in user's id and friend is the profile's uid.
        result.add(new BasicNameValuePair("self", userInfo.getId()));
        result.add(new BasicNameValuePair("friend", userProfile.getUid()));
        if (rename) {
            result.add(new BasicNameValuePair("alias", name));
        }

        // groups
        String typedName = selectedLabelView.getEditTextVal();
        // Text typed into the label box becomes a new group with id "-50". It is sent by name in
        // gnames and is never sent as a cgid. The list is rebuilt on each call.
        newGroups.clear();
        if (!StringUtil.isEmpty(typedName)) {
            FriendGroup group = new FriendGroup();
            group.setId("-50");
            group.setName(typedName);
            newGroups.add(group);
        }
        if (newGroups != null && !newGroups.isEmpty()) {
            // 有新建分组
            int size = newGroups.size();
            String[] nameArray = new String[size];
            for (int i = 0; i < size; i++) {
                nameArray[i] = newGroups.get(i).getName();
            }
            // gnames is a JSON array of names; for example, typed text Work gives ["Work"].
            result.add(new BasicNameValuePair("gnames", joinStrings(nameArray)));
        }
        // cgids
        List<String> cgids = new ArrayList<String>();
        for (FriendGroup g : selectedGroups) {
            boolean oldGroup = false;
            for (FriendGroup g2 : originalGroups) {
                // Entries with id -50 are skipped in both checks, so a typed group never becomes a
                // cgid even if it is in selectedGroups.
                if (StringUtil.isEqual(g.getId(), g2.getId()) && !StringUtil.isEqual(g.getId(), "-50")) {
                    // 已在原分组中
                    oldGroup = true;
                    break;
                }
            }
            if (!oldGroup && !StringUtil.isEqual(g.getId(), "-50")) {
                // 新创建的不算已选分组，只算新建分组
                cgids.add(g.getId());
            }
        }
        if (!cgids.isEmpty()) {
            int size = cgids.size();
            String[] array = cgids.toArray(new String[size]);
            result.add(new BasicNameValuePair("cgids", joinStrings(array)));
        }
        // dgids
        if (removedGroups != null && !removedGroups.isEmpty()) {
            // 要从原分组删除的分组
            int size = removedGroups.size();
            String[] array = new String[size];
            for (int j = 0; j < size; j++) {
                array[j] = removedGroups.get(j).getId();
            }
            result.add(new BasicNameValuePair("dgids", joinStrings(array)));
        }
        return result;
    }

    /**
     * 重新加载分组
     */
    private void reloadFriendGroups() {
        // After a successful submit, the full group list is fetched again and the total view is
        // redrawn from it.
        friendManager.loadFriendGroups(new ContactHelper.OnFriendGroupsLoadedListener() {

            @Override
            public void onFriendGroupsLoaded(List<FriendGroup> groups) {
                allGroups = groups;
                refreshTotalLabels();
            }
        });
    }

    /**
     * 更新保存按钮
     */
    final void updateSaveButton() {
        String name = nameEdit.getText().toString();
        String typedName = selectedLabelView.getEditTextVal();
        // Greyed out only when nothing changed: same remark, no selected group outside the
        // originals, no dropped original group and no typed group name. Example: with originalMark
        // Tom, the text Tom and nothing selected or typed, the button is grey; typing Tommy turns
        // it blue.
        if ((StringUtil.isEqual(name, originalMark) && !hasAddedGroup())
                && (removedGroups == null || removedGroups.isEmpty())
                && StringUtil.isEmpty(typedName)) {
            // 备注名称未改变，未选择任何分组，则保存按钮变灰色不可用
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setClickable(false);
        } else {
            rightButton.setTextColor(Color.parseColor("#0099ff"));
            // Stays unclickable while a submit is waiting for its answer.
            rightButton.setClickable(waitView.getVisibility() != View.VISIBLE);
        }
    }

    /**
     * Returns true as soon as one selected group's id is not among the original ids. Dropping
     * groups alone gives false; updateSaveButton covers that case through removedGroups.
     */
    private boolean hasAddedGroup() {
        boolean result = false;
        if (selectedGroups != null) {
            for (FriendGroup g : selectedGroups) {
                boolean oldGroup = false;
                for (FriendGroup g2 : originalGroups) {
                    if (StringUtil.isEqual(g.getId(), g2.getId())) {
                        oldGroup = true;
                        break;
                    }
                }
                if (!oldGroup) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Callbacks for the remark request. The loader gets the apiUrl bundle, its result status is
     * parsed on the background thread, and onRemarkResult handles the result on the UI thread.
     */
    class RemarkLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            onRemarkResult(loader, data);
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(int taskId, Result result) {
                    DataParser.parseResultStatus(activity, result);
                }
            });
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        public void onRemarkResult(Loader<Result> loader, Result result) {
            // The loader is discarded once its result has been read; submitRemark creates a new
            // loader for each submit.
            loaderManager.destroyLoader(REQUEST_LOADER_ID);
            waitView.setVisibility(View.GONE);
            String msg = result.getMessage();
            // Status 1 counts as success. For either outcome, an empty server message falls back
            // to a default text.
            if (result.getStatus() == 1) {
                if (StringUtil.isEmpty(msg)) {
                    msg = "设置成功";
                }
                reloadFriendGroups();
            } else {
                if (StringUtil.isEmpty(msg)) {
                    msg = "设置失败";
                }
            }
            // Re-enabled for either outcome; the next edit lets updateSaveButton decide again.
            rightButton.setClickable(true);
            ToastUtil.showToast(activity, msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Serializes the array as a JSON array through Gson, so ids 3 and 5 give ["3","5"]. A null
     * array gives null.
     */
    private String joinStrings(String[] strings) {
        if (strings == null) {
            return null;
        }
        return new Gson().toJson(strings);
    }
}
