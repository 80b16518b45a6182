// Stand-in for SmartRefreshLayout 1.1.x (not served by Maven Central): only the members the app calls.
// A FrameLayout around the content: a vertical pull past 60dp where the content can't scroll further
// calls the refresh (at the top) or load-more (at the bottom) listener, once until its finish call.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private final int threshold = DensityUtil.dp2px(60);
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing, loading;
    private float downX, downY;
    private int pull; // 1 pulling down (refresh), -1 pulling up (load more), 0 none

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed) {
        postDelayed(() -> refreshing = false, delayed);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore(int delayed) {
        postDelayed(() -> loading = false, delayed);
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        int action = ev.getActionMasked();
        if (pull != 0 && action != MotionEvent.ACTION_DOWN) {
            // Content follows the finger at half the pulled distance and never moves against the
            // pull, so a 150px drag gives 75px and fires only if that reaches 60dp; no header or
            // footer view is drawn, unlike the library.
            float offset = pull * Math.max(0, pull * (ev.getY() - downY)) / 2;
            boolean release = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
            for (int i = 0; i < getChildCount(); i++) {
                if (release) {
                    // On release the content springs back at once even while refreshing, whereas
                    // the library holds its header or footer open until the finish call.
                    getChildAt(i).animate().translationY(0);
                } else {
                    getChildAt(i).setTranslationY(offset);
                }
            }
            if (release && action == MotionEvent.ACTION_UP && Math.abs(offset) >= threshold) {
                if (pull > 0) {
                    refreshing = true;
                    refreshListener.onRefresh(this);
                } else {
                    loading = true;
                    loadMoreListener.onLoadMore(this);
                }
            }
            if (release) {
                pull = 0;
            }
        }
        return true;
    }

    private void track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            pull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pull == 0) {
            float dy = ev.getY() - downY;
            if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                int dir = dy > 0 ? 1 : -1;
                boolean wanted = dir > 0 ? refreshListener != null && !refreshing : loadMoreListener != null && !loading;
                if (wanted && !canScroll(this, -dir, downX, downY)) {
                    pull = dir;
                    downY = ev.getY();
                }
            }
        }
    }

    // whether the view under (x, y), or one of its parents up to v, can still scroll in that direction
    private static boolean canScroll(View v, int direction, float x, float y) {
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + v.getScrollX() - child.getLeft(), cy = y + v.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                        && canScroll(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }
}
