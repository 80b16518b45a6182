/*
 * Shows short toasts from any thread, always calling Toast.makeText on the main looper.
 */
package com.example.yikangjie.yiyaojiedemo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 短时提示；从后台线程调用时转到主线程显示。
 */
public class ToastUtils {
    public static void show(Context context, int resId) {
        // The text is resolved on the calling thread, before any posting to the main thread.
        show(context, context.getText(resId));
    }

    public static void show(final Context context, final CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            // Off the main thread the toast is posted instead, which keeps the context and text
            // referenced until the main thread runs it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
