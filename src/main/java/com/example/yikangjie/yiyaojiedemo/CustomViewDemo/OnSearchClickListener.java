/*
 * Receives the trimmed keyword and the selected category label from SearchView.
 */
package com.example.yikangjie.yiyaojiedemo.CustomViewDemo;

/**
 * 搜索点击：关键字和分类（发布、会议、资讯、指南、课堂、课件）
 */
public interface OnSearchClickListener {
    void onSearchClick(String keyword, String category);
}
