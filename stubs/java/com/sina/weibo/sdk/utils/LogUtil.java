// Stand-in for the Weibo SDK's LogUtil (com.sina.weibo.sdk, share/sign-in service, not served by Maven Central):
// the two log calls the app makes, written to Android's log.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
