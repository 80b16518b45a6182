/*
 * Wraps the confirm_dialog layout in a Dialog whose title and body can be set. The constructor
 * wires the cancel and OK buttons so that each one dismisses the dialog and then reports false or
 * true to the listener.
 */
package com.example.yikangjie.yiyaojiedemo.h5;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;

/**
 * 网页 alert/confirm 的对话框：标题、内容、取消/确定，按下后关闭并回调 H5DialogListener。
 */
public class H5Dialog extends Dialog {
    private final TextView titleView;
    private final TextView contentView;

    public H5Dialog(FragmentActivity activity, final H5DialogListener listener) {
        super(activity, R.style.dialog);
        setContentView(R.layout.confirm_dialog);
        // Tapping outside does not close the dialog by default. Only the two buttons call the
        // listener, so closing by the back key, or by an outside tap after
        // enableCancelOnTouchOutside, reports nothing.
        setCanceledOnTouchOutside(false);
        titleView = (TextView) findViewById(R.id.confirm_dialog_title);
        contentView = (TextView) findViewById(R.id.confirm_dialog_message);
        findViewById(R.id.confirm_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the dialog is already closing by the time the listener runs.
                dismiss();
                listener.onClick(H5Dialog.this, false);
            }
        });
        findViewById(R.id.confirm_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(H5Dialog.this, true);
            }
        });
    }

    public void enableCancelOnTouchOutside() {
        setCanceledOnTouchOutside(true);
    }

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    public void setContentText(CharSequence content) {
        contentView.setText(content);
    }

    public interface H5DialogListener {
        void onClick(Dialog dialog, boolean positive);
    }
}
