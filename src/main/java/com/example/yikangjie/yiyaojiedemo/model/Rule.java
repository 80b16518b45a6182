/*
 * Read-only pricing rule with an id, a duration, and a price and unit price kept as strings.
 * Reflection fills the fields, and @Keep preserves their names.
 */
package com.example.yikangjie.yiyaojiedemo.model;

import android.support.annotation.Keep;

@Keep
public class Rule {

    private String ruleId;
    private int duration;
    private String price;
    private String unitPrice;

    public String getRuleId() {
        return ruleId;
    }

    public int getDuration() {
        return duration;
    }

    public String getPrice() {
        return price;
    }

    public String getUnitPrice() {
        return unitPrice;
    }
}
