/*
 * ListView that measures itself tall enough for every item, so an enclosing ScrollView does the
 * scrolling.
 */
package com.example.yikangjie.yiyaojiedemo.CustomViewDemo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在 ScrollView 中的 ListView：显示全部条目。测量期间 skipBinding 为 true，适配器可返回未绑定的条目。
 */
public class ListViewForScrollView extends ListView {
    public boolean skipBinding;

    public ListViewForScrollView(Context context) {
        super(context);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        skipBinding = true;
        // The largest size a MeasureSpec can carry, in AT_MOST mode, makes ListView add up all
        // item heights instead of fitting the space the ScrollView offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        skipBinding = false;
    }
}
