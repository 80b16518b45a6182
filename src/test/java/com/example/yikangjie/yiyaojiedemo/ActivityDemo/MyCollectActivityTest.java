/*
 * Exercises MyCollectActivity, whose "type" extra picks the tab it opens on, against the backend
 * through the http helper and TestSupport. Each test makes a fresh user with
 * MySetActivityTest.newUser, seeds data on the backend, opens the screen through open and then
 * waits for the list before acting on it. Types "0" and "3" fill activity_my_collect_lv, while
 * type "2" fills activity_my_collect_lv1. Replies are either the backend's own or a canned JSON
 * string forced in by MyPayCourseActivityTest.reply.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.http;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {

    @Test
    public void aRefusedTabReplyClosesTheLoadingDialog() throws Exception {
        MyCollectActivity activity = open(MySetActivityTest.newUser()[0], "2");
        // settle comes first so the opening load is over before the tab is tapped and its dialog
        // is checked.
        TestSupport.settle();
        activity.findViewById(R.id.activity_my_collect_rl2).performClick();
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
        // A refused reply (result false, empty obj) must still dismiss the loading dialog the tab
        // tap showed.
        MyPayCourseActivityTest.reply(activity, "{\"result\":false,\"msg\":\"暂无数据\",\"obj\":\"\"}");
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }

    private static MyCollectActivity open(String userId, String type) {
        // logIn runs before buildActivity because setup creates, starts and resumes the activity
        // in one go.
        TestSupport.logIn(userId);
        return Robolectric.buildActivity(MyCollectActivity.class, new Intent().putExtra("type", type)).setup().get();
    }

    /** Swipes the row to the left, as a finger opens its buttons. */
    private static void swipeOpen(View row) {
        long t = SystemClock.uptimeMillis();
        // A leftward drag at y 20: down at x 300, a 50-pixel move to 250, a move to 0, then up at
        // 0, each event one millisecond after the one before.
        float[] xs = {300, 250, 0, 0};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], xs[i], 20, 0));
        }
        // Idling the main looper for a second of clock time lets the row's scroll run to its end
        // before scrollX is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static String title(ListView list, int position) {
        // A fresh view is built from the adapter for the position, so this reads the adapter's
        // data even for rows not on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.adapter_my_collect_title)).getText().toString();
    }

    @Test
    public void collectedArticlesAreSearchedAndOpenWithTheirType() throws Exception {
        String user = MySetActivityTest.newUser()[0];
        // Seeds one collected article (articleId 1) for this user before the screen opens.
        http("app/good/good.htm", "userId=" + user + "&articleId=1&type=1&flag=0&isGood=0");
        MyCollectActivity activity = open(user, "0");
        ListView list = activity.findViewById(R.id.activity_my_collect_lv);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        EditText search = activity.findViewById(R.id.activity_my_collect_search);
        // The loop index doubles as the expected row count: the first keyword matches nothing (0
        // rows), the second matches the seeded article (1 row).
        String[] keywords = {"无此标题", "学术年会"};
        for (int i = 0; i < 2; i++) {
            search.setText(keywords[i]);
            search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            // The sleep gives the search reply time to come back before the main looper is drained
            // to deliver it.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, list.getAdapter().getCount());
        }
        assertEquals("全国心血管病学术年会", title(list, 0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen gets the tab's type "0", not the type 1 sent when seeding, along with
        // the article id "1".
        assertEquals("0", next.getStringExtra("type"));
        assertEquals("1", next.getStringExtra("id"));
    }

    @Test
    public void ownPostsShowTheirReviewStateAndSwipeToDelete() throws Exception {
        String user = MySetActivityTest.newUser()[0];
        http("app/record/add.htm", "doctorId=" + user + "&officeDetailId=101&type=1&title=我的图文&text=正文");
        MyCollectActivity activity = open(user, "2");
        ListView list = activity.findViewById(R.id.activity_my_collect_lv1);
        // Waits on child views rather than the adapter count, because the row to swipe is taken
        // from the list's children.
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("我的图文", title(list, 0));
        assertEquals("审核已通过", ((TextView) row.findViewById(R.id.adapter_my_collect_state)).getText().toString());
        swipeOpen(row);
        View delete = row.findViewById(R.id.adapter_my_collect_tv_delete);
        // Fully open means scrollX equals the width of the delete button's parent, so the whole
        // button panel is in view.
        assertEquals(((View) delete.getParent()).getWidth(), row.getScrollX());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        // The deletion is checked on the backend too: the user's record list must come back empty.
        assertEquals(0, http("app/record/commonList.htm", "userId=" + user).getJSONArray("obj").length());
    }

    @Test
    public void boughtVideosStayListedOnRefresh() throws Exception {
        String user = MySetActivityTest.newUser()[0];
        MyPayCourseActivityTest.paidOrder(user, "app/order/byVedio.htm");
        MyCollectActivity activity = open(user, "3");
        ListView list = activity.findViewById(R.id.activity_my_collect_lv);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        String name = title(list, 0);
        MyInformationActivityTest.pullDown(activity.findViewById(R.id.activity_my_collect_smartLayout));
        // Pull-down clears the list at once, before the new reply arrives, so the count is 0 here
        // and only later refills with the same title.
        assertEquals(0, list.getAdapter().getCount());
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(name, title(list, 0));
    }

    @Test
    public void deleteClosesTheRowItWasTappedIn() throws Exception {
        String user = MySetActivityTest.newUser()[0];
        for (String title : new String[]{"第一篇", "第二篇"}) {
            http("app/record/add.htm", "doctorId=" + user + "&officeDetailId=101&type=1&title=" + title + "&text=正文");
        }
        MyCollectActivity activity = open(user, "2");
        ListView list = activity.findViewById(R.id.activity_my_collect_lv1);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        swipeOpen(row);
        row.findViewById(R.id.adapter_my_collect_tv_delete).performClick();
        // Cancelling the confirm dialog must still close the swiped row, so after a second of
        // idling its scrollX is back to 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0, row.getScrollX());
    }
}
