/*
 * Starts a drag from the unread tag badge when it is pressed on a type 1, 2 or 11 conversation. On
 * ACTION_DOWN it first installs an ItemDragListener on the tag through the holder, then starts a
 * drag carrying the conversation id as plain text, with the tag as its shadow. Every other action
 * or type returns false and leaves the event unconsumed.
 */
package com.elnoren.mobile.chat.ui;

import android.content.ClipData;
import android.content.ClipDescription;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.mobile.chat.ConversationInfo;

class UnreadTagTouchListener implements View.OnTouchListener {
    private final ConversationAdapter.ConversationViewHolder holder;
    private final ConversationInfo info;

    UnreadTagTouchListener(ConversationAdapter.ConversationViewHolder holder, ConversationInfo info) {
        this.holder = holder;
        this.info = info;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN &&
                (info.getType() == 1 ||
                        info.getType() == 2 ||
                        info.getType() == 11)) {
            //拖动的数据
            Log.d("ConversationAdapter", "tv_unread_count onTouch:");
            holder.setDragListener(view, info);
            ClipData.Item item = new ClipData.Item(info.getId());
            ClipData dragData = new ClipData(info.getId(),
                    new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                    item);

            // 实例化 View.DragShadowBuilder 类的一个对象
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
            view.startDrag(dragData,  // 被拖动的数据
                    myShadow,  // 拖动过程中要显示的 drag shadow
                    null,         // 此处不需要数据
                    0);    //标志值, 此处不需要
        } else {
            return false;
        }
        return true;
    }
}
