/*
 * Two static helpers. One tells whether a runtime permission is not granted; the other shows a
 * dialog that can open this app's settings page. The dialog checks nothing itself, so callers
 * decide when a denial calls for it.
 */
package com.example.yikangjie.yiyaojiedemo.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * 权限工具：检查是否缺少权限；被永久拒绝时引导用户去设置中开启
 */
public class PermissionUtils {

    public static boolean lacksPermission(FragmentActivity activity, String permission) {
        // True only for PERMISSION_DENIED; a granted permission returns false.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED;
    }

    public static void handleDeniedPermission(final FragmentActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("权限已被禁止，请在设置中开启后再使用该功能")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI opens the settings page for this app. Either button
                        // closes the dialog, and cancel does nothing more.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
