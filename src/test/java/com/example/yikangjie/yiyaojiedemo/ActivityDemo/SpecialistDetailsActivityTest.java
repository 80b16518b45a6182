/*
 * Exercises the course details screen against the stub backend. A free course shows its lessons,
 * switches lesson on a grid tap and opens a related course. A course not yet bought shows its
 * price, asks for confirmation and starts payment, then reloads as bought once the backend records
 * the order as paid. An unknown id shows the backend's message as a toast. Loading is
 * asynchronous, so checks poll through TestSupport.waitFor with shown, which also moves the main
 * looper's clock forward.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

/** An expert video course: lessons, intro and related courses, and buying a course not yet bought. */
@RunWith(RobolectricTestRunner.class)
public class SpecialistDetailsActivityTest {

    /**
     * Builds the screen through create, start and resume, with the course id in the "id" extra.
     */
    private static SpecialistDetailsActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialistDetailsActivity.class).putExtra("id", id);
        return Robolectric.buildActivity(SpecialistDetailsActivity.class, intent).setup().get();
    }

    /**
     * Moves the main looper's clock forward 50 ms so that delayed posts run as well as ready ones,
     * then collects all visible texts.
     */
    private static String shown(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return TestSupport.texts(activity.getWindow().getDecorView());
    }

    /**
     * Posts a form straight to the stub backend, bypassing the app, and returns the whole body.
     * The "\\A" delimiter makes Scanner read to the end of the stream as one token.
     */
    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://video-health.example/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void aFreeCoursePlaysLessonsAndListsTheDoctorsOtherCourses() throws Exception {
        SpecialistDetailsActivity course = open("1");
        TestSupport.waitFor(() -> shown(course).contains("第2节"));
        String texts = shown(course);
        assertTrue(texts.contains("冠心病的规范诊疗") && texts.contains("11分钟") && texts.contains("张明，主任医师"));
        // For a free course the pay bar stays gone.
        assertEquals(View.GONE, course.findViewById(R.id.activity_specialist_llPay).getVisibility());

        ((GridView) course.findViewById(R.id.activity_specialist_gv)).performItemClick(null, 1, 1);
        assertTrue(shown(course).contains("12分钟"));

        // Opens the related section. Its list loads separately, so the wait below needs both some
        // text and at least one laid-out child.
        course.findViewById(R.id.activity_specialist_rl2).performClick();
        RecyclerView related = (RecyclerView) course.findViewById(R.id.recycler_view_related);
        TestSupport.waitFor(() -> !shown(course).isEmpty() && related.getChildCount() > 0);
        assertEquals(2, related.getAdapter().getItemCount());
        assertTrue(TestSupport.texts(related.getChildAt(0)).contains("主讲人：张明"));
        // A related course is expected to open a new details screen for its own id and to finish
        // this one, rather than reload in place.
        related.getChildAt(0).performClick();
        Intent next = shadowOf(course).getNextStartedActivity();
        assertEquals(SpecialistDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));
        assertTrue(course.isFinishing());
    }

    @Test
    public void aCourseNotBoughtShowsItsPriceGoesToPaymentAndReloadsOncePaid() throws Exception {
        SpecialistDetailsActivity course = open("3");
        // The pay bar becoming visible shows that the course reply has been handled.
        TestSupport.waitFor(() -> course.findViewById(R.id.activity_specialist_llPay).getVisibility() == View.VISIBLE);
        assertTrue(shown(course).contains("价格19.9元或199.0金币"));

        course.findViewById(R.id.activity_specialist_tvPay).performClick();
        // The pay tap first raises a confirmation dialog. Only its OK starts payment, and it does
        // so for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
        Intent pay = shadowOf(course).getNextStartedActivityForResult().intent;
        assertEquals(PayMentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("video", pay.getBundleExtra("bundle").getString("type"));
        assertEquals("3", pay.getBundleExtra("bundle").getString("id"));
        // The price travels as the string "19.9", the same amount shown in yuan on the screen.
        assertEquals("19.9", pay.getBundleExtra("bundle").getString("money"));

        // Stores user 4 as the logged-in user, matching the userId in the order posted below, so
        // the reload asks as the buyer.
        TestSupport.logIn("4");
        JSONObject order = new JSONObject(post("app/order/byVedio.htm", "userId=4&vedioId=3&point=0&type=1"));
        // The greedy pattern drops everything up to the last "out_trade_no=", leaving only the
        // trade number; for example "a=1&out_trade_no=X" becomes "X".
        String tradeNo = order.getString("obj").replaceAll(".*out_trade_no=", "");
        // A test-only endpoint marks the order paid, so the backend now counts course 3 as bought
        // by user 4.
        post("__test/markPaid", "outTradeNo=" + tradeNo);
        // An OK result with no data is what makes the screen reload. After it, the lessons must
        // appear and the pay bar must be gone.
        shadowOf(course).receiveResult(pay, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> shown(course).contains("第2节"));
        assertEquals(View.GONE, course.findViewById(R.id.activity_specialist_llPay).getVisibility());
    }

    @Test
    public void anUnknownCourseShowsTheBackendsMessage() throws Exception {
        // Id "999" is expected to be unknown to the backend, whose message must then appear as a
        // toast.
        open("999");
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("课程不存在", ShadowToast.getTextOfLatestToast());
    }
}
