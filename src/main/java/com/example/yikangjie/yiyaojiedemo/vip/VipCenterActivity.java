/*
 * Shows the signed-in user's VIP screen and pays for the first offered rule through WeChat or
 * Alipay. loadData shows the name and avatar, then getVIPInfo opens a blocking loading dialog and
 * fetches the membership info; both of its outcomes call initBottomVIP, which dismisses the dialog
 * and toggles the bottom purchase bar. Tapping pay asks the server for signed order data on the
 * chosen channel and keeps the trade number. PayManager reports the outcome through the
 * PayCallback methods, and success triggers an order query that reloads the screen once paid.
 * Registration with PayManager lasts from initView to onDestroy.
 */
package com.example.yikangjie.yiyaojiedemo.vip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.example.yikangjie.yiyaojiedemo.MyApplication;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.base.AliPayBean;
import com.example.yikangjie.yiyaojiedemo.base.BaseActivity;
import com.example.yikangjie.yiyaojiedemo.base.ResultCallback;
import com.example.yikangjie.yiyaojiedemo.base.WeChatBean;
import com.example.yikangjie.yiyaojiedemo.model.QueryPayState;
import com.example.yikangjie.yiyaojiedemo.model.Rule;
import com.example.yikangjie.yiyaojiedemo.model.VIPState;
import com.example.yikangjie.yiyaojiedemo.model.VipInfo;
import com.example.yikangjie.yiyaojiedemo.util.DateFormatter;
import com.example.yikangjie.yiyaojiedemo.util.PayCallback;
import com.example.yikangjie.yiyaojiedemo.util.PayHelper;
import com.example.yikangjie.yiyaojiedemo.util.PayManager;
import com.example.yikangjie.yiyaojiedemo.util.PriceUtil;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

@Keep
public class VipCenterActivity extends BaseActivity implements View.OnClickListener, PayCallback {
    /**
     * Avatar path and display name, read from the intent extras set by start().
     */
    private String icon, name;
    /**
     * 0 means WeChat and 1 means Alipay; the default 0 matches the WeChat checker selected in
     * initView.
     */
    private int payType;
    /**
     * Shown by getVIPInfo and dismissed only in initBottomVIP's callbacks, so every getVIPInfo
     * call has to lead to initBottomVIP.
     */
    private ZLoadingDialog dialog;
    private ImageView ivBack, head, weChatCheck, alPayCheck;
    private Gson gson;
    /**
     * Read from the userdata preferences, an empty string when absent, and sent as-is with each
     * request.
     */
    private String userId;
    private SharedPreferences mySharedPreferences;
    /**
     * Trade number of the last order created here, saved before the payment SDK is called and sent
     * by queryOrder.
     */
    private String outTradeNo;
    private FrameLayout flWeChatPay, flAlPay, vipBottom;
    private TextView userName, tvDate, pay, tvDuration, tvAllPrice, tvPrice, vipAllPic, vipTip;
    private LinearLayout llDate;
    private IWXAPI api;
    /**
     * Last parsed membership info; payVip refuses to start a payment until it holds a first rule
     * with a non-empty rule id.
     */
    private VipInfo vipInfo;

