/*
 * Shares a link as plain text to the Weibo app, through a single instance created on first use.
 */
package com.example.yikangjie.yiyaojiedemo.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享链接到微博客户端；未安装时提示
 */
public class WeiboShareHelper {

    private static WeiboShareHelper instance;

    public static WeiboShareHelper getInstance() {
        if (instance == null) {
            instance = new WeiboShareHelper();
        }
        return instance;
    }

    public void share(Activity activity, int status, String targetUrl, String thumbUrl,
                      String title, String desc, String imagePath) {
        // The text is the title, a space and the link: title A and link u give A u. setPackage
        // limits the target to the Weibo app.
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.sina.weibo").setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, title + " " + targetUrl);
        // resolveActivity returns null when no such app is installed, so the toast replaces a
        // launch that would throw ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            ToastUtils.show(activity, "未安装微博");
        }
    }
}
