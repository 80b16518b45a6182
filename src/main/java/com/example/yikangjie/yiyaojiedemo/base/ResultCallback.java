/*
 * Callback for an asynchronous request that receives either the result or an error text as a
 * string.
 */
package com.example.yikangjie.yiyaojiedemo.base;

public interface ResultCallback {
    /**
     * 请求成功回调
     */
    void onSuccess(String result);

    /**
     * 请求失败回调
     */
    void onError(String error);
}
