/*
 * Drives ActivityListActivity against the list it loads. One test lays out the RecyclerView and
 * taps the first row's image to check the "code" extra it passes on. The other pulls to refresh
 * twice and checks that the list empties and fills again each time.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityListActivityTest {

    @Test
    public void listOpensACampaign() throws Exception {
        ActivityListActivity list = Robolectric.setupActivity(ActivityListActivity.class);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.activity_list_activity_rv);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        // measure(0, 0) passes UNSPECIFIED specs, and layout then gives the list a 1080 by 1920
        // frame. Without a layout the RecyclerView builds no child views, so getChildAt(0) would
        // be null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        rv.getChildAt(0).findViewById(R.id.activity_list_adaper_image).performClick();
        assertEquals("HD2024A", shadowOf(list).getNextStartedActivity().getStringExtra("code"));
    }

    @Test
    public void pullToRefreshWorksAgainAfterItsFirstUse() throws Exception {
        ActivityListActivity list = Robolectric.setupActivity(ActivityListActivity.class);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.activity_list_activity_rv);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        for (int i = 0; i < 2; i++) {
            // Advancing the paused main looper by a second lets delayed work from the previous
            // round run first, so the second iteration pulls after a refresh has already
            // completed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            MyInformationActivityTest.pullDown(list.findViewById(R.id.activity_list_activity_smartLayout));
            assertEquals(0, rv.getAdapter().getItemCount());
            TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        }
    }
}
