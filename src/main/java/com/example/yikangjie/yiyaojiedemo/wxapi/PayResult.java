/*
 * Copies resultStatus and result out of an Alipay result map.
 */
package com.example.yikangjie.yiyaojiedemo.wxapi;

import java.util.Map;

/**
 * 支付宝支付结果：resultStatus 为 "9000" 成功，"6001" 取消，其他为失败
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves both values null, so getResultStatus then returns null and calling a
        // method on it would throw.
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
