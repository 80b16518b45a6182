/*
 * Input field that shows the platform clear icon at its right edge; releasing a touch over that
 * area empties the text.
 */
package com.example.yikangjie.yiyaojiedemo.CustomViewDemo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 右侧带清除按钮的输入框
 */
public class EditText_Clear extends EditText {

    public EditText_Clear(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_close_clear_cancel, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight covers the drawable plus its padding: with width 600 and 80 of
        // total right padding, an up event past x=520 clears the text, and every other event goes
        // to EditText.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
