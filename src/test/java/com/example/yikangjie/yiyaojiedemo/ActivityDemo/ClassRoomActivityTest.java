/*
 * Opens ClassRoomActivity at different "index" values and checks the department pages shown in
 * classroom_tab_pager. The tests check which rows appear, which activity and extras a tapped row
 * starts, and that clicking the list controls replaces the rows. page waits until the shown page
 * carries a given text, and clickRow taps a row and returns the intent it started, so tests chain
 * the two. Another test hosts ClassroomFragment alone with a Bundle that has no sub-departments.
 * The last test taps a row in the middle of a refresh.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;
import com.example.yikangjie.yiyaojiedemo.fragment.ClassroomFragment;
import com.example.yikangjie.yiyaojiedemo.fragment.HomeFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** A classroom section (meetings, guidelines, courseware, expert videos) on the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class ClassRoomActivityTest {

    private static ClassRoomActivity open(String index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassRoomActivity.class).putExtra("index", index);
        return Robolectric.buildActivity(ClassRoomActivity.class, intent).setup().get();
    }

    /** The shown department page, once it shows the given text. */
    private static View page(ClassRoomActivity room, String text) throws Exception {
        return TestSupport.shownPage(room, R.id.classroom_tab_pager, text);
    }

    /**
     * The row index serves as both position and id. getChildAt finds only rows the ListView has
     * laid out, so row must be one already on screen.
     */
    private static Intent clickRow(ClassRoomActivity room, View page, int row) {
        ListView list = (ListView) page.findViewById(R.id.fragment_classroom_lv);
        list.performItemClick(list.getChildAt(row), row, row);
        return shadowOf(room).getNextStartedActivity();
    }

    @Test
    public void expertVideosListTheDepartmentsCoursesAndOpenOne() throws Exception {
        ClassRoomActivity room = open("5");
        View page = page(room, "冠心病的规范诊疗");
        String texts = TestSupport.texts(room.getWindow().getDecorView());
        // Matching the trailing line break checks that the section title is the whole first text,
        // not the prefix of a longer one.
        assertTrue(texts.startsWith("专家视频\n"));
        assertTrue(texts.contains("心血管内科") && texts.contains("主讲人：张明") && texts.contains("心律失常的识别"));

        Intent next = clickRow(room, page, 0);
        assertEquals(SpecialistDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("id"));
        room.findViewById(R.id.classroom_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void meetingsSortByTimeAndFollowTheSubDepartment() throws Exception {
        ClassRoomActivity room = open("0");
        View page = page(room, "全国心血管病学术年会");
        // The first list must lack the second meeting, so the later wait on it shows that the rl2
        // click reloaded the page.
        assertFalse(TestSupport.texts(page).contains("心血管介入技术培训班"));
        Intent next = clickRow(room, page, 0);
        assertEquals(ArticleDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("type"));
        assertEquals("1", next.getStringExtra("id"));

        page.findViewById(R.id.fragment_classroom_rl2).performClick();
        page(room, "心血管介入技术培训班");
        assertFalse(TestSupport.texts(page).contains("全国心血管病学术年会"));

        ((GridView) page.findViewById(R.id.tab_classroom_Gv)).performItemClick(null, 1, 1);
        page.findViewById(R.id.fragment_classroom_rl1).performClick();
        page(room, "呼吸疾病诊疗进展论坛");
        assertFalse(TestSupport.texts(page).contains("学术年会"));
    }

    @Test
    public void coursewareOpensAsType3AndGuidelinesHaveNoTimeSort() throws Exception {
        ClassRoomActivity room = open("4");
        View page = page(room, "阅读（");
        // For courseware and for guidelines fragment_classroom_ll is GONE, and the first row
        // passes type "3" and "2" respectively.
        assertEquals(View.GONE, page.findViewById(R.id.fragment_classroom_ll).getVisibility());
        Intent next = clickRow(room, page, 0);
        assertEquals("3", next.getStringExtra("type"));

        room = open("2");
        page = page(room, "高血压基层防治指南");
        assertEquals(View.GONE, page.findViewById(R.id.fragment_classroom_ll).getVisibility());
        assertEquals("2", clickRow(room, page, 0).getStringExtra("type"));
    }

    @Test
    public void aDepartmentWithoutSubDepartmentsOpensAnEmptyPageAndSortsWithoutHanging() throws Exception {
        Bundle department = new Bundle();
        // pagerTypes is empty, so this department has nothing to list; clicking rl2 must still
        // leave no dialog showing.
        department.putString("pagerType", "9");
        department.putString("pagerTypes", "");
        department.putString("pagerTypes1", "0");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ClassroomFragment page = ClassroomFragment.newInstance(department);
        // commitNow attaches the fragment at once, so getView is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.getView().findViewById(R.id.fragment_classroom_rl2).performClick();
        TestSupport.settle();
        // getLatestDialog must return a dialog, because this line would otherwise throw, and that
        // dialog must be closed once queued work has run.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRowTappedAfterAPullBeforeItsReplyCrashesNothing() throws Exception {
        ClassRoomActivity room = open("0");
        View page = page(room, "全国心血管病学术年会");
        // Dragging 1000 pixels starts a refresh. Tapping the first row before its reply arrives
        // must not throw, and the final wait shows that the page loaded again.
        HomeFragmentTest.drag(page, 1000);
        HomeFragmentTest.tapFirstRow((ListView) page.findViewById(R.id.fragment_classroom_lv));
        page(room, "全国心血管病学术年会");
    }
}
