/*
 * Lazily creates one shared Handler on the main looper, so Runnables posted to it run on the UI
 * thread.
 */
package com.example.yikangjie.yiyaojiedemo.util;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {

    private static Handler instance;

    public static Handler getHandler() {
        if (instance == null) {
            instance = new Handler(Looper.getMainLooper());
        }
        return instance;
    }
}
