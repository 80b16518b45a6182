/*
 * Returns the device model string from Build.MODEL.
 */
package com.example.yikangjie.yiyaojiedemo.util;

import android.os.Build;

public class DeviceUtil {

    public static String getModel() {
        return Build.MODEL;
    }

}
