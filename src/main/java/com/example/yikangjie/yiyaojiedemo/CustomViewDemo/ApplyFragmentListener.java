/*
 * Callback a step page uses to hand its step number and the Bundle of values it collected to the
 * host.
 */
package com.example.yikangjie.yiyaojiedemo.CustomViewDemo;

import android.os.Bundle;

// 分步填写的页面完成一步时通知宿主 Activity
public interface ApplyFragmentListener {
    void onStepFinished(int step, Bundle data);
}
