/*
 * Drives the organisation list screen under Robolectric against the backend that the shared
 * helpers reach over HTTP. It follows and unfollows the first card, opens its profile and the
 * apply screen, and checks that the list recovers after a bad list reply. Helpers come from other
 * test classes: await and http from LoginActivityTest, pullDown and pullUp from
 * MyInformationActivityTest, and reply from MyPayCourseActivityTest. The first test changes login
 * state part way through: the first follow click happens while logged out, and the rest happen
 * after TestSupport.logIn("1").
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EnterOrganizationActivityTest {

    /**
     * Reads the follow button label on the grid's first card. The specialist tests reuse this
     * helper for their doctor grid, so both card layouts must keep this id.
     */
    static String followText(GridView grid) {
        return ((TextView) grid.getChildAt(0).findViewById(R.id.enter_specialist_lv_adapter_btTv)).getText().toString();
    }

    @Test
    public void browseFollowAndOpenAnOrganisation() throws Exception {
        EnterOrganizationActivity activity = Robolectric.buildActivity(EnterOrganizationActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.activity_enter_organization_gv);
        await(() -> grid.getChildCount() > 0);
        // While logged out, the follow button sends the user to LoginActivity instead of
        // following, so the check reads the next started activity.
        grid.getChildAt(0).findViewById(R.id.enter_specialist_lv_adapter_btll).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TestSupport.logIn("1");
        assertEquals("康宁医疗集团", ((TextView) grid.getChildAt(0).findViewById(R.id.enter_specialist_lv_adapter_name)).getText().toString());
        assertEquals("+关注", followText(grid));

        grid.getChildAt(0).findViewById(R.id.enter_specialist_lv_adapter_btll).performClick();
        // The label flips only after the backend answers, so the test waits for it instead of
        // asserting at once.
        await(() -> followText(grid).equals("已关注"));
        // Reads the backend's ishit value for doctor 5 as seen by user 1 while the card shows as
        // followed.
        assertEquals("0", http("app/doctor/getDoctor.htm", "doctorId=5&userId=1").getJSONObject("obj").getString("ishit"));
        grid.getChildAt(0).findViewById(R.id.enter_specialist_lv_adapter_btll).performClick();
        await(() -> followText(grid).equals("+关注"));

        // A click on the card itself opens PersonalInformationActivity, and the userIds extra "5"
        // matches the doctorId used in the backend check above.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalInformationActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("5", profile.getStringExtra("userIds"));
        activity.findViewById(R.id.activity_enter_organization_ljrz).performClick();
        assertEquals(EnterApplyForActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedOrBrokenListReplyLetsTheListBePulledAgain() throws Exception {
        EnterOrganizationActivity activity = Robolectric.buildActivity(EnterOrganizationActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.activity_enter_organization_gv);
        View refresh = activity.findViewById(R.id.activity_enter_organization_smartLayout);
        await(() -> grid.getChildCount() > 0);
        // Two replies are tried in turn: a refusal whose obj is empty, and a successful reply
        // whose single item carries only an id. After each one, the list must still accept a fresh
        // pull and fill again.
        for (String reply : new String[] {"{\"result\":false,\"msg\":\"暂无数据\",\"obj\":\"\"}", "{\"result\":true,\"msg\":\"\",\"obj\":[{\"id\":\"9\"}]}"}) {
            // A second of main-looper time passes so that delayed work from the previous pull has
            // run before the next pull starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            MyInformationActivityTest.pullDown(refresh);
            // A pull down empties the grid before any reply arrives.
            assertEquals(0, grid.getCount());
            MyPayCourseActivityTest.reply(activity, reply);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            MyInformationActivityTest.pullDown(refresh);
            await(() -> grid.getCount() > 0);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A pull up asks for the next page, and the stored pageNum is then read by reflection.
        MyInformationActivityTest.pullUp(refresh);
        MyPayCourseActivityTest.reply(activity, "{\"result\":true,\"msg\":\"\",\"obj\":[{\"id\":\"9\"}]}");
        java.lang.reflect.Field page = EnterOrganizationActivity.class.getDeclaredField("pageNum");
        page.setAccessible(true);
        assertEquals(1, page.getInt(activity)); // the unread page is asked for again
    }
}
