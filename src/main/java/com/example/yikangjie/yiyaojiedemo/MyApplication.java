/*
 * Stores itself in a static field when the process starts, so static code can reach an application
 * Context.
 */
package com.example.yikangjie.yiyaojiedemo;

import android.app.Application;
import android.content.Context;

/**
 * The application: gives the code that has no Activity at hand a Context.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance returns null and getContext throws.
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
