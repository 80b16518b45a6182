/*
 * Shares a web link to WeChat through two entry points: shareToWechat passes type "1" and
 * shareToMoments passes "0" to one private share method. That method checks that the app is
 * installed, then hands the link, title, description and a thumbnail built from imagePath to
 * AppUtils.shareToWeChat.
 */
package com.example.yikangjie.yiyaojiedemo.util;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.example.yikangjie.yiyaojiedemo.AppUtils;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 分享网页到微信好友/朋友圈，缩略图取 imagePath 的本地图片
 */
public class WechatShareHelper {

    public static void shareToWechat(Activity activity, int status, String targetUrl, String thumbUrl,
                                     String title, String desc, String imagePath) {
        share(activity, "1", targetUrl, title, desc, imagePath);
    }

    public static void shareToMoments(Activity activity, int status, String targetUrl, String thumbUrl,
                                      String title, String desc, String imagePath) {
        share(activity, "0", targetUrl, title, desc, imagePath);
    }

    private static void share(Activity activity, String type, String targetUrl, String title, String desc, String imagePath) {
        // The API is created with a null app id only to ask whether WeChat is installed. If it is
        // not, a toast is shown and nothing is sent.
        if (!WXAPIFactory.createWXAPI(activity, null).isWXAppInstalled()) {
            ToastUtils.show(activity, "未安装微信");
            return;
        }
        // BitmapFactory.decodeFile returns null when imagePath cannot be decoded, and
        // compressBitmap then receives that null.
        byte[] thumb = AppUtils.compressBitmap(BitmapFactory.decodeFile(imagePath));
        AppUtils.shareToWeChat(targetUrl, title, type, desc, activity, thumb);
    }
}
