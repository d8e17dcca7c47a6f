/*
 * Handles a drag started from an unread badge. The badge hides once a plain-text drag begins and
 * shows again on a drop. When the drag ends, it reports onDragEnd with its conversation and
 * detaches itself from the view.
 */
package com.elnoren.mobile.chat.ui;

import android.content.ClipDescription;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;

import com.elnoren.mobile.chat.ConversationInfo;

class ItemDragListener implements View.OnDragListener {
    ConversationAdapter.ConversationViewHolder holder;
    ConversationInfo info;

    ItemDragListener(ConversationAdapter.ConversationViewHolder holder, ConversationInfo info) {
        this.holder = holder;
        this.info = info;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        int action = event.getAction();
        // Location events arrive continually during a drag, so they are kept out of the debug log.
        if (action != DragEvent.ACTION_DRAG_LOCATION) {
            Log.d("ConversationAdapter", "action:" + action + "; x=" + event.getX() + ";y=" + event.getY());
        }
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                // 确定此视图能否接受拖动的数据。
                if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    view.setVisibility(View.GONE);
                    return true;
                }
                return false;
            case DragEvent.ACTION_DRAG_LOCATION:
            case DragEvent.ACTION_DRAG_ENTERED:
            case DragEvent.ACTION_DRAG_EXITED:
                break;
            case DragEvent.ACTION_DROP:
                view.setVisibility(View.VISIBLE);
                view.setOnDragListener(null);
                break;
            // 拖动操作结束时触发的事件：
            case DragEvent.ACTION_DRAG_ENDED:
                if (holder.getAdapter().listener != null) {
                    holder.getAdapter().listener.onDragEnd(info);
                }
                view.setOnDragListener(null);
                break;
            default:
                return false;
        }
        return true;
    }

}
