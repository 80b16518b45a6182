package com.example.yikangjie.yiyaojiedemo.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Builds share bundles for QQ and Qzone and launches them on the main thread.
 */
public class QqShareHelper {

    /** 分享单个图文链接到QQ **/
    public static void shareToQq(Context context, int status, String targetUrl, String imageUrl, String
            title, String summary, String appName) {
        final b.g.d.c_2 tencent = ((b.g.d.c_2) null).e("", context);
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        bundle.putString("targetUrl", targetUrl);
        bundle.putString("imageUrl", imageUrl);

        final b.g.d.b_2 requestListener = new b.g.d.b_2() {
            @Override
            public void c(b.g.d.d_2 uiError) {
            }

            @Override
            public void a() {
            }

            @Override
            public void b(int i) {
            }

            @Override
            public void d(Object o) {
            }
        };

        // Posted to the main handler so callers on background threads, such as the share pipeline,
        // can use it.
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                tencent.i((Activity) context, bundle, requestListener);
            }
        });
    }


    /** 分享图文消息到QQ空间 **/
    public static void shareToQzone(Context context, int status, final String targetUrl, final String imageUrl,
                                    String title, String summary, String appName) {
        final b.g.d.c_2 tencent = ((b.g.d.c_2) null).e("", context);
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        bundle.putString("targetUrl", targetUrl);
        // Qzone takes the image as a list, even for a single URL; a null URL becomes a one-element
        // list holding null.
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(imageUrl);
        bundle.putStringArrayList("imageUrl", imageUrls);


        final b.g.d.b_2 requestListener = new b.g.d.b_2() {
            @Override
            public void c(b.g.d.d_2 uiError) {

            }

            @Override
            public void a() {

            }

            @Override
            public void b(int i) {

            }

            @Override
            public void d(Object o) {

            }
        };

        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                tencent.j((Activity) context, bundle, requestListener);
            }
        });
    }
}
