/*
 * Holds an int in data. Reflection fills it, and @Keep preserves its name.
 */
package com.example.yikangjie.yiyaojiedemo.model;

import android.support.annotation.Keep;

@Keep
public class VIPState {

    private int data;

    public int getData() {
        return data;
    }
}
