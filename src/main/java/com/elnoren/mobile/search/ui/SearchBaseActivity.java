/*
 * Base search screen. On a tap of the search button it trims the box's text and shows a toast if
 * the text is blank. Otherwise it hands the text to the subclass's onSearch, and subclasses decide
 * what searchType means.
 */
package com.elnoren.mobile.search.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elnoren.core.BaseActivity;
import com.elnoren.mobile.R;
import com.fanzhou.util.StringUtil;
import com.fanzhou.util.ToastUtil;

/**
 * 搜索页：搜索框和按钮，结果放在 fragment_search 中
 */
public abstract class SearchBaseActivity extends BaseActivity implements View.OnClickListener {
    // 搜索类型，子类在 onCreate 之前设置
    protected int searchType;
    private EditText searchEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_base);
        searchEditText = (EditText) findViewById(R.id.etSearch);
        findViewById(R.id.btnSearch).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimming turns " book " into "book", so input made only of whitespace never reaches
        // onSearch.
        String content = searchEditText.getText().toString().trim();
        if (StringUtil.isBlank(content)) {
            ToastUtil.showText(this, "请输入搜索内容");
            return;
        }
        onSearch(content);
    }

    /**
     * Called on the UI thread, and only with non-blank, trimmed text.
     */
    protected abstract void onSearch(String searchContent);
}
