/*
 * Shares a link with a title, summary and image to QQ or QQ Zone through the Tencent SDK. Each
 * method fills a Bundle with the share fields, then posts the SDK call to the main thread through
 * MainHandler, with a listener that ignores every result. The context must be an Activity: it is
 * cast when the posted Runnable runs, so a ClassCastException would surface there rather than at
 * the call.
 */
package com.example.yikangjie.yiyaojiedemo.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QqShareHelper {

    /** 分享单个图文链接到QQ **/
    public static void shareToQq(Context context, int status, String targetUrl, String imageUrl, String
            title, String summary, String appName) {
        final Tencent tencent = Tencent.createInstance("", context);
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        bundle.putString("targetUrl", targetUrl);
        bundle.putString("imageUrl", imageUrl);

        final IUiListener requestListener = new IUiListener() {
            @Override
            public void onError(UiError uiError) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onWarning(int i) {
            }

            @Override
            public void onComplete(Object o) {
            }
        };

        // Posting defers the SDK call to the main looper even when already on the main thread, so
        // shareToQq returns before the share starts.
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ((Activity) context, bundle, requestListener);
            }
        });
    }


    /** 分享图文消息到QQ空间 **/
    public static void shareToQzone(Context context, int status, final String targetUrl, final String imageUrl,
                                    String title, String summary, String appName) {
        final Tencent tencent = Tencent.createInstance("", context);
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        bundle.putString("targetUrl", targetUrl);
        ArrayList<String> imageUrls = new ArrayList<>();
        // QQ Zone takes the image as a list under the same key, so a single URL, possibly null, is
        // wrapped in a one-element list.
        imageUrls.add(imageUrl);
        bundle.putStringArrayList("imageUrl", imageUrls);


        final IUiListener requestListener = new IUiListener() {
            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onWarning(int i) {

            }

            @Override
            public void onComplete(Object o) {

            }
        };

        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Same main-thread posting as shareToQq; the Activity cast happens only when this
                // runs.
                tencent.shareToQzone((Activity) context, bundle, requestListener);
            }
        });
    }
}
