/*
 * Holds a pay-state string in data. There are no setters, so reflection fills the field, and @Keep
 * preserves the class and field names for that.
 */
package com.example.yikangjie.yiyaojiedemo.model;

import android.support.annotation.Keep;

@Keep
public class QueryPayState {

    private String data;

    public String getData() {
        return data;
    }
}
