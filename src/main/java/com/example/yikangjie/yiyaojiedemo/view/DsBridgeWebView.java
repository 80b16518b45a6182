package com.example.yikangjie.yiyaojiedemo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 带JS桥的WebView：开启JavaScript并把桥对象注册给网页
 */
public class DsBridgeWebView extends WebView {
    public DsBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initJsBridge(Object bridge, String namespace) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(bridge, namespace == null ? "jsBridge" : namespace);
    }
}
