/*
 * Covers the specialist screen: department tabs, a grid of sub-departments and, in a fragment for
 * each tab, a grid of doctors that can be followed, opened, refreshed and paged. Several tests
 * hold the main looper queue's lock so that a reply cannot be handled until assertions about the
 * in-between state have run. Replies are pushed into named handler fields through
 * PatientOrderActivityTest helpers. The doctor grid lives inside a fragment, so tests first wait
 * for it to exist and then for it to have children before touching it.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.EnterOrganizationActivityTest.*;
import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.*;
import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.PatientOrderActivityTest.REFUSAL;
import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.PatientOrderActivityTest.replyInstead;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EnterSpecialistActivityTest {

    @Test
    public void browseExpertsBySubDepartmentFollowAndOpen() throws Exception {
        TestSupport.logIn("3");
        EnterSpecialistActivity activity = Robolectric.buildActivity(EnterSpecialistActivity.class).setup().get();
        // The grid is created together with the first tab's fragment, so findViewById can return
        // null at first; the null check must come before the cast.
        await(() -> activity.findViewById(R.id.fragment_enter_specialist_gv) != null
                && ((GridView) activity.findViewById(R.id.fragment_enter_specialist_gv)).getChildCount() > 0);
        assertEquals("内科", ((TabLayout) activity.findViewById(R.id.enter_specialist_layout_dis)).getTabAt(0).getText().toString());
        GridView doctors = activity.findViewById(R.id.fragment_enter_specialist_gv);
        // The adapter count is checked rather than the child count, because it counts every loaded
        // doctor whether or not it has been laid out.
        assertEquals(2, doctors.getAdapter().getCount());
        assertEquals("张明", ((TextView) doctors.getChildAt(0).findViewById(R.id.enter_specialist_lv_adapter_name)).getText().toString());

        doctors.getChildAt(0).findViewById(R.id.enter_specialist_lv_adapter_btll).performClick();
        await(() -> followText(doctors).equals("已关注"));
        doctors.getChildAt(0).findViewById(R.id.enter_specialist_lv_adapter_btll).performClick();
        await(() -> followText(doctors).equals("+关注"));

        // The card click starts the profile screen with the doctor's id "1" in userIds.
        doctors.performItemClick(doctors.getChildAt(0), 0, 0);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", profile.getStringExtra("userIds"));

        GridView subDepartments = activity.findViewById(R.id.tab_enter_specialist_Gv);
        // Reading the eighth sub-department cell (index 7) shows that the grid holds the first
        // department's full list.
        assertEquals("风湿免疫科", ((TextView) subDepartments.getChildAt(7).findViewById(R.id.adapter_offtv_name)).getText().toString());
        // The third sub-department has no doctors, so the grid empties. A pull up on that empty
        // list must not break the switch back that follows.
        subDepartments.performItemClick(subDepartments.getChildAt(2), 2, 2);
        await(() -> doctors.getAdapter().getCount() == 0);
        MyInformationActivityTest.pullUp(activity.findViewById(R.id.enter_specialist_smartLayout));
        // Choosing the first sub-department again reloads its two doctors.
        subDepartments.performItemClick(subDepartments.getChildAt(0), 0, 0);
        await(() -> doctors.getAdapter().getCount() == 2);
    }

    @Test
    public void aRefreshEmptiesTheListAndEndsOnARefusalOrAnUnreadableList() throws Exception {
        ActivityController<EnterSpecialistActivity> screen = Robolectric.buildActivity(EnterSpecialistActivity.class).setup();
        await(() -> screen.get().findViewById(R.id.fragment_enter_specialist_gv) != null);
        // The manager's first fragment is the first tab's page. Its own view is searched, so the
        // grid found is the one this page refreshes.
        Fragment tab = screen.get().getSupportFragmentManager().getFragments().get(0);
        GridView doctors = tab.getView().findViewById(R.id.fragment_enter_specialist_gv);
        await(() -> doctors.getChildCount() == 2);
        // Settling and then idling lets the first load and its layout finish, so the refresh below
        // starts from a quiet state.
        TestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View refresh = tab.getView().findViewById(R.id.enter_specialist_smartLayout);
        synchronized (Looper.getMainLooper().getQueue()) { // holds the reply back while the list reloads
            MyInformationActivityTest.pullDown(refresh);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Inside the lock, the emptied grid is seen before any reply can refill it.
            assertEquals(0, doctors.getChildCount());
        }
        // A refusal reply sent to the fragment's messageHandler shows up as the backend's "system
        // busy" toast.
        replyInstead(tab, "messageHandler", REFUSAL);
        assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
        MyInformationActivityTest.pullDown(refresh);
        // After a reply whose one item carries only an id, the next pull must still load the two
        // doctors, which shows that this reply ended the refresh.
        replyInstead(tab, "messageHandler", "{\"result\":true,\"msg\":\"\",\"obj\":[{\"id\":\"1\"}]}");
        MyInformationActivityTest.pullDown(refresh);
        await(() -> doctors.getChildCount() == 2);
        TestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        MyInformationActivityTest.pullDown(refresh);
        // The screen is torn down first, so the last refusal reaches a fragment whose activity is
        // destroyed. The test only requires that no exception is thrown.
        screen.pause().stop().destroy();
        replyInstead(tab, "messageHandler", REFUSAL);
    }

    @Test
    public void aDepartmentWithoutOfficesShowsAnEmptyPage() throws Exception {
        EnterSpecialistActivity activity;
        synchronized (Looper.getMainLooper().getQueue()) { // holds the stub's department list back
            activity = Robolectric.buildActivity(EnterSpecialistActivity.class).setup().get();
            // The handler field receives a department list holding one department whose
            // officeDetails array is empty.
            PatientOrderActivityTest.reply(activity, "handler", "{\"result\":true,\"msg\":\"\",\"obj\":[{\"id\":\"9\",\"name\":\"急诊科\",\"officeDetails\":[]}]}");
        }
        TestSupport.settle();
        await(() -> ((TabLayout) activity.findViewById(R.id.enter_specialist_layout_dis)).getTabCount() == 5);
        // That department's page is the first fragment, and its doctor grid adapter holds nothing.
        View emergency = activity.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(0, ((GridView) emergency.findViewById(R.id.fragment_enter_specialist_gv)).getAdapter().getCount());
    }
}
