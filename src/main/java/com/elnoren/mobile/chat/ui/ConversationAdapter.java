/*
 * Backs a list of conversation rows. getView recycles row views through a ConversationViewHolder
 * kept in each view's tag, and bind fills one row from a ConversationInfo. The conversation's type
 * value and pin state decide which top, edit and delete buttons show, how unread counts appear,
 * and which labels and avatar are used. Row clicks, touches and drags go to small listener classes
 * that reach back through getAdapter to the one OnConversationActionListener, which may be null.
 * setShowFrom switches rows between a source-label mode with add-friend tags and the normal
 * pin-tag mode, taking effect on the next bind.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.util.ViewUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.util.ChatTimeFormatter;
import com.elnoren.mobile.chat.widget.ConversationAvatar;
import com.elnoren.mobile.contacts.ContactHelper;
import com.elnoren.mobile.util.TextViewUtils;
import com.fanzhou.util.DisplayUtil;

import java.util.List;
import java.util.regex.Pattern;

public class ConversationAdapter extends BaseAdapter {

    /**
     * Created in the constructor. bind uses it to ask whether a conversation's id belongs to a
     * friend.
     */
    private ContactHelper contactHelper;
    private Context context;
    /**
     * bind reads this each time, so after changing it callers need notifyDataSetChanged for
     * visible rows to switch.
     */
    private boolean showFrom = false;

    /**
     * Holds the caller's list itself, so the count and positions follow it, and changes to it need
     * notifyDataSetChanged.
     */
    private List<ConversationInfo> conversations;

    /**
     * Null until setActionListener is called. The forwarding listener classes read it through
     * getAdapter when an event arrives.
     */
    protected OnConversationActionListener listener;

    public ConversationAdapter(Context context, List<ConversationInfo> conversations) {
        this.conversations = conversations;
        this.context = context;
        contactHelper = new ContactHelper(context);
    }

    public void setActionListener(OnConversationActionListener l) {
        this.listener = l;
    }

    public void setShowFrom(boolean showFrom) {
        this.showFrom = showFrom;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return getConversation(position);
    }

    public ConversationInfo getConversation(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConversationViewHolder holder;
        // A new row is inflated and its holder stored as the view tag. A recycled row reuses that
        // holder, so bind must reset every view state an earlier conversation may have changed.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.conversation_list_item, null);
            holder = new ConversationViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ConversationViewHolder) convertView.getTag();
        }
        holder.bind(getConversation(position));
        return convertView;
    }

    public interface OnConversationActionListener {
        void onEdit(ConversationInfo info);

        void onDelete(ConversationInfo info);

        void onAvatarClick(ConversationInfo info);

        void onTop(ConversationInfo info);

        void onAddFriend(ConversationInfo info);

        void onFolderClick(ConversationFolder folder);
        
        void onDragEnd(ConversationInfo info);

        void onItemMenu(ConversationInfo info);

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Caches one row's child views, looked up once per inflated row, and rebinds them for each
     * conversation the row shows.
     */
    public class ConversationViewHolder {
        public TextView topView;
        public TextView editView;
        public TextView deleteView;
        public View container;
        public View imageContainer;
        public ConversationAvatar avatar;

        public TextView nameView;
        public TextView contentView;
        public TextView timeView;
        public TextView unreadCountView;
        private TextView fromView;
        private TextView tipView;
        private TextView topTagView;
        private ImageView courseTagView;
        private TextView unreadTagView;

        public CheckBox checkBox;
        public View checkArea;

        public ConversationViewHolder(View convertView) {
            container = ViewUtil.findView(convertView, R.id.itemContainer);
            checkBox = (CheckBox) ViewUtil.findView(convertView, R.id.cb_selected);
            imageContainer = ViewUtil.findView(convertView, R.id.fl_imageView);
            avatar = (ConversationAvatar) ViewUtil.findView(convertView, R.id.iv_icon);
            nameView = (TextView) ViewUtil.findView(convertView, R.id.tvName);
            timeView = (TextView) ViewUtil.findView(convertView, R.id.tvTime);
            contentView = (TextView) ViewUtil.findView(convertView, R.id.tvContent);
            topView = (TextView) ViewUtil.findView(convertView, R.id.tvTop);
            editView = (TextView) ViewUtil.findView(convertView, R.id.tvEdit);
            deleteView = (TextView) ViewUtil.findView(convertView, R.id.tvDelete);
            unreadCountView = (TextView) ViewUtil.findView(convertView, R.id.tv_unread_count);
            topTagView = (TextView) ViewUtil.findView(convertView, R.id.tvTopTag);
            fromView = (TextView) ViewUtil.findView(convertView, R.id.tvFrom);
            tipView = (TextView) ViewUtil.findView(convertView, R.id.tvTip);
            courseTagView = (ImageView) ViewUtil.findView(convertView, R.id.iv_course_tag);
            unreadTagView = (TextView) ViewUtil.findView(convertView, R.id.tv_unread_tag);
            checkArea = ViewUtil.findView(convertView, R.id.vCheckArea);

        }

        // Gives the listener classes access to the owning adapter
        ConversationAdapter getAdapter() {
            return ConversationAdapter.this;
        }

        /**
         * Text, avatar and badges are set first, then action buttons and tags. The click and touch
         * listeners are attached last, each capturing this conversation.
         */
        public void bind(final ConversationInfo info) {
            timeView.setText(ChatTimeFormatter.formatTime(info.getLastMsgTime(),
                    context));

            bindAvatar(info);

            // The tip is hidden when the tag is empty, so a recycled row does not keep an earlier
            // conversation's tag.
            if (TextUtils.isEmpty(info.getTag())) {
                tipView.setVisibility(View.GONE);
            } else {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(info.getTag());
            }

            bindTitleAndContent(info);

            // Other rows make the avatar area non-clickable, so a listener left by an earlier bind
            // does not fire.
            if (info.getType() == 1
                    && listener != null) {
                imageContainer.setOnClickListener(new AvatarClickListener(this,info));
            } else {
                imageContainer.setClickable(false);
            }

            int type = info.getType();
            int unReadCount = info.getUnReadCount();
            // Both badges are hidden first, so a recycled row shows only the one chosen below.
            unreadTagView.setVisibility(View.GONE);
            unreadCountView.setVisibility(View.GONE);
            if (unReadCount > 0) {
                // Type 21 shows a plain tag with 2 dp right and 5 dp top margins instead of a
                // number. Other types show the count unless isNoDisturbing is set.
                if (info.getType() == 21) {
                    unreadTagView.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) unreadTagView.getLayoutParams();
                    layoutParams.rightMargin = DisplayUtil.dp2px(context, 2f) ;
                    layoutParams.topMargin = DisplayUtil.dp2px(context, 5f);
                    unreadTagView.setLayoutParams(layoutParams);
                } else if (!info.isNoDisturbing()) {//不显示免打扰的未读角标
                    unreadCountView.setVisibility(View.VISIBLE);
                    // The cap applies outside types 1, 2 and 11. An unread count of 150 shows
                    // "99+" for type 8 but "150" for type 1.
                    if (unReadCount > 99
                            && type != 1
                            && type != 2
                            && type != 11) {
                        unreadCountView.setText("99+");
                    } else {
                        unreadCountView.setText("" + unReadCount);
                    }
                }
            }

            // Edit and delete appear for types 1, 2, 11 and 21, and the edit label differs for 21.
            // The top button depends only on the pin state below.
            boolean showTop = false;
            boolean showEdit = false;
            boolean showDelete = false;
            if (type == 1
                    || type == 2
                    || type == 11
                    || type == 21) {
                if (type == 21) {
                    editView.setText(R.string.edit_resource);
                    showEdit = true;
                    showDelete = true;
                } else {
                    editView.setText(R.string.move_resource);
                    showEdit = true;
                    showDelete = true;
                }


            }
            // In source mode the tag becomes an add-friend link for types 1, 8, 13 and 16 when the
            // id is not a friend. Otherwise it stays hidden.
            if (showFrom) {
                topTagView.setVisibility(View.GONE);
                if (info.getType() == 1
                        || info.getType() == 8
                        || info.getType() == 13
                        || info.getType() == 16) {
                    if (!contactHelper.isFriend(info.getId())) {
                        topTagView.setVisibility(View.VISIBLE);
                        topTagView.setText(context
                                .getString(R.string.pcenter_message_addfirend_addFriend));
                        topTagView.setOnClickListener(new AddFriendClickListener(this,info));

                    }
                }
            } else if (info.getTop() == 0 || info.getTop() == 1) {
                topTagView.setVisibility(View.GONE);
            } else {
                topTagView.setText(context
                        .getString(R.string.pcenter_replyme_Top));
                topTagView.setOnClickListener(null);
                topTagView.setVisibility(View.VISIBLE);
            }

            // Pin value 2 offers unpin and value 1 offers pin. Other values leave the top button
            // hidden.
            if (info.getTop() == 1 || info.getTop() == 2) {
                topView.setText(info.getTop() == 2 ? context
                        .getString(R.string.pcenter_replyme_Unpin) : context
                        .getString(R.string.pcenter_replyme_Top));
                showTop = true;
            }

            updateActionButtons(showTop, showEdit, showDelete);

            bindFrom(info);

            bindClickListeners(info);

        }

        /**
         * Uses the first avatar source that applies, in this order: a positive resource id, a list
         * picture, a non-empty URL. A negative resource id hides the avatar, and zero falls back
         * to the default group image.
         */
        private void bindAvatar(ConversationInfo info) {
            avatar.setVisibility(View.VISIBLE);
            if(21 == info.getType()){
                avatar.setAvatarType(11);
            }else{
                avatar.setAvatarType(1);
            }
            
            if (info.getImageResourse() > 0) {
                avatar.setImageResource(info.getImageResourse());
            }else  if (info.getListPic() != null) {
                avatar.setImage(info.getListPic());
            }

            else if (!TextUtils.isEmpty(info.getPic())) {
                    // The rewritten URL is stored back on the info, so later binds reuse it. For
                    // example ".../origin/a.jpg" becomes ".../100_100cQ50/a.jpg".
                    String pic = info.getPic();
                    if (pic.contains("origin")) {
                        pic = pic.replace("origin", "100_100cQ50");
                    } else if (pic.contains("star3")) {
                        // Only the first match is replaced: two numbers of at least two digits
                        // each, joined by an underscore, followed by any run of c, f, |, Q, 5 or
                        // 0. For example "640_480cQ50" becomes "100_100c".
                        Pattern patt = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*");
                        pic = patt.matcher(pic).replaceFirst("100_100c");
                    }
                    info.setPic(pic);
                    avatar.setImage(info.getPic());
            } else if(info.getImageResourse() < 0) {//info.getImageResourse() < 0时不设置默认头像
                avatar.setVisibility(View.GONE);
            } else {
                avatar.setImageResource(R.drawable.ic_default_group_avatar);
            }
        }

        /**
         * Fills the title and the preview line. The preview is hidden when the content is null or
         * empty.
         */
        private void bindTitleAndContent(final ConversationInfo info) {
            courseTagView.setVisibility(View.GONE);
            
            if (19 == info.getType()) {
              String title = info.getTitle();
              TextViewUtils.setText(nameView, title);
            } else {
                TextViewUtils.setText(nameView, info.getTitle());
            }
            if(info.getContent() != null && info.getContent().length() > 0){
                // A red mention prefix takes priority. Otherwise a muted row with unread messages
                // gets a grey prefix built from n_not_read and the count, plus a space.
                if (info.isAtMe()) {
                    String tag = context.getResources().getString(R.string.at_me_tag) + " ";
                    SpannableStringBuilder spannable = new SpannableStringBuilder(tag);
                    // The span covers only the prefix and its trailing space, so the appended
                    // content keeps its own formatting.
                    spannable.setSpan(new ForegroundColorSpan(0xffff0000), 0, tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.append(TextViewUtils.formatText(contentView, info.getContent()));
                    contentView.setText(spannable);
                } else if (info.isNoDisturbing() && info.getUnReadCount() > 0) {
                    String tag = context.getResources().getString(R.string.n_not_read, info.getUnReadCount()) + " ";
                    SpannableStringBuilder spannable = new SpannableStringBuilder(tag);
                    spannable.setSpan(new ForegroundColorSpan(0xff999999), 0, tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.append(TextViewUtils.formatText(contentView, info.getContent()));
                    contentView.setText(spannable);
                } else{
                    TextViewUtils.setText(contentView, info.getContent());
                }

                contentView.setVisibility(View.VISIBLE);
            }else{
                contentView.setVisibility(View.GONE);
            }
            
        }

        /**
         * New listeners are built on every bind so each one captures the current conversation.
         * Drag listeners on both badges are cleared because an earlier drag may have left one.
         */
        private void bindClickListeners(ConversationInfo info) {
            topView.setOnClickListener(new TopClickListener(this,info));
            editView.setOnClickListener(new EditClickListener(this,info));
            deleteView.setOnClickListener(new DeleteClickListener(this,info));

            unreadCountView.setOnDragListener(null);
            unreadCountView.setOnTouchListener(new UnreadCountTouchListener(this,info));
            unreadTagView.setOnDragListener(null);
            unreadTagView.setOnTouchListener(new UnreadTagTouchListener(this,info));

        }

        /**
         * The badge touch listeners call this on ACTION_DOWN, just before starting a drag from
         * that view.
         */
        final void setDragListener(View view, ConversationInfo info) {
            view.setOnDragListener(new ItemDragListener(this,info));
        }

        /**
         * The label shows only in source mode. For types 1 and 2 it shows the folder name in blue
         * with a folder click when the tag object is a ConversationFolder. Other types get fixed
         * labels or an empty string.
         */
        private void bindFrom(ConversationInfo info) {
            if (showFrom) {
                fromView.setVisibility(View.VISIBLE);
                int type = info.getType();
                fromView.setTextColor(0xffb3b3b3);
                // Colour and clickability are reset first, so a recycled row loses an earlier
                // folder link's look and click.
                fromView.setClickable(false);
                if (type == 2
                        || type == 1) {
                    Parcelable tagObj = info.getTagObj();
                    if (tagObj != null && tagObj instanceof ConversationFolder) {
                        ConversationFolder folder = (ConversationFolder) tagObj;
                        fromView.setText(folder.getName());
                        fromView.setTextColor(0xff0099ff);
                        fromView.setOnClickListener(new FolderClickListener(this,folder));
                    } else {
                        fromView.setText("消息");
                    }
                } else if (type == 16) {
                    fromView.setText("全网");
                } else if (type == 8) {
                    fromView.setText("通讯录");
                } else if (type == 21) {
                    fromView.setText("文件夹");
                } else {
                    fromView.setText("");
                }
            } else {
                fromView.setVisibility(View.GONE);
            }
        }

        /**
         * Adds 70 dp for top and 50 dp each for edit and delete, then sets the container's right
         * margin to minus that size in pixels, minus one more. For example, edit and delete alone
         * give 100 dp, so rightMargin is -dp2px(100) - 1.
         */
        public void updateActionButtons(boolean showTop, boolean showEdit,
                boolean showDelete) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container
                    .getLayoutParams();
            int margin = 0;
            if (showTop) {
                margin += 70;
                topView.setVisibility(View.VISIBLE);
            } else {
                topView.setVisibility(View.GONE);
            }
            if (showEdit) {
                margin += 50;
                editView.setVisibility(View.VISIBLE);
            } else {
                editView.setVisibility(View.GONE);
            }
            if (showDelete) {
                margin += 50;
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
            layoutParams.rightMargin = -DisplayUtil.dp2px(container.getContext(), margin) - 1;
            container.setLayoutParams(layoutParams);
        }
        
     
    }


}
