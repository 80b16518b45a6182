/*
 * Holds the activity given at construction for the page's bridge object; it declares no methods of
 * its own.
 */
package com.example.yikangjie.yiyaojiedemo.h5;

import android.support.v4.app.FragmentActivity;

/**
 * 网页调用的JS对象（名称 halloween）
 */
public class JsBridge {
    private FragmentActivity activity;

    public JsBridge(FragmentActivity activity) {
        this.activity = activity;
    }
}
