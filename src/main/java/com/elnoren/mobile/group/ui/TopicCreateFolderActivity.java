/*
 * Lets the user name a topic folder and either create it or rename an existing one, then returns
 * the server's folder to the caller. onCreate reads the account, binds the views, reads the
 * intent's isCreate, groupInfo and folder extras, and wires clicks, in that order. Pressing save
 * picks an API URL from the mode and the public/private choice, then starts a DataLoader under one
 * of two loader ids. onCompleteInBackground parses the raw JSON into the Result by that id.
 * onLoadFinished removes the loader and routes the same id to a finishWith method, which sets
 * RESULT_OK extras and closes the screen.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.BaseFragmentActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.GroupTopicFolder;
import com.elnoren.mobile.group.bean.TopicResFolder;
import com.elnoren.mobile.login.AccountManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.common.GsonHolder;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建新文件夹
 */
public class TopicCreateFolderActivity extends BaseFragmentActivity implements View.OnClickListener, DataLoader.OnCompleteListener {


    /**
     * Loader ids also choose the route: parsing and dispatch both switch on them, so a public
     * create or update and a personal create must keep distinct values.
     */
    private static final int LOADER_ID_GROUP_FOLDER = 0;
    private static final int LOADER_ID_TOPIC_FOLDER = 0x8001;
    //创建文件夹类型,1 公共， 2个人
    public static final int TYPE_PUBLIC = 1;
    public static final int TYPE_PRIVATE = 2;

    private EditText nameEditText;
    private View progressBar;// 加载圈
    private Button rightButton;
    private Button leftButton;
    private TextView titleView;
    private UserInfo userInfo;

