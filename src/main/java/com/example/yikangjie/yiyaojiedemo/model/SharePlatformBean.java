/*
 * Describes one entry of the share panel, pairing an icon and title resource with a platform key
 * string. getPlatforms builds the fixed list. The nested classes only hold the key strings, so
 * code that branches on the platform compares against their NAME values.
 */
package com.example.yikangjie.yiyaojiedemo.model;

import com.example.yikangjie.yiyaojiedemo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享面板的一个平台：图标、标题和平台名（ShareHelper 按 NAME 分发）
 */
public class SharePlatformBean {

    private int iconRes;
    private int titleRes;
    private String platformName;

    public SharePlatformBean(int iconRes, int titleRes, String platformName) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.platformName = platformName;
    }

    /**
     * Returns a new list on each call, so a caller can change it without affecting others. The
     * entries come in this order: WeChat, Moments, QQ, QZone, Weibo, copy.
     */
    public static List<SharePlatformBean> getPlatforms() {
        List<SharePlatformBean> platforms = new ArrayList<>();
        platforms.add(new SharePlatformBean(R.drawable.share_wechat, R.string.share_wechat, Wechat.NAME));
        platforms.add(new SharePlatformBean(R.drawable.share_moments, R.string.share_moments, WechatMoments.NAME));
        platforms.add(new SharePlatformBean(R.drawable.share_qq, R.string.share_qq, QQ.NAME));
        platforms.add(new SharePlatformBean(R.drawable.share_qzone, R.string.share_qzone, QQZone.NAME));
        platforms.add(new SharePlatformBean(R.drawable.share_weibo, R.string.share_weibo, SinaWeibo.NAME));
        platforms.add(new SharePlatformBean(R.drawable.share_copy, R.string.share_copy, Copy.NAME));
        return platforms;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String getPlatformName() {
        return platformName;
    }

    public static class Wechat {
        public static final String NAME = "Wechat";
    }

    public static class WechatMoments {
        public static final String NAME = "WechatMoments";
    }

    public static class QQ {
        public static final String NAME = "QQ";
    }

    public static class QQZone {
        /**
         * The key is QZone rather than the class name QQZone, so comparisons must use NAME.
         */
        public static final String NAME = "QZone";
    }

    public static class SinaWeibo {
        public static final String NAME = "SinaWeibo";
    }

    public static class Copy {
        public static final String NAME = "Copy";
    }
}
