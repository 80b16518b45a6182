/*
 * A DsBridgeWebView whose constructor swaps the context on API levels 21 and 22 only, using a
 * configuration context built from an empty Configuration; on other levels the given context
 * passes through unchanged.
 */
package com.example.yikangjie.yiyaojiedemo.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;

public class YiYaoJieWebView extends DsBridgeWebView {
    public YiYaoJieWebView(Context context, AttributeSet attrs) {
        super(wrapContext(context), attrs);
    }

    private static Context wrapContext(Context context) {
        Context newContext = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP  && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            newContext = context.createConfigurationContext(new Configuration());
        }
        return newContext;
    }
}
