/*
 * Builds a vertical list of topic resource folder rows inside an inflated header, and collapses
 * the header to zero height when there are no folders. bindFolders rebuilds every row from the
 * folder list and the caller's permissions. It wires each row's swipe callbacks to
 * ItemSwipeHandler and its tap targets to the three folder click listeners, which report back
 * through the listener set by setOnTopicResFolderListener. selectedItems tracks swiped-open rows
 * so that starting to open one row closes the others. currentItem and listener are package-visible
 * so those click listeners can read them.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.bean.TopicResFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题资料文件夹列表，没有文件夹时高度为 0
 */
public class TopicFolderListView extends LinearLayout {
	private Context context;
	private LayoutInflater inflater;
	private LinearLayout headerView;
	private LinearLayout itemContainer;
	private RelativeLayout headerLayout;
	private View emptyView;
	
	/**
	 * Reassigned to each row as bindFolders inflates it, so after a bind it holds the last row
	 * added; the folder click listeners pass its value at click time.
	 */
	TopicFolderListItem currentItem;
	
	/**
	 * Null until setOnTopicResFolderListener is called, and the folder click listeners dereference
	 * it without a check.
	 */
	TopicResFolderListener listener;
	
	// 当前处于展开状态的条目
	private ArrayList<TopicFolderListItem> selectedItems = new ArrayList<TopicFolderListItem>();
	
	
	public TopicFolderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	
	public TopicFolderListView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context){
		this.context = context;
		setOrientation(VERTICAL);
		
		inflater = LayoutInflater.from(context);		
		// Inflated with no parent, so its layout params come from the addView call below;
		// bindFolders later casts and edits those params.
		headerView = (LinearLayout) inflater.inflate(R.layout.header_group_res_folder, null);
		itemContainer = (LinearLayout) headerView.findViewById(R.id.ll_items);
		
		LinearLayout.LayoutParams headerViewHolderLp = 
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0);
		addView(headerView, headerViewHolderLp);
		
	}
	
	/**
	 * auth 本人的权限，为 null 时不添加文件夹
	 */
	public void bindFolders(List<TopicResFolder> items, GroupAuth auth){
		// Clearing the rows and the open-row state first makes each call a full rebuild, so
		// binding the same list twice does not duplicate rows.
		itemContainer.removeAllViews();
		selectedItems.clear();
		// A null or empty list collapses the header back to height 0, which hides rows shown by an
		// earlier call.
		if (null == items || items.isEmpty()) {
			LinearLayout.LayoutParams itemHeaderHolderLp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
			itemHeaderHolderLp.height = 0;
			headerView.setLayoutParams(itemHeaderHolderLp);
		} else if (null != auth) {
			// With folders but a null auth, the rows are still cleared above, but nothing is added
			// and the header height stays as it was.
			for (int i = 0; i < items.size(); i ++ ) {
				TopicResFolder item = items.get(i);
				currentItem = (TopicFolderListItem) inflater.inflate(R.layout.item_topiclist_folder, null);
				currentItem.setOnSwipeListener(new ItemSwipeHandler());
				View lineView = currentItem.findViewById(R.id.line);
				// The divider is hidden on the first row only, so with three folders only rows 2
				// and 3 show theirs.
				if (i == 0) {
					lineView.setVisibility(View.GONE);
				} else {
					lineView.setVisibility(View.VISIBLE);
				}
				TextView tvName = (TextView) currentItem.findViewById(R.id.tv_name);
				ImageView ivFolder = (ImageView) currentItem.findViewById(R.id.ivFolder);
				ivFolder.setImageResource(R.drawable.group_res_collection);
				TextView btnDelete = (TextView) currentItem.findViewById(R.id.tv_topicfolder_delete);
				TextView btnUpdate = (TextView) currentItem.findViewById(R.id.tv_topicfolder_updata);
				// Both buttons start hidden, and only the delete button can be made visible below,
				// depending on auth.
				btnDelete.setVisibility(View.GONE);
				btnUpdate.setVisibility(View.GONE);
				ImageView ivRedTag = (ImageView) currentItem.findViewById(R.id.ivRedTag);
				ivRedTag.setVisibility(View.GONE);
				
				View mainView = currentItem.findViewById(R.id.mainview);
				tvName.setText(item.getContent().getFolderName());
				// Sliding is disabled only when neither the modify nor the delete topic folder
				// getter returns 1. Otherwise the row can slide, and the delete button shows when
				// getDelDataFolder returns 1.
				if (auth.getModifyTopicFolder() != 1
						&& auth.getDelTopicFolder() != 1) {
					currentItem.setCanSlide(false);
				} else {
					if (auth.getDelDataFolder() == 1) {
						btnDelete.setVisibility(View.VISIBLE);
					}
					currentItem.setCanSlide(true);
				}
				
				mainView.setOnClickListener(new FolderItemClickListener(this, item));
				btnDelete.setOnClickListener(new FolderDeleteClickListener(this, item));
				btnUpdate.setOnClickListener(new FolderUpdateClickListener(this, item));
				
				itemContainer.addView(currentItem);
			}
			//返回LayoutParams实例
			LinearLayout.LayoutParams itemHeaderHolderLp = (LinearLayout.LayoutParams)headerView.getLayoutParams();
			//修改LayoutParams的高度
			itemHeaderHolderLp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			//将修改后的LayoutParams再设置到对象中
			headerView.setLayoutParams(itemHeaderHolderLp);
			
		}
	}
	
	/**
	 * Keeps this view's open rows in selectedItems, which bindFolders empties with the rows.
	 */
	private class ItemSwipeHandler implements TopicFolderListItem.SwipeListener{

		@Override
		public void onClose(TopicFolderListItem item) {
			selectedItems.remove(item);
		}

		@Override
		public void onOpen(TopicFolderListItem item) {
			// Each onOpen adds the row, and each onClose removes one occurrence of it.
			selectedItems.add(item);
		}

		@Override
		public void onStartOpen(TopicFolderListItem item) {
			// Before a row starts opening, close(true) is called on every row recorded as open, so
			// the other open rows are closed as the new one opens.
			if (selectedItems.size() > 0) {
				for (TopicFolderListItem topicListItem : selectedItems) {
					topicListItem.close(true);
				}
			}
		}

		@Override
		public void onStartClose(TopicFolderListItem item) {
			
		}
		
		
	}
	
	/**
	 * This must be called before any row is tapped, because the folder click listeners read
	 * listener directly.
	 */
	public void setOnTopicResFolderListener(TopicResFolderListener listener){
		this.listener = listener;
	}
	
	/**
	 * Each callback receives the bound folder and the view's currentItem as it is at the time of
	 * the tap.
	 */
	public interface TopicResFolderListener{
		public void onFolderClick(TopicResFolder item, TopicFolderListItem currentItem);
		public void onFolderUpdate(TopicResFolder item, TopicFolderListItem currentItem);
		public void onFolderDelete(TopicResFolder item, TopicFolderListItem currentItem);
	}
}
