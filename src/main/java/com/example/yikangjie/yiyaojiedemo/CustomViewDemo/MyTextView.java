/*
 * Plain TextView subclass: its three constructors only forward to TextView, so it behaves exactly
 * like TextView and adds no logic of its own.
 */
package com.example.yikangjie.yiyaojiedemo.CustomViewDemo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示简介、正文等长文本的 TextView。
 */
public class MyTextView extends TextView {
    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
