/*
 * Receives WeChat Pay's callback intent, lets the SDK decode it and dispatch to onReq or onResp,
 * and turns the response code into a PayManager notification of success, cancel or failure. The
 * activity finishes right after handing off the launching intent, so it shows no screen of its
 * own.
 */
package com.example.yikangjie.yiyaojiedemo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.yikangjie.yiyaojiedemo.util.PayManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat Pay answers only an activity of this name: it hands the answer to PayManager and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent decodes the intent and calls back into this activity as the event handler.
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered later to the same instance goes through the api created in onCreate.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        PayManager payManager = PayManager.getInstance(this);
        // ERR_OK counts as paid and ERR_USER_CANCEL as cancelled. Every other code is reported as
        // a failure.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            payManager.notifySuccess();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            payManager.notifyCancel();
        } else {
            payManager.notifyFailure();
        }
    }
}
