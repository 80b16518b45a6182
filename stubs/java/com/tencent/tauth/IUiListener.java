// Stand-in for the QQ Open SDK (com.tencent.tauth, share/sign-in service, not served by Maven Central): only the
// members the app calls. Nothing is shared from here: every share answers onCancel.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
