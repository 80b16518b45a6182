/*
 * Covers the home and news tabs of the main screen and holds touch and lifecycle helpers that the
 * other fragment tests reuse. loadedList waits until a ListView found by id has enough rows. drag
 * and pull feed synthetic touch sequences to pull containers. tapFirstRow taps with real down and
 * up events. remade detaches and reattaches a fragment so that its view is rebuilt on the same
 * instance. Many tests first wait for more than two home tabs, since department tabs follow two
 * fixed tabs once their reply arrives.
 */
package com.example.yikangjie.yiyaojiedemo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.ActivityDemo.ArticleDetailsActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.MainActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.MySetActivityTest;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.ScanActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.SearchActivity;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;
import com.example.yikangjie.yiyaojiedemo.model.BeanRecommend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** The home and news tabs of the main screen, on the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * The list is looked up again inside the condition because it may not exist yet when the wait
     * starts. The returned view is a fresh lookup as well.
     */
    private static ListView loadedList(MainActivity main, int id, int rows) throws Exception {
        TestSupport.waitFor(() -> {
            ListView list = (ListView) main.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() >= rows;
        });
        return (ListView) main.findViewById(id);
    }

    /**
     * Consumes the next started intent and returns only its target class name. It throws if no
     * activity was started.
     */
    private static String next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShowsDepartmentTabsRecommendationsSearchAndScan() throws Exception {
        // The camera permission is granted before the activity starts, so the scan tap below runs
        // with the permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The two fixed tabs are always present. A count above two means the departments have
        // loaded.
        TestSupport.waitFor(() -> ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount() > 2);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        assertEquals("推荐", tabs.getTabAt(0).getText());
        assertEquals("关注", tabs.getTabAt(1).getText());
        assertEquals("内科", tabs.getTabAt(2).getText());

        ListView list = loadedList(main, R.id.tab_Linear_lv, 1);
        // performItemClick calls the item listener directly for position 0, with no touch events.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(ArticleDetailsActivity.class.getName(), next(main));
        main.findViewById(R.id.activity_main_titlell).performClick();
        assertEquals(SearchActivity.class.getName(), next(main));
        main.findViewById(R.id.scan).performClick();
        assertEquals(ScanActivity.class.getName(), next(main));
    }

    @Test
    public void leavingTheCoursewareLoginWithBackKeepsTheDepartmentPage() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestSupport.waitFor(() -> ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount() > 2);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        View page = TestSupport.shownPage(main, R.id.vp_tab_pager, "全国心血管病学术年会");
        page.findViewById(R.id.rb_fingerpost).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Handing back RESULT_CANCELED stands for leaving the login screen with back. The main
        // activity must not finish in response.
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertFalse(main.isFinishing());
    }

    /** Pulls the news list, scrolled to scrollY, from y 400 to toY: 0 loads more at the bottom, 1000 refreshes at the top. */
    private static void pull(MainActivity main, int scrollY, float toY) {
        // The pull container's first child is a ScrollView. ScrollView clamps scrollTo, so a
        // scrollY of 100000 lands at the bottom and 0 at the top; that choice of edge decides what
        // the drag does.
        View refresh = main.findViewById(R.id.fragment_centre_tab_smartLayout);
        ((ScrollView) ((android.view.ViewGroup) refresh).getChildAt(0)).scrollTo(0, scrollY);
        drag(refresh, toY);
    }

    /** Drags a finger on the view from y 400 to toY and lifts it. */
    public static void drag(View view, float toY) {
        // All four events share downTime t, and their event times step by 1 ms.
        long t = SystemClock.uptimeMillis();
        // The second point moves 20 px from 400 toward toY. For toY 0 the ys are 400, 380, 0, 0;
        // for toY 1000 they are 400, 420, 1000, 1000. A toY of 400 gives no movement at all.
        float[] ys = {400, 400 + Math.signum(toY - 400) * 20, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 100, ys[i], 0));
        }
    }

    /** Taps the list's first row with a finger, quicker than a long press. */
    public static void tapFirstRow(ListView list) {
        // Both events land at the vertical middle of row 0, 1 ms apart. Row 0 must already be laid
        // out, or getChildAt returns null.
        View row = list.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, row.getTop() + row.getHeight() / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_UP, 100, row.getTop() + row.getHeight() / 2, 0));
    }

    /** Destroys the view of the main screen's tab of this type and makes it again, as a host that drops off-screen views does. */
    public static Fragment remade(MainActivity main, Class<? extends Fragment> type) {
        // Only the first fragment of the type is remade. Each transaction commits at once, so the
        // view is destroyed and recreated before this returns. A type that is not attached fails
        // with its class name.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                main.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
                main.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
                return f;
            }
        }
        throw new AssertionError(type.getName());
    }

    @Test
    public void homeAndNewsViewsMadeAgainShowTheirTabsOnceAndNewsFromPageOne() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestSupport.waitFor(() -> ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount() > 2);
        int tabs = ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount();
        // The first news title is recorded before any paging, to compare with after the views are
        // rebuilt.
        String first = ((BeanRecommend) loadedList(main, R.id.fragment_centre_tab_lv, 10).getAdapter().getItem(0)).getTitle();
        // Pulls up from the bottom. Reaching 12 rows shows that the second page was appended.
        pull(main, 100000, 0);
        loadedList(main, R.id.fragment_centre_tab_lv, 12);

        remade(main, HomeFragment.class);
        // After both views are rebuilt, the home tab count must be unchanged and the news list
        // must start again from page one with the same first title.
        remade(main, ArticleListFragment.class);
        TestSupport.settle();
        assertEquals(tabs, ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
        loadedList(main, R.id.tab_Linear_lv, 1);
        assertEquals(first, ((BeanRecommend) loadedList(main, R.id.fragment_centre_tab_lv, 1).getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void aRowTappedAfterANewsRefreshBeforeItsReplyCrashesNothing() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = loadedList(main, R.id.fragment_centre_tab_lv, 10);
        ((ViewPager) main.findViewById(R.id.activity_main_vp)).setCurrentItem(1);
        pull(main, 0, 1000);
        // The row is tapped before the refresh reply arrives. The final wait requires the list to
        // fill back to ten rows.
        tapFirstRow(list);
        loadedList(main, R.id.fragment_centre_tab_lv, 10);
    }

    @Test
    public void tabsLeftBeforeTheirRepliesArriveCrashNothing() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestSupport.settle();
        // Each tab is remade and then removed at once, so replies to requests made by the new
        // views arrive after their fragment is gone. The closing settle lets those replies land.
        for (Class<? extends Fragment> type : Arrays.asList(HomeFragment.class, ArticleListFragment.class, DiscussionFragment.class, LiveFragment.class)) {
            main.getSupportFragmentManager().beginTransaction().remove(remade(main, type)).commitNow();
        }
        TestSupport.settle();
    }

    @Test
    public void newsTabPagesAppendAndOpenAsNews() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = loadedList(main, R.id.fragment_centre_tab_lv, 10);
        Object first = list.getAdapter().getItem(0);
        pull(main, 100000, 0);
        loadedList(main, R.id.fragment_centre_tab_lv, 12);
        // The first item must be the very same object, so the second page was appended rather than
        // replacing the first.
        assertEquals(first, list.getAdapter().getItem(0));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // News rows open their details with type "1".
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
    }

    /** The strip's cells as drawn: a name, or "more" where the cell shows only the more image. */
    private static String strip(GridView grid) {
        // Each cell is built fresh through getView with no recycled view, so every cell is read
        // from the adapter whether or not it is on screen.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            // A cell counts as "more" when its image view is visible. Otherwise its name text is
            // read.
            boolean more = cell.findViewById(R.id.home_attentiongv_images).getVisibility() == View.VISIBLE;
            out.append(more ? "more" : ((TextView) cell.findViewById(R.id.home_attentiongv_tvname)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void twelveFollowedDoctorsAllStayInTheAttentionStripWithMoreLast() throws Exception {
        // User 1 follows eleven newly made users through the backend, and each call must return
        // result true.
        for (int i = 0; i < 11; i++) {
            assertTrue(MySetActivityTest.call("app/attention/add.htm", "userId=1&type=0&hitUserId=" + MySetActivityTest.newUser()[0]).getBoolean("result"));
        }
        TestSupport.logIn("1");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestSupport.waitFor(() -> ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount() > 2);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        GridView grid = (GridView) TestSupport.shownPage(main, R.id.vp_tab_pager, "测试医生").findViewById(R.id.gv_horizontal_gridview_line);
        String firstPage = strip(grid);
        // Before any tap, the strip must end with nine copies of the seeded name followed by
        // "more".
        assertTrue(firstPage, firstPage.endsWith(String.join(" ", Collections.nCopies(9, "测试医生")) + " more"));
        // The more cell is always the adapter's last cell. Both taps must give the same strip, two
        // more names before "more", so a second tap adds nothing further.
        for (int tap = 0; tap < 2; tap++) {
            grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.home_attentiongv_images).performClick();
            TestSupport.settle();
            assertEquals(firstPage.replace(" more", " 测试医生 测试医生 more"), strip(grid));
        }
    }
}
