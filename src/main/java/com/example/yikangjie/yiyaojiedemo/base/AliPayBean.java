/*
 * Holds a server reply to an Alipay payment request: a status code, a message and a data part. The
 * data part carries the result string and the out_trade_no order number. @Keep stops code
 * shrinking from renaming or removing the fields and accessors, so reflection-based parsing can
 * still match them by name.
 */
package com.example.yikangjie.yiyaojiedemo.base;

import android.support.annotation.Keep;

@Keep
public class AliPayBean {

    private int code;
    private String msg;
    private AliPayBeanData data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public AliPayBeanData getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(AliPayBeanData data) {
        this.data = data;
    }

    @Keep
    public class AliPayBeanData {

        /**
         * Here the payment result is kept as a plain string, not as a nested object.
         */
        private String result;
        private String out_trade_no;

        public String getResult() {
            return result;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }
    }
}
