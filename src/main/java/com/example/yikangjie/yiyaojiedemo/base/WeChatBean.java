/*
 * Holds a server reply to a WeChat Pay request: a status code, a message and a data part. The data
 * part has a WeChatPayBean result object and an out_trade_no order number. @Keep preserves the
 * names through code shrinking, so reflection-based parsing can fill the fields.
 */
package com.example.yikangjie.yiyaojiedemo.base;

import android.support.annotation.Keep;

import com.example.yikangjie.yiyaojiedemo.model.WeChatPayBean;

@Keep
public class WeChatBean {

    private int code;
    private String msg;
    private WeChatBeanData data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public WeChatBeanData getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(WeChatBeanData data) {
        this.data = data;
    }

    @Keep
    public class WeChatBeanData {

        /**
         * Unlike AliPayBean, the result here is a nested object parsed into WeChatPayBean rather
         * than a plain string.
         */
        private WeChatPayBean result;
        private String out_trade_no;

        public WeChatPayBean getResult() {
            return result;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public void setResult(WeChatPayBean result) {
            this.result = result;
        }

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }
    }
}
