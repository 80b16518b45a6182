/*
 * Checks the mine tab in one flow. While logged out, the message entry opens LoginActivity. A new
 * user is then logged in while the activity is stopped, and restart and resume bring the user's
 * name onto the page. The settings, video, VIP and points rule entries are then tapped in turn,
 * and each started intent is told apart by its extra: type "1", type "3", the name, index "2".
 */
package com.example.yikangjie.yiyaojiedemo.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.ActivityDemo.*;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void theMinePageAsksToLogInThenShowsTheUserAndOpensTheirPages() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((TabLayout) main.findViewById(R.id.activity_main_tabs)).getTabAt(4).select();
        TextView name = main.findViewById(R.id.fragment_mine_name);
        main.findViewById(R.id.fragment_mine_message).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Login happens between stop and restart, so the page picks the user up through the
        // restart and resume path, not while it is already showing.
        controller.pause().stop();
        TestSupport.logIn(MySetActivityTest.newUser()[0]);
        controller.restart().resume();
        // name is the TextView fetched before login, so the wait proves that the same view was
        // updated.
        TestSupport.waitFor(() -> name.getText().toString().equals("测试医生"));
        main.findViewById(R.id.fragment_mine_set).performClick();
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
        main.findViewById(R.id.fragment_mine_video).performClick();
        assertEquals("3", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
        main.findViewById(R.id.fragment_mine_vip).performClick();
        assertEquals("测试医生", shadowOf(main).getNextStartedActivity().getStringExtra("name"));
        main.findViewById(R.id.fragment_mine_integral_rule).performClick();
        assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("index"));
    }
}
