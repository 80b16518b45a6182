/*
 * Swipeable row: onLayout parks the second child just past the right edge, and dragging left
 * scrolls the layout so the menu slides in. onInterceptTouchEvent records the down point and takes
 * over once a move is mostly horizontal and past touch slop. onTouchEvent then clamps the scroll
 * between 0 and the menu width and, on release, snaps open or closed and notifies the listener. A
 * tap with no drag becomes an item click on a parent AdapterView.
 */
package com.example.yikangjie.yiyaojiedemo.CustomViewDemo;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * 左滑显示菜单的列表条目：第一个子布局为内容，第二个为右侧菜单
 */
public class SwipeListLayout extends FrameLayout {

    public enum SwipeStatus {Open, Close}

    public interface SwipeStatusListener {
        void onStatusChanged(SwipeStatus status);

        void onSwipeStart();

        void onSwipeEnd();
    }

    private SwipeStatusListener listener;
    /**
     * Captured on every ACTION_DOWN; all drag distances and the start of the scroll are measured
     * from them.
     */
    private float downX, downY;
    private int startScrollX;
    private boolean dragging;
    private final int touchSlop;

    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeStatusListener(SwipeStatusListener listener) {
        this.listener = listener;
    }

    public void setStatus(SwipeStatus status, boolean smooth) {
        int x = status == SwipeStatus.Open ? getChildAt(1).getWidth() : 0;
        if (smooth) {
            ObjectAnimator.ofInt(this, "scrollX", x).setDuration(200).start();
        } else {
            scrollTo(x, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View menu = getChildAt(1);
        // Placing the menu at x = width keeps it out of view at scrollX 0; it comes into view as
        // scrollX grows toward its width.
        menu.layout(right - left, 0, right - left + menu.getMeasuredWidth(), bottom - top);
    }

    private boolean isSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // Horizontal movement must exceed both the touch slop and the vertical movement, so
        // vertical list scrolling stays with the parent.
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            startScrollX = getScrollX();
            dragging = false;
        }
        // Only a horizontal move is taken from children; down and up still reach them, so a child
        // can handle its own taps.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isSwipe(ev)) {
                    dragging = true;
                    // Stops the parent list from intercepting for the rest of this gesture, so it
                    // cannot start scrolling mid-swipe.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (listener != null) listener.onSwipeStart();
                }
                if (dragging) {
                    int menuWidth = getChildAt(1).getWidth();
                    // Example: menu width 200, startScrollX 0, down at x=300 and finger now at 180
                    // gives a scroll of 120; dragging right of the start clamps to 0.
                    scrollTo((int) Math.max(0, Math.min(menuWidth, startScrollX + downX - ev.getX())), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Half the menu width decides the outcome: 120 of 200 is over 100, so the row
                    // opens and animates to 200.
                    SwipeStatus status = getScrollX() > getChildAt(1).getWidth() / 2 ? SwipeStatus.Open : SwipeStatus.Close;
                    setStatus(status, true);
                    if (listener != null) {
                        listener.onSwipeEnd();
                        listener.onStatusChanged(status);
                    }
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && getParent() instanceof AdapterView) {
                    // 未滑动时作为列表条目点击
                    AdapterView<?> list = (AdapterView<?>) getParent();
                    int position = list.getPositionForView(this);
                    list.performItemClick(this, position, list.getItemIdAtPosition(position));
                }
                dragging = false;
                break;
        }
        return true;
    }
}
