/*
 * Lays out friend-group names as tappable labels in a LinearLayout, optionally followed by a text
 * box for a new group name. setLabels rebuilds every child each time it is called. Taps on a label
 * go to the listener registered through setItemOperateListener.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.contacts.FriendGroup;
import com.fanzhou.util.DisplayUtil;

import java.util.List;

/**
 * 分组标签，可带一个新建分组的输入框
 */
public class LabelView extends LinearLayout {
    /**
     * Kept across setLabels, so typed text survives a refresh.
     */
    private EditText editText;
    private OnItemOperateListener listener;

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * editable: the labels show as selected and the input box follows them.
     */
    public void setLabels(List<FriendGroup> labels, boolean editable) {
        removeAllViews();
        // 6dp converted to pixels for this screen, e.g. 18px at density 3; each label gets twice
        // this on the sides and this much above and below.
        int padding = DisplayUtil.dp2px(getContext(), 6);
        for (final FriendGroup group : labels) {
            TextView label = new TextView(getContext());
            label.setText(group.getName());
            label.setPadding(padding * 2, padding, padding * 2, padding);
            label.setTextColor(editable ? Color.WHITE : Color.DKGRAY);
            label.setBackgroundColor(editable ? Color.parseColor("#0099ff") : Color.parseColor("#eeeeee"));
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must be set before a label is tapped; it is read when the tap
                    // happens, not when the label is built.
                    listener.onLabelAdded(group);
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, padding, 0, 0);
            addView(label, params);
        }
        if (editable) {
            // Created only on the first editable call; later calls re-add the same instance after
            // removeAllViews has detached it.
            if (editText == null) {
                editText = new EditText(getContext());
                editText.setHint("新建分组");
            }
            addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setItemOperateListener(OnItemOperateListener listener) {
        this.listener = listener;
    }

    public String getEditTextVal() {
        // Returns an empty string when no input box was ever created; otherwise it returns the
        // trimmed text.
        return editText == null ? "" : editText.getText().toString().trim();
    }

    public interface OnItemOperateListener {
        void onLabelAdded(FriendGroup group);

        void onLabelRemoved(FriendGroup group);
    }
}
