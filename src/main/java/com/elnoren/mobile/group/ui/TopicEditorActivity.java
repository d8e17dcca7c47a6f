/*
 * Hosts TopicEditorFragment, built from the intent's args bundle, and lets that fragment handle
 * the back button.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.WindowManager;

import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.R;

public class TopicEditorActivity extends BaseActivity {
    private TopicEditorFragment editorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle args = getIntent().getBundleExtra("args");
        int type = args.getInt("inputType");
        // The soft-input mode is set before super.onCreate and setContentView. inputType 1 opens
        // with the keyboard hidden and any other value shows it; both resize the layout around it.
        // args must be present, since getInt is called on it directly.
        if (type == 1) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_editor);
        editorFragment = TopicEditorFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().add(
                R.id.flContainer, editorFragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (editorFragment != null) {
            // Back is handed to the fragment with code 0 and no data instead of finishing here.
            editorFragment.finishWithResult(0, null);
        } else {
            super.onBackPressed();
        }
    }
}
