// Stand-in for the Alipay SDK (com.alipay.sdk, payment service, not served by Maven Central): only the members
// the app calls. Nothing is ever paid here: every payment answers as cancelled by the user.
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {
    void onPayResult(H5PayResultModel result);
}
