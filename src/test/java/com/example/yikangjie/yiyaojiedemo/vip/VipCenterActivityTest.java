/*
 * A Robolectric test of the VIP centre screen for a newly made user. It logs the user in and waits
 * for the first plan to load, then checks the price texts. It then presses pay twice, once before
 * choosing a payment method and once after choosing fl_al_pay. Last, it checks that the server
 * still counts no VIP records for that user.
 */
package com.example.yikangjie.yiyaojiedemo.vip;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.MySetActivityTest.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VipCenterActivityTest {

    /**
     * The login has to come before the build, because setup() runs the activity's creation, which
     * then starts loading under that user.
     */
    private static VipCenterActivity open(String userId) throws Exception {
        TestSupport.logIn(userId);
        VipCenterActivity activity = Robolectric.buildActivity(VipCenterActivity.class, new Intent().putExtra("name", "测试医生")).setup().get();
        // The duration text is polled until it reads 1个月, so that later assertions see the loaded
        // plan rather than the layout's first texts.
        TestSupport.waitFor(() -> text(activity, R.id.tv_duration).equals("1个月"));
        return activity;
    }

    @Test
    public void theFirstRuleIsOfferedAndPayingStaysUnpaid() throws Exception {
        String user = newUser()[0];
        VipCenterActivity activity = open(user);
        assertEquals("￥30 30/月 开通会员后可观看心血管内科的全部课程", text(activity, R.id.tv_all_price) + " " + text(activity, R.id.tv_price) + " " + text(activity, R.id.vip_tip));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_date).getVisibility());
        TestSupport.waitFor(() -> activity.findViewById(R.id.vip_bottom).getVisibility() == View.VISIBLE);

        // The first press comes before any method is picked, and it must end with the
        // WeChat-not-installed toast.
        activity.findViewById(R.id.pay).performClick();
        TestSupport.waitFor(() -> "未安装微信，无法支付".equals(ShadowToast.getTextOfLatestToast()));
        // After fl_al_pay is chosen, the next press ends in the cancelled-payment toast, which
        // matches PayTask.payV2 always answering 6001.
        activity.findViewById(R.id.fl_al_pay).performClick();
        activity.findViewById(R.id.pay).performClick();
        TestSupport.waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        // A cancelled payment must grant nothing, so the server's VIP count for the user stays 0.
        assertEquals(0, call("app/dtVip/selectVipCount.do", "userId=" + user).getInt("data"));
    }
}
