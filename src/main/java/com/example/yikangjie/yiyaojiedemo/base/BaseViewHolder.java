/*
 * RecyclerView holder that caches child views by id, so repeated lookups in the same row skip
 * findViewById.
 */
package com.example.yikangjie.yiyaojiedemo.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * 通过控件的Id获取对应的控件，
     * 如果没有则加入views
     */
    public <T extends View> T findView(int viewId) {
        // A missing id is stored as null, so that lookup is tried again on the next call.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type throws ClassCastException at the caller.
        return (T) view;
    }

    public void setText(int viewId, String value) {
        TextView textView = findView(viewId);
        // setText does nothing for an id that isn't in the row.
        if (textView != null) {
            textView.setText(value);
        }
    }
}
