/*
 * Shows a TopicListFragment for one folder, passing it the whole set of intent extras, and on back
 * returns the fragment's result bundle with RESULT_OK.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.core.BaseFragmentActivity;
import com.elnoren.mobile.R;

public class TopicListInFolderActivity extends BaseFragmentActivity {
    private TopicListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        Bundle args = getIntent().getExtras();
        listFragment = TopicListFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer,
                listFragment).commit();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = listFragment.getResultBundle();
        if (null != listFragment)
            intent.putExtras(bundle);
        // Back always finishes with RESULT_OK, whatever the fragment put in its bundle.
        setResult(RESULT_OK, intent);
        finish();
    }
}
