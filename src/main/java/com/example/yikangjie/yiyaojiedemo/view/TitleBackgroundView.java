/*
 * Draws a thin divider strip across the bottom edge of a FrameLayout, above its children, but only
 * while the view has a background and the strip is enabled. setBottomEnable redraws only when the
 * flag really changes.
 */
package com.example.yikangjie.yiyaojiedemo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.example.yikangjie.yiyaojiedemo.R;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class TitleBackgroundView extends FrameLayout {
    private boolean bottomEnabled = true;

    Paint paint = new Paint();
    float strokeWidth;

    public TitleBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        // ViewGroups skip their own drawing by default, and clearing the flag makes sure draw()
        // runs.
        this.setWillNotDraw(false);
        paint.setColor(getResources().getColor(R.color.color_ugc_divider));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth = DensityUtil.dp2px(0.75f));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (getBackground() != null && bottomEnabled) {
            // Example: on a 48px-tall view with a 2px stroke, the strip covers y from 46 to 48
            // across the full width.
            canvas.drawRect(0, getMeasuredHeight() - strokeWidth,getMeasuredWidth() , getMeasuredHeight(), paint);
        }
    }

    public void setBottomEnable(boolean enable) {
        if (bottomEnabled != enable) {
            bottomEnabled = enable;
            invalidate();
        }
    }
}
