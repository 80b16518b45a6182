/*
 * Drives the patient order screen through the backend, and holds helpers the other screen tests
 * reuse. await runs the main looper in 50 ms steps until a condition holds, and row finds an
 * attached list child by its text. reply and replyInstead reach a screen's Handler field by
 * reflection and hand it a code-101 message whose data holds a "value" string, either ahead of the
 * queue or in place of the real reply. The reload test holds the main looper queue's lock so that
 * replies posted from other threads wait until it has checked that the list was emptied.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PatientOrderActivityTest {

    /** Runs the looper (and its frames) until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** The list row showing the text, or null. */
    static View row(RecyclerView list, String text) {
        // Only the children laid out now are scanned, so a row scrolled out of view is not found;
        // the first match wins, and an empty list gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * A refusal with result false and a message; the first test expects that message to come up as
     * a toast.
     */
    static final String REFUSAL = "{\"result\":false,\"msg\":\"系统繁忙\",\"obj\":\"\"}";

    /** Hands the screen's Handler (its field of that name) the reply, as the backend would send it, before any still queued. */
    static void reply(Object screen, String handler, String value) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the Handler must be declared
        // there and not in a superclass, or NoSuchFieldException is thrown.
        Field field = screen.getClass().getDeclaredField(handler);
        field.setAccessible(true);
        // Code 101 is the same code replyInstead waits for and removes, so an injected reply and a
        // real one look alike to the handler.
        Message message = ((Handler) field.get(screen)).obtainMessage(101);
        message.getData().putString("value", value);
        ((Handler) field.get(screen)).sendMessageAtFrontOfQueue(message);
    }

    /** Waits for the reply to the request the fragment just sent and hands it this reply in its place. */
    static void replyInstead(Fragment fragment, String handler, String value) throws Exception {
        Field field = fragment.getClass().getDeclaredField(handler);
        field.setAccessible(true);
        // Sleeps in 20 ms steps instead of idling the looper, so the real reply stays queued until
        // it can be removed; after 15 s the assertion fails with "no request sent".
        long end = System.currentTimeMillis() + 15000;
        while (!((Handler) field.get(fragment)).hasMessages(101)) {
            assertTrue("no request sent", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        ((Handler) field.get(fragment)).removeMessages(101);
        reply(fragment, handler, value);
        // 300 ms of idling lets the handler process the injected reply and show any toast before
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The row showing the text once the list has been laid out again; the reply is held back meanwhile. */
    static View rowWhileReloading(RecyclerView list, String text) {
        // Idles once and does not wait for a condition, because the caller holds the queue lock
        // and the reply cannot come in; the list is seen as it stands after it was cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return row(list, text);
    }

    @Test
    public void theListEmptiesWhileItReloadsAndARefusalEndsTheRefresh() throws Exception {
        // User "1" has the unfinished order whose row the test follows.
        TestSupport.logIn("1");
        ActivityController<PatientOrderActivity> screen = Robolectric.buildActivity(PatientOrderActivity.class).setup();
        PatientOrderActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.fragment_patientorder_tab_rlv);
        ViewPager pager = activity.findViewById(R.id.activity_patient_order_tab_viewpager);
        // The first fragment is the tab the list and pull-to-refresh layout belong to.
        Fragment tab = activity.getSupportFragmentManager().getFragments().get(0);
        View refresh = tab.getView().findViewById(R.id.fragment_patientorder_tab_smartLayout);
        await(() -> row(list, "刘伟") != null);
        synchronized (Looper.getMainLooper().getQueue()) { // holds the replies back while the list reloads
            // Opening the row and returning result code 2 with data "yes" must empty the list at
            // once, before the reload's reply is let through.
            row(list, "刘伟").performClick();
            Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(details, 2, new Intent().putExtra("data", "yes"));
            assertNull(rowWhileReloading(list, "刘伟"));
        }
        // Once the lock is released the reload's reply comes in and the row comes back.
        await(() -> row(list, "刘伟") != null);
        synchronized (Looper.getMainLooper().getQueue()) {
            // Leaving the tab and coming back must start a reload as well.
            pager.setCurrentItem(1);
            pager.setCurrentItem(0);
            assertNull(rowWhileReloading(list, "刘伟"));
        }
        await(() -> row(list, "刘伟") != null);
        // Lets the earlier reload and its animation finish, so the pull below starts a fresh
        // refresh.
        TestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        synchronized (Looper.getMainLooper().getQueue()) {
            MyInformationActivityTest.pullDown(refresh);
            assertNull(rowWhileReloading(list, "刘伟"));
        }
        // The pull's real reply is swapped for the refusal; its message must come up as a toast
        // and the refresh must end, or the next pull could not start.
        replyInstead(tab, "handler", REFUSAL);
        assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
        // A second pull after the refusal must reload the rows, showing the refusal did not leave
        // the refresh stuck.
        MyInformationActivityTest.pullDown(refresh);
        await(() -> list.getAdapter().getItemCount() > 0 && row(list, "刘伟") != null);
        TestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        MyInformationActivityTest.pullDown(refresh);
        // The screen is destroyed while the pull's request is still open, and the refusal then
        // reaches the destroyed tab; the test passes only if handling it raises nothing.
        screen.pause().stop().destroy();
        replyInstead(tab, "handler", REFUSAL);
    }

    @Test
    public void unfinishedTabListsOrdersWithTheDoctorsShareAndOpensOne() throws Exception {
        TestSupport.logIn("1");
        PatientOrderActivity activity = Robolectric.buildActivity(PatientOrderActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.fragment_patientorder_tab_rlv);
        await(() -> row(list, "刘伟") != null);

        String texts = TestSupport.texts(row(list, "刘伟"));
        // The row shows the service type, the price 240 and the unfinished state.
        assertTrue(texts, texts.contains("专家看片") && texts.contains("240") && texts.contains("待完成"));
        String income = ((TextView) activity.findViewById(R.id.fragment_patientorder_tab_money)).getText().toString();
        assertTrue(income, income.startsWith("预计收入 ¥"));

        row(list, "刘伟").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The click opens the details screen for order "3".
        assertEquals(PatientOrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("orderId"));
    }
}
