/*
 * Fills the invoice form of ApplyForInvoiceActivity and checks both outcomes. A personal invoice
 * on a freshly paid order finishes the screen with result type "ok" and marks the order's isopen
 * field on the backend. A company invoice is stopped by toasts until its tax number and email are
 * acceptable.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApplyForInvoiceActivityTest {

    /**
     * Every form gets the same money extra and the same name and email, so each test changes only
     * the field it checks; ids is a comma-terminated list such as "0,".
     */
    private static ApplyForInvoiceActivity open(String ids) {
        ApplyForInvoiceActivity activity = Robolectric.buildActivity(ApplyForInvoiceActivity.class, new Intent().putExtra("money", "29.90").putExtra("ids", ids)).setup().get();
        type(activity, R.id.activity_apply_for_invoice_name, "张明");
        type(activity, R.id.activity_apply_for_invoice_email, "zm@example.cn");
        return activity;
    }

    @Test
    public void aPersonalInvoiceIsRecordedOnTheOrder() throws Exception {
        String user = MySetActivityTest.newUser()[0];
        String order = MyPayCourseActivityTest.paidOrder(user, "app/order/byVedio.htm").getJSONObject(0).getString("id");
        TestSupport.logIn(user);
        ApplyForInvoiceActivity activity = open(order + ",");
        activity.findViewById(R.id.activity_apply_for_invoice_btn).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("ok", shadowOf(activity).getResultIntent().getStringExtra("type"));
        assertEquals("1", http("app/order/myOrderList.htm", "doctorId=" + user).getJSONArray("obj").getJSONObject(0).getString("isopen"));
    }

    @Test
    public void aCompanyInvoiceNeedsTitleEmailAndAnEighteenCharacterTaxNumber() throws Exception {
        ApplyForInvoiceActivity activity = open("0,");
        activity.findViewById(R.id.activity_apply_for_invoice_rbqy).performClick();
        activity.findViewById(R.id.activity_apply_for_invoice_btn).performClick();
        assertEquals("请输入税号!", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.activity_apply_for_invoice_mark, "91110000");
        activity.findViewById(R.id.activity_apply_for_invoice_btn).performClick();
        // The sleep on the test thread followed by idle() lets work that another thread posts back
        // during that second run on the main looper before the latest toast is read.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入正确的税号!", ShadowToast.getTextOfLatestToast());
        // The eight-character tax number stays in place while the email is cleared, and the toast
        // changes to the incomplete-form message, so a missing field is reported before the
        // tax-number error.
        type(activity, R.id.activity_apply_for_invoice_email, "");
        activity.findViewById(R.id.activity_apply_for_invoice_btn).performClick();
        assertEquals("请将信息添加完整!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
