/*
 * WebView subclass that can be inflated from layout XML; initJsBridge turns on JavaScript and DOM
 * storage.
 */
package com.example.yikangjie.yiyaojiedemo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 带JS桥的WebView：开启JavaScript和DOM存储，桥对象由调用方注册
 */
public class DsBridgeWebView extends WebView {
    public DsBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initJsBridge(Object bridge, String namespace) {
        // Must be called before loading a page that needs scripts or DOM storage.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