    /**
     * Launches this screen; initView reads back the same "icon" and "name" keys, so they must
     * match.
     */
    public static void start(Context context, String name, String icon) {
        Intent intent = new Intent(context, VipCenterActivity.class);
        intent.putExtra("icon", icon);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_center;
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void initView() {
        dialog = new ZLoadingDialog(getActivity());
        gson = new Gson();
        // Subscribes to the application-wide PayManager for payment results; the removeCallback in
        // onDestroy must stay paired with it.
        PayManager.getInstance(MyApplication.getContext()).addCallback(this);
        // This registered instance is the one later handed to PayHelper.payWechat.
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        icon = getIntent().getStringExtra("icon");
        name = getIntent().getStringExtra("name");
        mySharedPreferences = getActivity().getSharedPreferences("userdata", MODE_PRIVATE);
        userId = mySharedPreferences.getString("userId", "");
        ivBack = findViewById(R.id.iv_back);
        head = findViewById(R.id.head);
        userName = findViewById(R.id.tv_user_name);
        llDate = findViewById(R.id.ll_date);
        tvDate = findViewById(R.id.tv_date);
        flWeChatPay = findViewById(R.id.fl_we_chat_pay);
        weChatCheck = findViewById(R.id.we_chat_checker);
        flAlPay = findViewById(R.id.fl_al_pay);
        alPayCheck = findViewById(R.id.al_checker);
        ivBack = findViewById(R.id.iv_back);
        pay = findViewById(R.id.pay);
        tvDuration = findViewById(R.id.tv_duration);
        tvAllPrice = findViewById(R.id.tv_all_price);
        tvPrice = findViewById(R.id.tv_price);
        vipAllPic = findViewById(R.id.vip_all_pic);
        vipBottom = findViewById(R.id.vip_bottom);
        vipTip = findViewById(R.id.vip_tip);
        // WeChat starts selected to match payType's default of 0.
        weChatCheck.setSelected(true);
        flWeChatPay.setOnClickListener(this);
        flAlPay.setOnClickListener(this);
        pay.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        userName.setText(name);
        RequestOptions ro = new RequestOptions()
                .placeholder(R.drawable.head)
                .error(R.drawable.head)
                .fallback(R.drawable.head);
        // The icon extra is appended to a fixed host path; the head drawable is shown while
        // loading and on failure, and the image is cropped to a circle.
        Glide.with(this).load("http://medapp.example/" + icon)
                .apply(ro)
                .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                .into(head);
        getVIPInfo();
    }

    private void getVIPInfo() {
        // The dialog cannot be cancelled, so the screen stays blocked until initBottomVIP
        // dismisses it on either outcome.
        dialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE);
        dialog.setLoadingColor(Color.parseColor("#3BBBA4"));
        dialog.setHintTextSize(14f);
        dialog.setCancelable(false);
        dialog.setHintText("加载中...");
        dialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("platform", 1);
        post().post("https://medapp.example/app/dtVip/toMyVipList.do", params,
                new ResultCallback() {
                    @Override
                    public void onError(String response) {
                        // The second request still runs on failure, because only its callbacks
                        // close the loading dialog.
                        initBottomVIP();
                        showToast(response);
                    }

                    @Override
                    public void onSuccess(String e) {
                        vipInfo = gson.fromJson(e, VipInfo.class);
                        // Called whatever the parsed content is, so a null result or null data
                        // still ends with the dialog closed.
                        initBottomVIP();
                        if (vipInfo != null && vipInfo.getData() != null) {
                            vipTip.setText(getString(R.string.vip_explain, vipInfo.getData().getOfficeName()));
                            List<Rule> ruleList = vipInfo.getData().getRuleList();
                            // Only the first rule is displayed; a duration of 12 gives "12个月", and
                            // the total and monthly prices go through PriceUtil.formatPrice.
                            if (ruleList != null && ruleList.size() > 0) {
                                tvDuration.setText(MessageFormat.format("{0}个月", ruleList.get(0).getDuration()));
                                tvAllPrice.setText(MessageFormat.format("￥{0}", PriceUtil.formatPrice(ruleList.get(0).getPrice())));
                                tvPrice.setText(MessageFormat.format("{0}/月", PriceUtil.formatPrice(ruleList.get(0).getUnitPrice())));
                                vipAllPic.setText(PriceUtil.formatPrice(ruleList.get(0).getPrice()));
                            }
                            // Zero, which is also what an absent field parses to, or any negative
                            // value hides the expiry row; a positive time is shown through
                            // DateFormatter.
                            if (vipInfo.getData().getExpireTime() > 0) {
                                llDate.setVisibility(View.VISIBLE);
                                tvDate.setText(DateFormatter.formatDate(vipInfo.getData().getExpireTime()));
                            } else {
                                llDate.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Posts the user id to the selectVipCount endpoint and shows vipBottom only when the returned
     * data equals 0; either callback closes the loading dialog first.
     */
    private void initBottomVIP() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        post().post("https://medapp.example/app/dtVip/selectVipCount.do", params,
                new ResultCallback() {
                    @Override
                    public void onError(String response) {
                        dialog.dismiss();
                        showToast(response);
                    }

                    @Override
                    public void onSuccess(String e) {
                        dialog.dismiss();
                        VIPState vipState = gson.fromJson(e, VIPState.class);
                        // A null parse leaves vipBottom at its current visibility.
                        if (vipState == null) return;
                        vipBottom.setVisibility(vipState.getData() == 0 ? View.VISIBLE : View.GONE);
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        // Channel taps set payType and flip both checkers so exactly one looks selected; payVip
        // reads payType at the moment pay is tapped.
        switch (v.getId()) {
            case R.id.fl_we_chat_pay:
                payType = 0;
                weChatCheck.setSelected(true);
                alPayCheck.setSelected(false);
                break;
            case R.id.fl_al_pay:
                payType = 1;
                alPayCheck.setSelected(true);
                weChatCheck.setSelected(false);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.pay:
                payVip();
                break;
        }
    }

    /**
     * Returns without any request unless the first rule has a non-empty id, which is sent as
     * rechargeNormId; Alipay requests also carry environment 1.
     */
    private void payVip() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        if (vipInfo != null
                && vipInfo.getData() != null
                && vipInfo.getData().getRuleList() != null
                && vipInfo.getData().getRuleList().size() > 0
                && !TextUtils.isEmpty(vipInfo.getData().getRuleList().get(0).getRuleId())) {
            params.put("rechargeNormId", vipInfo.getData().getRuleList().get(0).getRuleId());
        } else {
            return;
        }
        // Any value other than 1 falls through to WeChat, so the default 0 pays by WeChat.
        if (payType == 1) {
            params.put("environment", 1);
            getAliPyaInfo(params);
        } else {
            getWeChatPyaInfo(params);
        }
    }

    // 支付宝支付
    private void getAliPyaInfo(HashMap<String, Object> params) {
        post().post("https://medapp.example/app/alipay/signprams.do", params,
                new ResultCallback() {
                    @Override
                    public void onError(String response) {

                    }

                    @Override
                    public void onSuccess(String e) {
                        AliPayBean aliPayBean = gson.fromJson(e, AliPayBean.class);
                        // Only a non-empty signed string starts Alipay; the trade number is stored
                        // first so queryOrder can send it after the payment callback.
                        if (aliPayBean != null && aliPayBean.getData() != null && !TextUtils.isEmpty(aliPayBean.getData().getResult())) {
                            outTradeNo = aliPayBean.getData().getOut_trade_no();
                            PayHelper.getInstance(getActivity()).payAlipay(aliPayBean.getData().getResult());
                        }
                    }
                }
        );
    }

    // 微信支付
    private void getWeChatPyaInfo(HashMap<String, Object> params) {
        post().post("https://medapp.example/app/wxPay/getWXPay.do", params,
                new ResultCallback() {
                    @Override
                    public void onError(String response) {

                    }

                    @Override
                    public void onSuccess(String e) {
                        WeChatBean weChatBean = gson.fromJson(e, WeChatBean.class);
                        // Here the result only has to be non-null, unlike the Alipay path, which
                        // also rejects an empty string.
                        if (weChatBean != null && weChatBean.getData() != null && weChatBean.getData().getResult() != null) {
                            outTradeNo = weChatBean.getData().getOut_trade_no();
                            Log.d("outTradeNo", "outTradeNo==" + outTradeNo);
                            PayHelper.getInstance(getActivity()).payWechat(api, weChatBean.getData().getResult());
                        }
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so PayManager stops calling back into this finished activity.
        PayManager.getInstance(MyApplication.getContext()).removeCallback(this);
    }

    @Override
    public void onPaySuccessful() {
        // Only the Alipay path shows a toast here; both channels go on to confirm the order with
        // the server before the screen updates.
        if (payType == 1) showToast("支付成功");
        queryOrder();
    }

    @Override
    public void onPayCancel() {
        showToast("支付取消");
    }

    @Override
    public void onPayFaile() {
        // Only Alipay failures show a toast; a WeChat failure produces no message here.
        if (payType == 1) showToast("支付失败");
    }

    private void queryOrder() {
        String url;
        HashMap<String, Object> params = new HashMap<>();
        // payType picks the query endpoint; the Alipay one also gets environment 1, like the
        // signing request.
        if (payType == 0) {
            url = "https://medapp.example/app/wxPay/orderQuery.do";
        } else {
            url = "https://medapp.example/app/alipay/orderQuery.do";
            params.put("environment", 1);
        }
        params.put("outTradeNo", outTradeNo);
        post().post(url, params,
                new ResultCallback() {
                    @Override
                    public void onError(String response) {
                        showToast(response);
                    }

                    @Override
                    public void onSuccess(String e) {
                        QueryPayState queryPayState = gson.fromJson(e, QueryPayState.class);
                        if (queryPayState == null) return;
                        // A data value of "SUCCESS" or "2" counts as paid; getVIPInfo then reloads
                        // everything, showing the loading dialog again and refreshing the expiry
                        // row and bottom bar.
                        if ("SUCCESS".equals(queryPayState.getData()) || "2".equals(queryPayState.getData())) {
                            getVIPInfo();
                        }
                    }
                }
        );
    }
}
