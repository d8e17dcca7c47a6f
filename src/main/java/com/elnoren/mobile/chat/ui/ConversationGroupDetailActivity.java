/*
 * Shows an EMGroup's members and lets the user switch to a remove mode, add members through a
 * ContactSelector, or leave the group. The group comes from GroupCacheManager or the chat SDK, and
 * member names come from ContactHelper's friend groups; refreshGroupView rebuilds the list
 * whenever either changes. Membership changes run in background tasks that receive this activity
 * and update its package-private fields and views.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.GroupCacheManager;
import com.elnoren.mobile.contacts.ContactHelper;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.FriendGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊详情：成员列表，添加、删除成员，退出群聊
 */
public class ConversationGroupDetailActivity extends BaseActivity implements View.OnClickListener,
        ContactHelper.OnFriendGroupsLoadedListener {

    /**
     * These fields are package-private so the tasks in this package can read and replace them.
     */
    String groupId;
    EMGroup group;
    List<ContactPersonInfo> members = new ArrayList<ContactPersonInfo>();
    View loadingView;
    TextView loadingText;
    ContactSelector contactSelector;

    private LinearLayout memberContainer;
    /**
     * Whether member rows show their remove buttons. Only refreshGroupView sets it.
     */
    private boolean removeMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_group_detail);
        groupId = getIntent().getStringExtra("groupId");
        // The cache is tried first. On a miss, the SDK's group is taken and cached so later
        // lookups reuse it.
        group = GroupCacheManager.getInstance(this).getGroup(groupId);
        if (group == null) {
            group = EMGroupManager.getInstance().getGroup(groupId);
            GroupCacheManager.updateGroup(group);
        }
        setTitle(group.getGroupName());
        memberContainer = (LinearLayout) findViewById(R.id.llMembers);
        loadingView = findViewById(R.id.loadingView);
        loadingText = (TextView) findViewById(R.id.loadingText);
        contactSelector = (ContactSelector) findViewById(R.id.contactSelector);
        contactSelector.setOnContactSelectListener(new ContactSelectionCallback(this));
        findViewById(R.id.btnRemoveMode).setOnClickListener(this);
        findViewById(R.id.btnAdd).setOnClickListener(this);
        findViewById(R.id.btnExit).setOnClickListener(this);
        findViewById(R.id.btnDeleteExit).setOnClickListener(this);
        // The first draw uses the friend groups cached so far, so members not found there show
        // their uid as their name until the load callback redraws.
        refreshGroupView(false);
        // 成员的名字来自好友分组
        new ContactHelper(this).loadFriendGroups(this);
    }

    @Override
    public void onFriendGroupsLoaded(List<FriendGroup> groups) {
        // Redraws with the current mode, so a reload does not drop the user out of remove mode.
        refreshGroupView(removeMode);
    }

    void refreshGroupView(boolean removeMode) {
        this.removeMode = removeMode;
        // Cleared and refilled in group order, one entry per uid, so it stays in step with
        // group.getMembers().
        members.clear();
        for (String uid : group.getMembers()) {
            members.add(findContact(uid));
        }
        memberContainer.removeAllViews();
        for (ContactPersonInfo member : members) {
            View item = getLayoutInflater().inflate(R.layout.group_member_item, memberContainer, false);
            ((TextView) item.findViewById(R.id.tvName)).setText(member.getName());
            View removeButton = item.findViewById(R.id.btnRemove);
            removeButton.setVisibility(removeMode ? View.VISIBLE : View.GONE);
            // The tag carries the member so onClick's fallback branch knows whom to remove; the
            // four action buttons have no such tag.
            removeButton.setTag(member);
            removeButton.setOnClickListener(this);
            memberContainer.addView(item);
        }
    }

    // 好友里找不到时名字显示 uid
    private ContactPersonInfo findContact(String uid) {
        // The first match across all friend groups wins. Example: uid "u9" found in no group gives
        // a new contact with uid and name both "u9".
        for (FriendGroup friendGroup : ContactHelper.getAllFriendGroups()) {
            for (ContactPersonInfo contact : friendGroup.getMembers()) {
                if (uid.equals(contact.getUid())) {
                    return contact;
                }
            }
        }
        ContactPersonInfo contact = new ContactPersonInfo();
        contact.setUid(uid);
        contact.setName(uid);
        return contact;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnAdd) {
            contactSelector.show(group.getMembers());
        } else if (id == R.id.btnRemoveMode) {
            // Toggles the mode and rebuilds every row with the new button visibility.
            refreshGroupView(!removeMode);
        } else if (id == R.id.btnExit) {
            // The only difference from the delete-and-exit button is that the second argument is
            // false here and true there.
            new ExitGroupTask(this, false, group).execute();
        } else if (id == R.id.btnDeleteExit) {
            new ExitGroupTask(this, true, group).execute();
        } else {
            // Any other clicked view is taken to be a member's remove button, so its tag must be a
            // ContactPersonInfo.
            ContactPersonInfo contact = (ContactPersonInfo) v.getTag();
            new RemoveContactTask(this, contact).execute(contact.getUid());
        }
    }

    void addSelectedContact(ContactPersonInfo contact) {
        updateContactInGroup(contact.getUid(), true);
    }

    void updateContactInGroup(String uid, boolean add) {
        // Each call starts a separate task with a single uid.
        if (add) {
            new AddGroupMemberTask(this).execute(uid);
        } else {
            new RemoveGroupMemberTask(this).execute(uid);
        }
    }
}
