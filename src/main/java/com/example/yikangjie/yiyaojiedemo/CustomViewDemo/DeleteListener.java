/*
 * Callback that reports the adapter position of the item whose delete action was chosen.
 */
package com.example.yikangjie.yiyaojiedemo.CustomViewDemo;

/**
 * 列表条目删除回调
 */
public interface DeleteListener {
    void onDelete(int position);
}
