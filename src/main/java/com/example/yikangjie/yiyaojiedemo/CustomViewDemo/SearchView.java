/*
 * Compound view that inflates its layout into itself, fills the category spinner, and routes the
 * search and back buttons to listeners the caller installs. A search tap reads the keyword and the
 * spinner selection at that moment and passes both on; typing alone triggers nothing.
 */
package com.example.yikangjie.yiyaojiedemo.CustomViewDemo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.example.yikangjie.yiyaojiedemo.R;

/**
 * 搜索栏：返回、分类选择、关键字输入和搜索按钮
 */
public class SearchView extends LinearLayout {
    private EditText keywordEdit;
    private Spinner categorySpinner;
    private OnSearchClickListener searchListener;
    private OnBackClickListener backListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_view, this);
        keywordEdit = (EditText) findViewById(R.id.search_view_keyword);
        categorySpinner = (Spinner) findViewById(R.id.search_view_category);
        // Categories appear in this order, and the Spinner starts on the first, 会议; the label
        // string itself is what reaches the search listener.
        categorySpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
                new String[]{"会议", "资讯", "指南", "发布", "课堂", "课件"}));
        findViewById(R.id.search_view_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnClickSearch must have run before this button is tapped, because the
                // listener is called without a null check; setOnClickBack has the same rule for
                // the back button.
                searchListener.onSearchClick(keywordEdit.getText().toString().trim(),
                        (String) categorySpinner.getSelectedItem());
            }
        });
        findViewById(R.id.search_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backListener.onBackClick();
            }
        });
    }

    public void setOnClickSearch(OnSearchClickListener listener) {
        this.searchListener = listener;
    }

    public void setOnClickBack(OnBackClickListener listener) {
        this.backListener = listener;
    }
}
