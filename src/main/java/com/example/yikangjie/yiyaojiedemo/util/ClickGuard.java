/*
 * Throttles repeated clicks on one view, keyed by its hash code, with the state shared across all
 * views.
 */
package com.example.yikangjie.yiyaojiedemo.util;

import android.view.View;

public class ClickGuard {

    private static long lastViewHash;
    private static long lastClickTime;

    /** 防止多次重复点击 **/
    public static boolean isFastClick(View view) {
        int viewHash;
        if (view == null) {
            viewHash = 0;
        } else {
            viewHash = view.hashCode();
        }
        if (lastViewHash != viewHash) {
            lastViewHash = viewHash;
        } else if (lastClickTime != 0) {
            long dur = System.currentTimeMillis() - lastClickTime;
            if (dur <= 2000) { // 间隔到2秒后才能再次点击
                return false;
            }
        }
        // A return of true lets the click through. Only accepted clicks update the time, so taps
        // on one view at 1000, 2500 and 3100 ms give true, false, true.
        lastClickTime = System.currentTimeMillis();
        return true;
    }
}
