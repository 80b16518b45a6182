/*
 * Wraps another RecyclerView adapter so that header views come before its items and footer views
 * come after them. Each header or footer view is stored under a view-type key, and
 * onCreateViewHolder uses that key to hand back the stored view inside a plain holder. Positions
 * are split into three ranges: headers first, then inner items, then footers. onBindViewHolder and
 * getItemViewType pass inner positions on to the wrapped adapter after subtracting the header
 * count.
 */
package com.example.yikangjie.yiyaojiedemo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.util.SparseArrayCompat;

/**
 * 描述:使用于RevyclerView的头布局和尾布局控件
 */

public class HeaderFooterWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies the item count, view types, holders and bindings for every position that falls
     * between the headers and the footers.
     */
    private RecyclerView.Adapter innerAdapter;//这个是我们传入的adapter
    // 存储HeadView的集合的封装类
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    // 存储FootView的集合的封装类
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();


    public HeaderFooterWrapperAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    /**
     * 头部添加的view
     */
    public void addHeaderView(View view) {
        // Keys start at 100000 and count up, so the first header gets view type 100000 and the
        // second gets 100001. onCreateViewHolder checks headers first, so an inner view type in
        // this range would be treated as a header.
        headerViews.put(headerViews.size() + 100000, view);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The stored view is wrapped as it is, so each header or footer view backs exactly one
        // holder.
        if (headerViews.get(viewType) != null) {
            return new HeaderFooterViewHolder(headerViews.get(viewType));
        } else if (footerViews.get(viewType) != null) {
            return new HeaderFooterViewHolder(footerViews.get(viewType));
        } else {
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views carry their own content, so there is nothing to bind.
        if (isHeaderPosition(position)) {
            return;
        }
        if (isFooterPosition(position)) {
            return;
        }
        // With 2 headers, position 5 becomes inner position 3.
        innerAdapter.onBindViewHolder(holder, position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getInnerCount();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    private int getInnerCount() {
        return innerAdapter.getItemCount();
    }

    private int getHeaderCount() {
        return headerViews.size();
    }

    /**
     * 判断当前角标是否是底部
     */
    private boolean isFooterPosition(int position) {
        // With 2 headers and 4 inner items, positions 6 and above count as footers.
        return position >= getHeaderCount() + getInnerCount();
    }

    /**
     * 判断当前角标是否是头部
     */
    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // A header's index matches its position, because headers start at position 0.
            return headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            // With 2 headers and 4 inner items, position 7 maps to footer index 1.
            return footerViews.keyAt(position - getHeaderCount() - getInnerCount());
        }
        return innerAdapter.getItemViewType(position - getHeaderCount());
    }

    /**
     * 头布局和尾布局的ViewHolder
     */
    class HeaderFooterViewHolder extends RecyclerView.ViewHolder {

        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
