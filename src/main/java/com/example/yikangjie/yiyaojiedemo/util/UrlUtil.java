/*
 * String helpers that turn loose input into a URL with a scheme and trim zeros after a price's
 * decimal point.
 */
package com.example.yikangjie.yiyaojiedemo.util;

import android.text.TextUtils;

public class UrlUtil {

    /**
     * 判断字符串是否是URL，并将其修正为正常的URL
     *     以 www. 开头的修正为 http://www.
     *     以 ftp. 开头的修正为 ftp://ftp.
     */
    public static String normalizeUrl(String url) {
        String correctUrl = url.trim();
        if (correctUrl.startsWith("www.")) {
            correctUrl = "http://" + correctUrl;
        } else if (correctUrl.startsWith("ftp.")) {
            correctUrl = "ftp://" + correctUrl;
        }

        // An IP-like string is all digits once dots are removed, at least four digits long, and
        // contains a dot, such as 10.0.0.1.
        boolean isIp = TextUtils.isDigitsOnly(correctUrl.replace(".", ""))&&(correctUrl.replace(".", "").length()>=4)&&correctUrl.contains(".");
        boolean isUrl = correctUrl.startsWith("ftp://") ||
                correctUrl.startsWith("http://") ||
                correctUrl.startsWith("https://") ||
                isIp;
        if ((isIp)&&(!(correctUrl.startsWith("http://"))||!(correctUrl.startsWith("https://")))){
            correctUrl = "http://" + correctUrl;
        }
        if (!isUrl) {
            correctUrl = "http://" + correctUrl;
        }
        return correctUrl;
    }

    public static String trimTrailingZero(String price) {
        String[] prices = price.split("\\.");
        if (prices.length == 1) {
            return price;
        }

        // One or two zeros after the dot drop the fraction; otherwise a single trailing zero is
        // cut, so "12.50" gives "12.5" and "1.500" gives "1.50".
        if ("0".equals(prices[1])) {
            return prices[0];
        }

        if ("00".equals(prices[1])) {
            return prices[0];
        }

        if (prices[1].endsWith("0")) {
            return prices[0] + "." + prices[1].substring(0, prices[1].length() - 1);
        }

        return price;
    }

}
