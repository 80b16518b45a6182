/*
 * Formats price strings for display by passing them to UrlUtil.trimTrailingZero.
 */
package com.example.yikangjie.yiyaojiedemo.util;

public class PriceUtil {

    /**
     * 价格去掉末尾的 0，如 "30.00" 显示为 "30"
     */
    public static String formatPrice(String price) {
        return UrlUtil.trimTrailingZero(price);
    }
}
