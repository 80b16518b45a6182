/*
 * Platform RatingBar with a boxed-rating setter and an enum-based step size.
 */
package com.example.yikangjie.yiyaojiedemo.CustomViewDemo;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 评分星星：setStar设置分数，setStepSize按整星或半星显示
 */
public class RatingBar extends android.widget.RatingBar {

    public enum RatingStepSize {
        Half, Full
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * star must not be null, because it is unboxed to a float for setRating.
     */
    public void setStar(Float star) {
        setRating(star);
    }

    public void setStepSize(RatingStepSize stepSize) {
        setStepSize(stepSize == RatingStepSize.Full ? 1f : 0.5f);
    }
}
