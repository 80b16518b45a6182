/*
 * Callback that SearchView calls when its back button is tapped; it carries no data.
 */
package com.example.yikangjie.yiyaojiedemo.CustomViewDemo;

public interface OnBackClickListener {
    void onBackClick();
}
