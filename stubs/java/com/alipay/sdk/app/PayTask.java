// Stand-in for the Alipay SDK (com.alipay.sdk, payment service, not served by Maven Central): only the members
// the app calls. Nothing is ever paid here: every payment answers as cancelled by the user.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    // the answer the app's PayResult reads: resultStatus 6001 = cancelled by the user
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // orderInfo and isShowPayLoading are ignored here, whereas the real payV2 sends the order
        // to Alipay and blocks until the user has finished.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }

    // no Alipay H5 page is taken over: the web view keeps loading the url itself
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        return false;
    }
}
