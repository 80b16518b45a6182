/*
 * GridLayoutManager with auto-measure turned on, so a RecyclerView using it can wrap its content
 * height and show every row inside a scrolling parent.
 */
package com.example.yikangjie.yiyaojiedemo.CustomViewDemo;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

// 放在 ScrollView 中的网格：自动测量，显示全部行
public class FullyGridLayoutManager extends GridLayoutManager {
    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        setAutoMeasureEnabled(true);
    }
}
