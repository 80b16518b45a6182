// Stand-in for the Alipay SDK (com.alipay.sdk, payment service, not served by Maven Central): only the members
// the app calls. Nothing is ever paid here: every payment answers as cancelled by the user.
package com.alipay.sdk.util;

public class H5PayResultModel {
    private final String resultCode;
    private final String returnUrl;

    public H5PayResultModel(String resultCode, String returnUrl) {
        this.resultCode = resultCode;
        this.returnUrl = returnUrl;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
