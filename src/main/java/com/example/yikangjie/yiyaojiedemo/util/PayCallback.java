/*
 * Payment outcome callbacks that PayManager fires on each registered listener.
 */
package com.example.yikangjie.yiyaojiedemo.util;

public interface PayCallback {

    /**
     * 支付成功
     */
    void onPaySuccessful();

    /**
     * 支付失败
     */
    void onPayFaile();

    /**
     * 取消支付
     */
    void onPayCancel();
}
