/*
 * Formats epoch milliseconds as yyyy-MM-dd in the default time zone, creating a fresh
 * SimpleDateFormat per call because instances are not thread-safe.
 */
package com.example.yikangjie.yiyaojiedemo.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateFormatter {

    public static String formatDate(long mills) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(mills);
        return format.format(date);
    }

}
