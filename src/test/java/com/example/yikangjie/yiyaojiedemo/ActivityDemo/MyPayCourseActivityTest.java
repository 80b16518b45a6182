/*
 * Tests MyPayCourseActivity's list of paid orders and holds helpers other tests use to steer a
 * screen's list reply. paidOrder creates and pays an order on the backend; withhold waits for
 * HttpRequest's shared OkHttpClient to go idle, then drops the pending message 101 from the
 * screen's private handler; reply does the same and posts its own JSON under that code instead.
 * withhold must run after the screen has sent its request, and both rely on the private fields
 * CLIENT and handler keeping those names.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.http;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;

import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class MyPayCourseActivityTest {

    /** Buys course or live 2 and marks the order paid with the backend's test-only hook; returns the user's paid orders. */
    static JSONArray paidOrder(String userId, String path) throws Exception {
        String order = http(path, "userId=" + userId + "&vedioId=2&point=0&type=1").getString("obj");
        // "out_trade_no=" is 13 characters long, so the substring starts at the trade number
        // itself; if the marker were missing, indexOf's -1 would make it start at 12.
        http("__test/markPaid?outTradeNo=" + order.substring(order.indexOf("out_trade_no=") + 13), null);
        return http("app/order/myOrderList.htm", "doctorId=" + userId).getJSONArray("obj");
    }

    /** Holds back the reply to the list request the screen just sent, as if it were still on its way; returns the screen's handler. */
    static Handler withhold(Activity activity) throws Exception {
        Field client = HttpRequest.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        // Busy-waits with no timeout until no call is running, so the reply has been handed back
        // before message 101 is removed.
        while (((OkHttpClient) client.get(null)).dispatcher().runningCallsCount() > 0) {
            Thread.sleep(20);
        }
        Field field = activity.getClass().getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(activity);
        // Removing message 101 drops the real reply, leaving the screen as if the request were
        // still on its way.
        handler.removeMessages(101);
        return handler;
    }

    /** Answers the list request the screen just sent with this reply in place of the backend's. */
    static void reply(Activity activity, String value) throws Exception {
        Bundle data = new Bundle();
        data.putString("value", value);
        Message message = withhold(activity).obtainMessage(101);
        message.setData(data);
        message.sendToTarget();
        // Draining the main looper delivers the canned reply before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ordersOpenTheirPageAndSelectedOnesGoToTheInvoice() throws Exception {
        String user = MySetActivityTest.newUser()[0];
        paidOrder(user, "app/order/byVedio.htm");
        JSONArray orders = paidOrder(user, "app/live/livePay.htm");
        // The row to tap is picked from the first order's flag: "1" puts the live order at
        // position 0, anything else at 1; that row must open LiveDetailsActivity with id "2".
        int live = orders.getJSONObject(0).getString("flag").equals("1") ? 0 : 1;
        TestSupport.logIn(user);
        MyPayCourseActivity activity = Robolectric.buildActivity(MyPayCourseActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_my_par_course_rv);
        // Waiting for a holder at position 1 as well ensures both rows are laid out before one is
        // clicked.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(live).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("id"));

        activity.findViewById(R.id.activity_my_par_course_apply_for).performClick();
        activity.findViewById(R.id.activity_my_par_course_okImage).performClick();
        // After apply_for and okImage, the total covers both orders together.
        assertEquals("合计：39.80元", MySetActivityTest.text(activity, R.id.activity_my_par_course_money));
        activity.findViewById(R.id.activity_my_par_course_btnApply).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals("39.80", next.getStringExtra("money"));
        // The ids extra lists the order ids in list order, each followed by a comma, the last one
        // included.
        assertEquals(orders.getJSONObject(0).getString("id") + "," + orders.getJSONObject(1).getString("id") + ",", next.getStringExtra("ids"));
    }

    @Test
    public void noOrderIsLeftOnScreenWhileTheListReloads() throws Exception {
        String user = MySetActivityTest.newUser()[0];
        paidOrder(user, "app/order/byVedio.htm");
        TestSupport.logIn(user);
        MyPayCourseActivity activity = Robolectric.buildActivity(MyPayCourseActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_my_par_course_rv);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        MyInformationActivityTest.pullDown(activity.findViewById(R.id.activity_my_par_course_smartLayout));
        withhold(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // With the refreshed reply held back, any row still shown would be left over from before
        // the refresh, so the list must be empty.
        assertEquals(0, list.getChildCount());
    }
}
