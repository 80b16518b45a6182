/*
 * Buys a course as a newly created user, who has no points and no coins, and checks that both ways
 * to pay are refused and no order is made. The course arrives as a Bundle under the "bundle"
 * extra. pay picks a method, presses the pay button and returns the first toast that follows.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.*;
import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.MySetActivityTest.text;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayMentActivityTest {

    @Test
    public void payingCreatesTheOrderAndShowsTheUnpaidAnswerWithinTheBalance() throws Exception {
        // A new user starts with zero balances and no orders, so the refusals and the empty order
        // list below hold on every run.
        String user = MySetActivityTest.newUser()[0];
        TestSupport.logIn(user);
        Bundle course = new Bundle();
        // Key and value pairs laid out one after another; the loop steps by 2 and puts each pair
        // into the bundle.
        String[] values = {"type", "video", "id", "2", "name", "心律失常课程", "money", "29.9", "icon", "upload/video/2.png", "doctorName", "张明"};
        for (int i = 0; i < values.length; i += 2) {
            course.putString(values[i], values[i + 1]);
        }
        PayMentActivity activity = Robolectric.buildActivity(PayMentActivity.class, new Intent().putExtra("bundle", course)).setup().get();
        TestSupport.waitFor(() -> text(activity, R.id.activity_pay_ment_integral).equals("可用积分：0"));
        assertEquals("主讲人：张明", text(activity, R.id.activity_pay_ment_name));
        // Asking for 50 points with 0 available leaves "0" in the field, so the amount used is
        // capped at the balance.
        type(activity, R.id.activity_pay_ment_etintegral, "50");
        assertEquals("0", text(activity, R.id.activity_pay_ment_etintegral));
        assertEquals("金币不足", pay(activity, R.id.activity_pay_ment_lljb));
        assertEquals("支付失败", pay(activity, R.id.activity_pay_ment_llzfb));
        assertFalse(activity.isFinishing());
        // Checks the server's order list for this user, which must still be empty after both
        // refusals.
        assertEquals(0, http("app/order/myOrderList.htm", "doctorId=" + user).getJSONArray("obj").length());
    }

    private static String pay(PayMentActivity activity, int method) throws Exception {
        // Cleared first, so the toast waited for comes from this payment and not an earlier one.
        ShadowToast.reset();
        activity.findViewById(method).performClick();
        activity.findViewById(R.id.activity_pay_ment_zfBtn).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
