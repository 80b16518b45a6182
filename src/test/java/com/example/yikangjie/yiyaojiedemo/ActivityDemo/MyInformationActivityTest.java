/*
 * Holds the touch helpers other tests share and one test of MyInformationActivity's message list.
 * pull feeds a four-event vertical gesture to a refresh layout, and pullDown and pullUp only pick
 * its direction. The test reads user 1's messages straight from the backend, marks one row read by
 * tapping it, deletes the last row through the confirm dialog, then refreshes and checks that both
 * changes held.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.http;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyInformationActivityTest {

    /** Pulls the list's refresh layout down by hand. */
    static void pullDown(View refresh) {
        pull(refresh, 100, 600);
    }

    static void pullUp(View refresh) {
        pull(refresh, 600, 100);
    }

    private static void pull(View refresh, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // Tracing pullDown gives y of 100, 130, 600, 600 and pullUp gives 600, 570, 100, 100: the
        // first move is 30 pixels in the direction of travel, and x stays at 100 throughout.
        float[] ys = {from, from + Math.signum(to - from) * 30, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 100, ys[i], 0));
        }
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void messagesMarkReadOnTapAndGoAfterConfirm() throws Exception {
        TestSupport.logIn("1");
        MyInformationActivity activity = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_my_information_lv);
        JSONArray messages = http("app/message/myMessage.htm", "userId=1").getJSONArray("obj");
        int n = messages.length(), unread = 0;
        // Stops at the first message whose isLook is "1", which the screen must label unread; if
        // no message has it, getJSONObject runs past the end and throws, failing the test.
        while (!messages.getJSONObject(unread).getString("isLook").equals("1")) {
            unread++;
        }
        // unread changes inside the loop, so it is copied to a final local for the lambdas below.
        int row = unread;
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        assertEquals(messages.getJSONObject(row).getString("title"), text(list, row, R.id.adapter_information_title));
        assertEquals("未读", text(list, row, R.id.adapter_information_tvlook));
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        TestSupport.waitFor(() -> text(list, row, R.id.adapter_information_tvlook).equals("已读"));

        list.getAdapter().getView(n - 1, null, list).findViewById(R.id.adapter_information_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == n - 1);
        pullDown(activity.findViewById(R.id.activity_my_information_smartLayout));
        // After the refresh reloads from the backend, the row must still read as read, so the tap
        // has to reach the server and not only the adapter.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == n - 1 && text(list, row, R.id.adapter_information_tvlook).equals("已读"));
        assertEquals(n - 1, http("app/message/myMessage.htm", "userId=1").getJSONArray("obj").length());
    }
}
