/*
 * Keeps a static, duplicate-free list of PayCallback listeners and fans each payment outcome out
 * to all of them in registration order. The Context passed to getInstance is ignored. A callback
 * must not add or remove callbacks while being notified, because the for-each loops over the
 * ArrayList would then throw ConcurrentModificationException.
 */
package com.example.yikangjie.yiyaojiedemo.util;

import android.content.Context;

import java.util.ArrayList;

public class PayManager {

    private static PayManager instance = null;
    private static final ArrayList<PayCallback> callbacks = new ArrayList<>();

    private PayManager(Context context) {

    }

    public static synchronized PayManager getInstance(Context context) {
        if (instance == null) {
            instance = new PayManager(context);
        }
        return instance;
    }

    public void notifyCancel() {
        for (PayCallback callback : callbacks) {
            callback.onPayCancel();
        }
    }

    public void notifyFailure() {
        for (PayCallback callback : callbacks) {
            callback.onPayFaile();
        }
    }

    public void addCallback(PayCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void notifySuccess() {
        for (PayCallback callback : callbacks) {
            callback.onPaySuccessful();
        }
    }

    public void removeCallback(PayCallback callback) {
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }
}
