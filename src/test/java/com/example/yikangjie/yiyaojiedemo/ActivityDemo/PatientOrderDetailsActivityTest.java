/*
 * Tests the order details screen, opened both from the order list and directly with an "orderId"
 * extra, against the backend. details builds the screen and waits until the state label has text,
 * which shows the order reply has been handled; stateOf reads that label. The completion test
 * passes the details screen's result back to the list through receiveResult with the same intent
 * that opened it, so the list reloads as it would on a real return.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.PatientOrderActivityTest.await;
import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.PatientOrderActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PatientOrderDetailsActivityTest {

    static PatientOrderDetailsActivity details(Intent intent) throws Exception {
        PatientOrderDetailsActivity activity = Robolectric.buildActivity(PatientOrderDetailsActivity.class, intent).setup().get();
        TextView state = activity.findViewById(R.id.activity_patient_order_derails_state);
        // The state label stays empty until the order reply is handled, so a non-empty label means
        // every field has been filled.
        await(() -> state.getText().length() > 0);
        return activity;
    }

    static String stateOf(PatientOrderDetailsActivity activity) {
        return ((TextView) activity.findViewById(R.id.activity_patient_order_derails_state)).getText().toString();
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void confirmingCompletionFinishesTheOrderAndTheListReloads() throws Exception {
        TestSupport.logIn("1");
        PatientOrderActivity orders = Robolectric.buildActivity(PatientOrderActivity.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.fragment_patientorder_tab_rlv);
        await(() -> row(list, "周杰") != null);
        row(list, "周杰").performClick();
        // The intent that opened the details is kept, so the result can be sent back to the list
        // for that same request and the order can be opened again at the end.
        Intent open = shadowOf(orders).getNextStartedActivity();

        PatientOrderDetailsActivity activity = details(open);
        String texts = TestSupport.texts(activity.getWindow().getDecorView());
        assertTrue(texts, texts.contains("待完成订单") && texts.contains("周杰(60岁)") && texts.contains("电话咨询") && texts.contains("¥40"));
        // Confirming in the dialog sends the completion; once the reply is handled the state label
        // changes and the button is hidden.
        activity.findViewById(R.id.activity_patient_order_derails_order_qrOrder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
        await(() -> stateOf(activity).equals("订单已完成"));
        assertEquals(View.GONE, activity.findViewById(R.id.activity_patient_order_derails_order_qrOrder).getVisibility());

        // After a change, the back key sets result code 2 with data "yes"; the list reacts to that
        // by reloading.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("yes", shadowOf(activity).getResultIntent().getStringExtra("data"));
        shadowOf(orders).receiveResult(open, 2, shadowOf(activity).getResultIntent());
        // After the reload the completed order is gone from the unfinished list while the other
        // order stays.
        await(() -> row(list, "刘伟") != null && row(list, "周杰") == null);
        // Opened again, the same order now shows its completion time.
        assertTrue(details(open).findViewById(R.id.activity_patient_order_derails_accomplishTime).isShown());
    }

    @Test
    public void foreignOrdersAndEmptyListsAreRefused() throws Exception {
        // User "2" has no unfinished orders, so the list screen shows its tip instead.
        TestSupport.logIn("2");
        PatientOrderActivity orders = Robolectric.buildActivity(PatientOrderActivity.class).setup().get();
        TextView tip = orders.findViewById(R.id.fragment_patientorder_tishi);
        await(() -> tip.isShown());
        assertEquals("您当前还没有未完成的订单！！！", tip.getText().toString());

        // User "2" opens order "3" directly; the server refuses the completion, the message comes
        // up as a toast and the state stays unchanged.
        PatientOrderDetailsActivity activity = details(new Intent().putExtra("orderId", "3"));
        activity.findViewById(R.id.activity_patient_order_derails_order_qrOrder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
        await(() -> "订单状态不允许此操作".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("待完成订单", stateOf(activity));
        // Nothing changed, so going back returns data "no" instead of "yes".
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("no", shadowOf(activity).getResultIntent().getStringExtra("data"));
    }
}
