/*
 * Toolbar that adds three TextViews in its constructor, placed at start, center and end through
 * Toolbar.LayoutParams gravity, and exposes setters that reach each one directly. The right view
 * starts with the text 编辑 and the other two start empty, so a caller must set the main title
 * before anything shows there.
 */
package com.example.yikangjie.yiyaojiedemo.CustomViewDemo;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

// 标题栏：左侧返回，中间标题，右侧“编辑/保存”
public class CustomToolbar extends Toolbar {
    private TextView leftView, mainTitleView, rightTitleView;

    /**
     * Only this two-argument constructor is defined, so creating the view in code also needs an
     * AttributeSet argument.
     */
    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftView = addTitle(Gravity.START, "");
        mainTitleView = addTitle(Gravity.CENTER, "");
        rightTitleView = addTitle(Gravity.END, "编辑");
    }

    /**
     * The padding of 24 is in raw pixels, so its visible size depends on screen density;
     * setGravity centers the text inside each view, while the gravity argument positions the view
     * within the toolbar.
     */
    private TextView addTitle(int gravity, String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 0, 24, 0);
        addView(view, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public void setLeftTitleClickListener(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setLeftBackgroundResource(int resId) {
        leftView.setBackgroundResource(resId);
    }

    public void setMainTitle(String title) {
        mainTitleView.setText(title);
    }

    public void setMainTitleColor(int color) {
        mainTitleView.setTextColor(color);
    }

    public void setRightTitleText(String text) {
        rightTitleView.setText(text);
    }

    public void setRightTitleColor(int color) {
        rightTitleView.setTextColor(color);
    }

    public void setRightTitleVisibility(int visibility) {
        rightTitleView.setVisibility(visibility);
    }

    public void setRightTitleClickListener(View.OnClickListener listener) {
        rightTitleView.setOnClickListener(listener);
    }
}
