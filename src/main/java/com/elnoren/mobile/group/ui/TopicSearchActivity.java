/*
 * Topic search screen built on SearchBaseActivity. onCreate reads the group and folder from the
 * args bundle, and each onSearch stacks a new TopicListFragment result page built from those
 * values and the query. finish returns the newest result page's changed and deleted topic lists.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.search.ui.SearchBaseActivity;

public class TopicSearchActivity extends SearchBaseActivity {
    private static final int REQUEST_TOPIC_LIST = 0xff23;

    private Group group;
    private TopicFolder folder;
    private TopicListFragment resultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is already set during the base class's creation
        // steps.
        searchType = 3;
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            group = args.getParcelable("groupInfo");
            folder = args.getParcelable("folder");
        }
    }

    @Override
    protected void onSearch(String searchContent) {
        Bundle args = new Bundle();
        // Each search adds a new fragment on the back stack rather than replacing the old one, and
        // resultFragment points at the newest. commitAllowingStateLoss lets the commit go through
        // even after state is saved.
        args.putInt("from", 1);
        args.putString("searchContent", searchContent);
        args.putParcelable("groupInfo", group);
        args.putParcelable("folder", folder);
        resultFragment = TopicListFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_search, resultFragment).addToBackStack(getClass().getName()).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if (requestCode == REQUEST_TOPIC_LIST) {
            // Passes the returned data on and closes. When a search has been run, finish below
            // then sets its own result in place of this one.
            setResult(RESULT_OK,data);
            finish();
        }
    }

    @Override
    public void finish() {
        if (resultFragment != null) {
            Intent data = new Intent();
            Bundle args = new Bundle();
            args.putSerializable("changedTopicList", resultFragment.getChangedTopicList());
            args.putSerializable("deletedTopicList", resultFragment.getDeletedTopicList());
            data.putExtra("args", args);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
