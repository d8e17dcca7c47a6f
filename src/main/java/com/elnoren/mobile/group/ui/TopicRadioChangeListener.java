/*
 * Keeps the folder type on the create-folder activity in step with its public and private radio
 * buttons by writing the matching constant into its folderType field; any other checked id leaves
 * the field unchanged.
 */
package com.elnoren.mobile.group.ui;

import android.widget.RadioGroup;

import com.elnoren.mobile.R;

/**
 * 文件夹类型选择：公开或私有
 */
class TopicRadioChangeListener implements RadioGroup.OnCheckedChangeListener {
    final TopicCreateFolderActivity activity;

    TopicRadioChangeListener(TopicCreateFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rbPublic) {
            activity.folderType = TopicCreateFolderActivity.TYPE_PUBLIC;
        } else if (checkedId == R.id.rbPrivate) {
            activity.folderType = TopicCreateFolderActivity.TYPE_PRIVATE;
        }
    }
}