    private boolean isCreate;
    private InputMethodManager inputMethodManager;
    private ImageView deleteButton;
    private Group group;
    private TopicFolder folder;
    private String apiUrl;
    private RadioGroup folderTypeGroup;
    private RelativeLayout publicLayout, privateLayout;//创建文件夹 公开和私有 布局
    /**
     * Starts as TYPE_PUBLIC; saveFolder reads it to choose between the group URL and the personal
     * URL, and in update mode only the public branch exists.
     */
    int folderType = TYPE_PUBLIC;//默认公开


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_folder_create);
        userInfo = AccountManager.getInstance(this).getUserInfo();
        // initViews must run before initData, which writes the title into titleView.
        // initFolderTypeView must come after initData because it reads isCreate.
        initViews();
        initData();
        setClickListeners();
        initFolderTypeView();
    }

    private void initFolderTypeView() {
        // The public/private choice only appears when creating. The radio button matching
        // folderType is checked before the listener is attached, so that first check does not
        // reach TopicRadioChangeListener.
        if (isCreate) {
            folderTypeGroup.setVisibility(View.VISIBLE);
            if (folderType == TYPE_PUBLIC) {
                folderTypeGroup.check(R.id.rbPublic);
            } else {
                folderTypeGroup.check(R.id.rbPrivate);
            }
            folderTypeGroup.setOnCheckedChangeListener(new TopicRadioChangeListener(this));
        } else {
            folderTypeGroup.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        nameEditText = (EditText) findViewById(R.id.editGroupName);
        // Every edit reruns updateSaveButton through this watcher, so the save label's colour
        // tracks whether the field is empty.
        nameEditText.addTextChangedListener(new NameTextWatcher());
        progressBar = findViewById(R.id.pbWait);
        progressBar.setVisibility(View.GONE);
        rightButton = (Button) findViewById(R.id.btnRight);
        leftButton = (Button) findViewById(R.id.btnLeft);
        titleView = (TextView) findViewById(R.id.tvTitle);
        rightButton.setText("保存");
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        folderTypeGroup = (RadioGroup) findViewById(R.id.rgFolderType);
        publicLayout = (RelativeLayout) findViewById(R.id.rl_public);
        privateLayout = (RelativeLayout) findViewById(R.id.rl_private);
        // Called once here to set the first colour before any text is entered.
        updateSaveButton();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, isCreate keeps its default false, so the screen starts in update mode;
        // folder is read only in update mode.
        if (bundle != null) {
            isCreate = bundle.getBoolean("isCreate");
            group = bundle.getParcelable("groupInfo");
            if (!isCreate) {
                folder = bundle.getParcelable("folder");
            }
        }
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isCreate) {
            titleView.setText("建文件夹");
        } else {
            titleView.setText("更新文件夹");
        }

    }

    private void setClickListeners() {
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        privateLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLeft) {
            hideKeyboard();
            finish();
        } else if (id == R.id.btnRight) {
            saveFolder();
        } else if (id == R.id.iv_delete) {
            nameEditText.setText("");
        } else if (id == R.id.rl_public) {
            folderTypeGroup.check(R.id.rbPublic);
        } else if (id == R.id.rl_private) {
            folderTypeGroup.check(R.id.rbPrivate);
        }
    }

    private void saveFolder() {
        MobclickAgent.onEvent(this, "createFolder");
        hideKeyboard();
        String fileName = nameEditText.getText().toString().trim();
        // The name is trimmed first, so input of only spaces counts as blank and no request is
        // sent.
        if (StringUtil.isBlank(fileName)) {
            ToastUtil.showText(this, "文件夹名字不能为空!!");
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        LoaderManager loaderManager = getSupportLoaderManager();
        // initLoader reuses a loader that already exists under the same id. Destroying the group
        // loader first makes a repeat save start a fresh request with the new URL.
        loaderManager.destroyLoader(LOADER_ID_GROUP_FOLDER);
        Bundle bundle = new Bundle();

        if (isCreate) {
            //创建文件夹
            if (folderType == TYPE_PUBLIC) {
                apiUrl = ApiUrls.getCreateGroupFolderUrl(this, group.getId(), fileName);
                bundle.putString("apiUrl", apiUrl);
                loaderManager.initLoader(LOADER_ID_GROUP_FOLDER, bundle, new FolderLoaderCallbacks(fileName));
            } else if (userInfo != null) {
                // The group id and the user's puid are parsed as numbers here, so both must be
                // numeric strings or parsing throws. The request runs under the personal-folder
                // loader id.
                apiUrl = ApiUrls.getCreatePersonalFolderUrl(1, Integer.parseInt(group.getId()), Long.parseLong(userInfo.getPuid()), fileName, -1L);
                bundle.putString("apiUrl", apiUrl);
                loaderManager.initLoader(LOADER_ID_TOPIC_FOLDER, bundle, new FolderLoaderCallbacks(fileName));
            }
        } else {
            //群组更新文件夹
            if (folderType == TYPE_PUBLIC) {
                // Renaming uses the existing folder's id; folder is read from the intent only when
                // isCreate is false.
                apiUrl = ApiUrls.getUpdateFolderUrl(this, folder.getId() + "", fileName, group.getId());
                bundle.putString("apiUrl", apiUrl);
                loaderManager.initLoader(LOADER_ID_GROUP_FOLDER, bundle, new FolderLoaderCallbacks(fileName));
            }
        }
    }

    /**
     * One instance is created per save. onCreateLoader builds a DataLoader from the bundle holding
     * apiUrl and points its completion listener at this activity's onCompleteInBackground.
     */
    private class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private String fileName;

        public FolderLoaderCallbacks(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(TopicCreateFolderActivity.this, args);
            loader.setOnCompleteListener(TopicCreateFolderActivity.this);
            return loader;
        }

        public void onLoadResult(Loader<Result> loader, Result result) {
            // The loader is removed as soon as its result arrives, so it does not deliver the same
            // result again and the next save builds a new one.
            getSupportLoaderManager().destroyLoader(loader.getId());
            progressBar.setVisibility(View.GONE);
            dispatchResult(loader.getId(), result);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The raw LoaderCallbacks type gives untyped arguments; this casts them and hands off
            // to onLoadResult.
            onLoadResult((Loader<Result>) loader, (Result) data);
        }
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
    }

    /**
     * Fills the Result's status, data and message, which the finishWith methods later read. The
     * parser is chosen by loader id, and an empty raw response leaves the Result as it was.
     */
    @Override
    public void onCompleteInBackground(int id, Result result) {
        String rawResult = result.getRawData();
        if (StringUtil.isEmpty(rawResult)) {
            return;
        }
        switch (id) {
            case LOADER_ID_GROUP_FOLDER: {
                parseGroupFolderResult(result);
                break;
            }
            case LOADER_ID_TOPIC_FOLDER: {
                parseFolderResult(result);
                break;
            }
        }
    }

    private void parseFolderResult(Result result) {
        String rawResult = result.getRawData();
        if (StringUtil.isEmpty(rawResult)) {
            return;
        }
        JSONObject object = null;
        try {
            object = new JSONObject(rawResult);
            // optInt gives 0 when result is missing, so only an explicit 1 counts as success.
            // Example: result 1, msg ok and a data object become status 1, a TopicResFolder and
            // message ok; result 0 with errorMsg e becomes status 0 and message e.
            int r = object.optInt("result");
            String msg = object.optString("msg");
            String errorMsg = object.optString("errorMsg");

            if (r == 1) {
                // getString throws when data is absent, and the broad catch below then leaves the
                // Result's status, data and message unset.
                TopicResFolder topicFolder = GsonHolder.getInstance().fromJson(object.getString("data"),TopicResFolder.class);
                result.setStatus(1);
                result.setData(topicFolder);
                result.setMessage(msg);
            } else {
                result.setStatus(0);
                result.setMessage(errorMsg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseGroupFolderResult(Result result) {
        String rawResult = result.getRawData();
        if (StringUtil.isEmpty(rawResult)) {
            return;
        }
        JSONObject object = null;
        try {
            object = new JSONObject(rawResult);
            // data is parsed before the result flag is checked. A response without "data" gives a
            // null folder. Only JSONException is caught here.
            GroupTopicFolder topicFolder = GsonHolder.getInstance().fromJson(object.optString("data"),GroupTopicFolder.class);
            int r = object.optInt("result");
            String msg = object.optString("msg");
            String errorMsg = object.optString("errorMsg");
            // Unlike the personal parser, this one attaches the parsed folder on failure too, and
            // the failure message comes from errorMsg.
            if (r == 1) {
                result.setStatus(1);
                result.setData(topicFolder);
                result.setMessage(msg);
            } else {
                result.setStatus(0);
                result.setData(topicFolder);
                result.setMessage(errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after onLoadResult has hidden the progress bar; ids other than the two known ones are
     * ignored.
     */
    private void dispatchResult(int id, Result result) {
        switch (id) {
            case LOADER_ID_GROUP_FOLDER:
                finishWithGroupFolder(result);
                break;
            case LOADER_ID_TOPIC_FOLDER:
                finishWithTopicResFolder(result);
                break;
            default:
                break;
        }

    }

    /**
     * On success a toast shows the server message, but the screen only closes when a
     * TopicResFolder was parsed. The caller receives it under topicResFolder with folderType
     * TYPE_PRIVATE. On failure only the message is shown and the user can try again.
     */
    private void finishWithTopicResFolder(Result result) {
        if (result.getStatus() == 1) {
            ToastUtil.showText(this, result.getMessage());
            if (result.getData() != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("topicResFolder", (TopicResFolder) result.getData());
                bundle.putInt("folderType", TYPE_PRIVATE);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            ToastUtil.showText(this, result.getMessage());
        }
    }

    /**
     * Returns the group folder's name and id as plain strings rather than the object. They are
     * tagged TYPE_PUBLIC, which lets the caller tell them from a personal folder.
     */
    private void finishWithGroupFolder(Result result) {
        if (result.getStatus() == 1) {
            ToastUtil.showText(this, result.getMessage());
            if (result.getData() != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                GroupTopicFolder folder = (GroupTopicFolder) result.getData();
                bundle.putString("name", folder.getName());
                bundle.putString("id", folder.getId());
                //群组文件夹
                bundle.putInt("folderType", TYPE_PUBLIC);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            ToastUtil.showText(this, result.getMessage());
        }
    }


    private void updateSaveButton() {
        // This method never hides or disables the save label. Only its colour switches: the active
        // colour for a non-empty name, grey for an empty one. saveFolder does the actual blank
        // check.
        rightButton.setText("保存");
        if (nameEditText.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    class NameTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSaveButton();
        }
    }
}
