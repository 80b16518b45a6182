/*
 * Runs a share request for a named platform. share first resolves a local image file on an I/O
 * thread, then, on the main thread, dispatchShare routes the request to the matching platform
 * helper or copies the link to the clipboard. The image file comes from the bundled ic_heads
 * drawable on both the first try and the retry, cached through Glide. Its path is passed along as
 * imagePath, while the caller's image URL travels unchanged as the thumbnail URL.
 */
package com.example.yikangjie.yiyaojiedemo.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.example.yikangjie.yiyaojiedemo.MyApplication;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.SharePlatformBean;
import com.example.yikangjie.yiyaojiedemo.util.QqShareHelper;
import com.example.yikangjie.yiyaojiedemo.util.ToastUtils;
import com.example.yikangjie.yiyaojiedemo.util.WechatShareHelper;
import com.example.yikangjie.yiyaojiedemo.util.WeiboShareHelper;
import com.example.yikangjie.yiyaojiedemo.view.RxObserver;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class ShareHelper {

    /** 分发执行分享 **/
    private static void dispatchShare(Activity activity, String share_media, String title,
                                      String desc, String thumb_url, String product_url, int inshopStatus,
                                      ShareListener shareListener, String imagePath) {
        // Platforms are matched by equals against each bean's NAME constant; a name that matches
        // none of them, or null, falls through and nothing happens.
        if (SharePlatformBean.Wechat.NAME.equals(share_media)) {
            WechatShareHelper.shareToWechat(activity, inshopStatus, product_url, thumb_url, title, desc, imagePath);
        } else if (SharePlatformBean.WechatMoments.NAME.equals(share_media)) {
            WechatShareHelper.shareToMoments(activity, inshopStatus, product_url, thumb_url, title, desc, imagePath);
        } else if (SharePlatformBean.QQ.NAME.equals(share_media)) {
            QqShareHelper.shareToQq(activity, inshopStatus, product_url, thumb_url, title, desc, imagePath);
        } else if (SharePlatformBean.QQZone.NAME.equals(share_media)) {
            QqShareHelper.shareToQzone(activity, inshopStatus, product_url, thumb_url, title, desc, imagePath);
        } else if (SharePlatformBean.SinaWeibo.NAME.equals(share_media)) {
            WeiboShareHelper.getInstance().share(activity, inshopStatus, product_url, thumb_url, title, desc, imagePath);
        } else if (SharePlatformBean.Copy.NAME.equals(share_media)) {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copy needs a clipboard service and a non-null URL; otherwise nothing is copied and
            // no toast is shown.
            if (cm != null && product_url != null) {
                cm.setPrimaryClip(ClipData.newPlainText("Label", product_url));
                ToastUtils.show(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.copy_link_succ));
            }
        }
    }

    /** 分享执行入口 **/
    public static void share(final Activity activity, final String platformName,
                             final String title, final String content, final String imageUrl,
                             final String targetUrl, final int shareType, final ShareListener listener) {
        // An empty or null target URL ends the call before any thread or image work starts.
        if (TextUtils.isEmpty(targetUrl)) {
            return;
        }
        // A null image URL is swapped for an empty string because RxJava 2 rejects null items; the
        // function below ignores the value it receives.
        Observable.just(imageUrl == null ? "" : imageUrl).map(new Function<String, String>() {
            @Override
            public String apply(String imgUrl) throws Exception {
                File file;
                try {
                    // get() blocks until Glide has the file, which is why this map runs on the io
                    // scheduler. An ExecutionException gets one more identical attempt, and a
                    // second failure is delivered to the subscriber as an error.
                    file = Glide.with(activity).load(R.drawable.ic_heads)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                } catch (ExecutionException e) {
                    file = Glide.with(activity)
                            .load(R.drawable.ic_heads)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();
                }
                return file.getPath();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<String>() {
                    @Override
                    public void onNext(String imgPath) {
                        super.onNext(imgPath);
                        // imageUrl, not the mapped path, is passed as the thumbnail, and the
                        // cached file path goes in as imagePath.
                        dispatchShare(activity, platformName, title, content, imageUrl, targetUrl,
                                shareType, listener, imgPath);
                    }
                });
    }
}
