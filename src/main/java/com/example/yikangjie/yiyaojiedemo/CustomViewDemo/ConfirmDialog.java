/*
 * Dialog built from a fixed layout: the constructor fills in the message and wires both buttons to
 * the caller's listener, and the title is written into the layout's own title view.
 */
package com.example.yikangjie.yiyaojiedemo.CustomViewDemo;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;

/**
 * 确认对话框：标题、提示语、取消/确定。两个按钮都回调 ConfirmListener；确定后由调用方关闭，取消后自行关闭。
 */
public class ConfirmDialog extends Dialog {
    /**
     * The layout's title TextView; both title setters write here rather than to the window title.
     */
    private TextView titleView;

    /**
     * listener must not be null, because both buttons call it without a check.
     */
    public ConfirmDialog(Context context, int theme, String message, final ConfirmListener listener) {
        super(context, theme);
        setContentView(R.layout.confirm_dialog);
        titleView = (TextView) findViewById(R.id.confirm_dialog_title);
        ((TextView) findViewById(R.id.confirm_dialog_message)).setText(message);
        findViewById(R.id.confirm_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(ConfirmDialog.this, false);
                dismiss();
            }
        });
        findViewById(R.id.confirm_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(ConfirmDialog.this, true);
            }
        });
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Overridden so that a plain setTitle call lands in the custom title view instead of the
     * window's title area.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public interface ConfirmListener {
        void onConfirm(Dialog dialog, boolean confirm);
    }
}
