/*
 * Starts Alipay and WeChat payments for the activity handed to getInstance. A caller must call
 * getInstance before each payment, because both pay methods read the static activity. payAlipay
 * runs the blocking Alipay SDK call on a new thread and posts the result map to handler, which
 * turns the status into a PayManager success, cancel or failure broadcast. payWechat builds a
 * WeChat PayReq from the order bean and sends it through the WeChat API, or shows a toast when
 * WeChat is not installed.
 */
package com.example.yikangjie.yiyaojiedemo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.base.BaseActivity;
import com.example.yikangjie.yiyaojiedemo.model.AuthResult;
import com.example.yikangjie.yiyaojiedemo.model.WeChatPayBean;
import com.example.yikangjie.yiyaojiedemo.wxapi.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class PayHelper {

    private static PayHelper instance;
    private static Context appContext;
    private static BaseActivity activity;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Status "9000" shows the success toast and notifies success, "6001" notifies
                    // cancel, and any other status, including null, notifies failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.show(appContext, appContext.getString(R.string.pay_success));
                        PayManager.getInstance(appContext).notifySuccess();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        PayManager.getInstance(appContext).notifyCancel();
                    } else {
                        PayManager.getInstance(appContext).notifyFailure();
                    }
                    activity = null;
                    break;
                }
                case 2: {
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // resultStatus 为“9000”且 result_code 为“200”代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private PayHelper() {

    }

    /**
     * Every call replaces the stored context and activity. The context must be a BaseActivity, or
     * the cast throws ClassCastException. Only the application context is kept; the activity is
     * released once its Alipay payment is answered or its WeChat request is sent, so a finished
     * activity is not held.
     */
    public static PayHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PayHelper();
        }
        appContext = context.getApplicationContext();
        activity = (BaseActivity) context;
        return instance;
    }

    /**
     * 支付宝支付
     */
    public void payAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow returns, so it must stay off the main thread;
                // the activity is read when the thread runs, not when payAlipay is called.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 微信支付
     */
    public void payWechat(IWXAPI msgApi, WeChatPayBean msg) {
        if (msgApi == null) {
            // Without a caller-supplied API object, a new one is created from the stored activity
            // and registered before use.
            msgApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
            msgApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        if (msgApi.isWXAppInstalled()) {
            PayReq request = new PayReq();
            request.appId = msg.getAppid();
            request.partnerId = msg.getPartnerid();
            request.prepayId = msg.getPrepayid();
            // packageValue is a fixed string; every other field is copied from msg, with the
            // timestamp converted to text.
            request.packageValue = "Sign=WXPay";
            request.nonceStr = msg.getNoncestr();
            request.timeStamp = String.valueOf(msg.getTimestamp());
            request.sign = msg.getSign();
            msgApi.sendReq(request);
        } else {
            // When WeChat is missing, no request is sent and only the toast appears; activity is
            // still cleared below.
            ToastUtils.show(activity, activity.getResources().getString(R.string.pay_no_wechat));
        }
        activity = null;
    }
}
