/*
 * Tests the live tab on the stub backend. livePage selects pager item 3 and waits until the
 * department page shows a given text. item finds a laid-out row of the lives list by its text, and
 * next reads the following started intent. The tests cover a free live opening its details, a paid
 * live requiring login, a sub-department grid tap leading to an empty page, view recreation
 * keeping one tab per department, a standalone page with no sub-departments, and taps during a
 * pending refresh.
 */
package com.example.yikangjie.yiyaojiedemo.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.example.yikangjie.yiyaojiedemo.ActivityDemo.LiveDetailsActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.MainActivity;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The live tab of the main screen: department pages, sub-department grid, lives list, on the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {

    /** Opens the live tab and waits until its first department page shows the given text. */
    private static View livePage(MainActivity main, String text) throws Exception {
        ((ViewPager) main.findViewById(R.id.activity_main_vp)).setCurrentItem(3);
        // The page is the one under vplive_tab_pager that shows the given text.
        return TestSupport.shownPage(main, R.id.vplive_tab_pager, text);
    }

    private static View item(View page, String title) {
        // Only the children laid out at this moment are searched. A title found in none of them
        // fails with its name.
        ViewGroup list = (ViewGroup) page.findViewById(R.id.tablive_Linear_Gv);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + title);
    }

    private static Intent next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void liveTabListsTheDepartmentsLivesAndOpensAFreeLive() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View page = livePage(main, "心衰诊治新进展直播");
        String texts = TestSupport.texts(page);
        // One combined check covers the department name, a start time and a second live's title.
        assertEquals(true, texts.contains("心血管内科") && texts.contains("2030-06-01 19:30") && texts.contains("高血压病例讨论"));

        item(page, "心衰诊治新进展直播").performClick();
        Intent next = next(main);
        assertEquals(LiveDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));
    }

    @Test
    public void paidLiveAsksToLogInAndAnEmptyDepartmentSaysSo() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View page = livePage(main, "房颤抗凝实战");
        item(page, "房颤抗凝实战").performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

        // The same page view is reused after login. The paid live now opens its details with id
        // "2".
        TestSupport.logIn("1");
        item(page, "房颤抗凝实战").performClick();
        Intent next = next(main);
        assertEquals(LiveDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("id"));

        GridView grid = (GridView) page.findViewById(R.id.tab_classroom_Gv);
        // Clicks position 1 with id 1 and no view, the second sub-department. The empty-state text
        // must then appear.
        grid.performItemClick(null, 1, 1);
        livePage(main, "当前科室近期还没有直播或回放，敬请期待！！！");
    }

    @Test
    public void liveViewMadeAgainShowsEachDepartmentOnceWithItsPage() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        livePage(main, "心衰诊治新进展直播");
        // The tab count is saved before the remake and compared after it.
        int tabs = ((TabLayout) main.findViewById(R.id.tab_layout_live)).getTabCount();
        HomeFragmentTest.remade(main, LiveFragment.class);
        TestSupport.settle();
        assertEquals(tabs, ((TabLayout) main.findViewById(R.id.tab_layout_live)).getTabCount());
        livePage(main, "心衰诊治新进展直播");
    }

    @Test
    public void anOfficeWithoutSubDepartmentsOpensAnEmptyPage() throws Exception {
        // The page is built by hand with pagerType "9" and an empty JSON array of sub-departments,
        // and hosted in a bare FragmentActivity.
        Bundle office = new Bundle();
        office.putString("pagerType", "9");
        office.putString("pagerTypes", "[]");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        LiveTabFragment page = LiveTabFragment.newInstance(office);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        TestSupport.settle();
        // With no sub-departments, the lives list must lay out no rows.
        assertEquals(0, ((RecyclerView) page.getView().findViewById(R.id.tablive_Linear_Gv)).getChildCount());
    }

    @Test
    public void aLiveTappedAfterAPullBeforeItsReplyCrashesNothing() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View page = livePage(main, "心衰诊治新进展直播");
        // The first layout gives the page bounds to receive the drag. The second lays out the
        // rows, which are clicked while the refresh reply is pending.
        DiscussionFragmentTest.layout(main);
        HomeFragmentTest.drag(page, 1000);
        DiscussionFragmentTest.layout(main);
        ViewGroup list = (ViewGroup) page.findViewById(R.id.tablive_Linear_Gv);
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
        }
        livePage(main, "心衰诊治新进展直播");
    }
}
