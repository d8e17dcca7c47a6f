/*
 * Hosts a TopicListFragment built from the intent's args bundle and decides on back what, if
 * anything, to return.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupDataManager;
import com.elnoren.mobile.main.ui.MainTabActivity;

public class TopicListActivity extends BaseActivity {
    private TopicListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        Bundle args = getIntent().getBundleExtra("args");
        listFragment = TopicListFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer,
                listFragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (listFragment == null) {
            finish();
            return;
        }
        // The fragment can refuse the exit, and then back does nothing.
        if (!listFragment.canExit()) {
            return;
        }
        // One branch resets GroupDataManager and opens MainTabActivity with CLEAR_TOP and
        // SINGLE_TOP, so an existing main screen is reused and the activities above it are closed.
        // The other returns RESULT_OK with the group and the changed and deleted topic lists under
        // args.
        if (listFragment.shouldReturnToMain()) {
            GroupDataManager.getInstance().reset();
            Intent intent = new Intent(TopicListActivity.this, MainTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            Intent data = new Intent();
            Bundle args = new Bundle();
            args.putParcelable("groupInfo", listFragment.getGroup());
            args.putSerializable("changedTopicList", listFragment.getChangedTopicList());
            args.putSerializable("deletedTopicList", listFragment.getDeletedTopicList());
            data.putExtra("args", args);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
