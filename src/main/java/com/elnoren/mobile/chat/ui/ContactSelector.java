/*
 * Panel view that lists the user's friends, each with a check box, and reports check changes and
 * name taps to a listener. show rebuilds the rows from ContactHelper's cached friend groups and
 * makes the panel visible; hide only hides it. The listener must be set before any row or the
 * close button can be tapped, because the callbacks call it directly.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactHelper;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.FriendGroup;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择联系人的面板：勾选即加入或移出群聊，点击名字选中该联系人
 */
public class ContactSelector extends LinearLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private final LinearLayout contactList;
    private OnContactSelectListener listener;

    /**
     * Inflates the layout into this view, so the contact list and close button must exist in it.
     * The close button shares onClick with the name rows.
     */
    public ContactSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.contact_selector, this);
        contactList = (LinearLayout) findViewById(R.id.llContacts);
        findViewById(R.id.btnClose).setOnClickListener(this);
    }

    public void setOnContactSelectListener(OnContactSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 列出各好友分组里的好友，每人一次，已在群里的打勾
     */
    public void show(List<String> memberIds) {
        // Rows are rebuilt from scratch on each show, so check marks reflect memberIds at that
        // moment, not earlier taps.
        contactList.removeAllViews();
        Set<String> listed = new HashSet<String>();
        for (FriendGroup group : ContactHelper.getAllFriendGroups()) {
            for (ContactPersonInfo contact : group.getMembers()) {
                // Set.add returns false for a uid already listed, so a friend who is in several
                // groups gets one row, taken from the first group in order.
                if (listed.add(contact.getUid())) {
                    addContactView(contact, memberIds.contains(contact.getUid()));
                }
            }
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void addContactView(ContactPersonInfo contact, boolean checked) {
        LinearLayout row = new LinearLayout(getContext());
        CheckBox checkBox = new CheckBox(getContext());
        // The state is set before the listener is attached, so pre-checking current members does
        // not fire onContactAdded.
        checkBox.setChecked(checked);
        // Both the check box and the name carry the contact, so the callbacks can recover it from
        // the view.
        checkBox.setTag(contact);
        checkBox.setOnCheckedChangeListener(this);
        TextView nameView = new TextView(getContext());
        nameView.setText(contact.getName());
        nameView.setTag(contact);
        nameView.setOnClickListener(this);
        row.addView(checkBox);
        // Width 0 with weight 1 gives the name all the width left after the check box.
        row.addView(nameView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        contactList.addView(row);
    }

    // 名字带着联系人，关闭按钮没有 tag，选中 null
    @Override
    public void onClick(View v) {
        listener.onContactSelected((ContactPersonInfo) v.getTag());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ContactPersonInfo contact = (ContactPersonInfo) buttonView.getTag();
        // Each toggle sends one call, so checking and then unchecking a row sends an add followed
        // by a remove.
        if (isChecked) {
            listener.onContactAdded(contact);
        } else {
            listener.onContactRemoved(contact);
        }
    }

    public interface OnContactSelectListener {
        void onContactSelected(ContactPersonInfo contact);

        void onContactAdded(ContactPersonInfo contact);

        void onContactRemoved(ContactPersonInfo contact);
    }
}
