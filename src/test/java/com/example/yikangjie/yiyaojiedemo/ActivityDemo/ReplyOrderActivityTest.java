/*
 * Opens order "3"'s details as user "1", follows its reply button into the reply screen, then
 * checks the case shown there and sending a reply with the Enter key. An empty reply is refused
 * with a toast. The reply text ends with System.nanoTime(), so the row found is from this run and
 * not a reply left by an earlier one.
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
import android.widget.EditText;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReplyOrderActivityTest {

    @Test
    public void filmReadingOrderShowsTheCaseAndSendsAReply() throws Exception {
        TestSupport.logIn("1");
        // details waits until the order has loaded, so the reply button has its order data when it
        // is pressed.
        PatientOrderDetailsActivity details = PatientOrderDetailsActivityTest.details(new Intent().putExtra("orderId", "3"));
        details.findViewById(R.id.activity_patient_order_derails_order_hfOrder).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(ReplyOrderActivity.class.getName(), next.getComponent().getClassName());

        ReplyOrderActivity activity = Robolectric.buildActivity(ReplyOrderActivity.class, next).setup().get();
        String texts = TestSupport.texts(activity.getWindow().getDecorView());
        assertTrue(texts, texts.contains("刘伟") && texts.contains("45岁") && texts.contains("胸闷气短"));
        // The reply input row must show for this order.
        assertTrue(activity.findViewById(R.id.activity_reply_order_etll).isShown());

        EditText input = activity.findViewById(R.id.activity_reply_order_et);
        // Enter on the empty input must be refused with a toast and send nothing.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());

        String reply = "建议复查 " + System.nanoTime();
        input.setText(reply);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        RecyclerView replies = activity.findViewById(R.id.activity_reply_order_rvlv);
        // The reply shows in the list once the server has taken it, with a reply time label in its
        // row.
        await(() -> row(replies, reply) != null);
        assertTrue(TestSupport.texts(row(replies, reply)).contains("回复时间："));
    }
}
