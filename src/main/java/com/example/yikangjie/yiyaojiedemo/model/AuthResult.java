/*
 * Parses an Alipay auth result map. resultStatus is copied as is, and result_code is pulled out of
 * the &-separated result string.
 */
package com.example.yikangjie.yiyaojiedemo.model;

import java.util.Map;

/**
 * 支付宝授权结果：resultStatus 与 result 中的 result_code
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        // rawResult must not be null. A missing result counts as empty and leaves resultCode null,
        // and if result_code appears twice the last one wins. Example: result_code="200" with
        // removeBrackets set gives 200.
        for (String part : (result == null ? "" : result).split("&")) {
            if (part.startsWith("result_code=")) {
                resultCode = part.substring("result_code=".length());
                if (removeBrackets) {
                    resultCode = resultCode.replace("\"", "");
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
