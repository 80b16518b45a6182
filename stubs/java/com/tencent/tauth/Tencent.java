// Stand-in for the QQ Open SDK (com.tencent.tauth, share/sign-in service, not served by Maven Central): only the
// members the app calls. Nothing is shared from here: every share answers onCancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        // appId and context are ignored here, so nothing is registered with the QQ SDK.
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // The listener hears onCancel before shareToQQ returns, while the real SDK answers later
        // through the activity result.
        listener.onCancel();
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }
}
