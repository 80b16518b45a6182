/*
 * Drives the main screen's cases tab under Robolectric on the stub backend. posts selects the tab,
 * finds the DiscussionFragment by type, waits for its first department page to fill its
 * RecyclerView, and lays the window out so that view holders exist to click. Each click is checked
 * through the shadow's next started Intent: its target class and extras show where an avatar, row,
 * follow button or publish entry leads. Login state set through TestSupport.logIn before an action
 * decides whether the login screen or the real destination opens. The static layout helper is
 * shared with LiveFragmentTest.
 */
package com.example.yikangjie.yiyaojiedemo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.ActivityDemo.DiscussionDetailsActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.MainActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.PersonalInformationActivity;
import com.example.yikangjie.yiyaojiedemo.ActivityDemo.UploadingCaseActivity;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cases tab of the main screen: department tabs of posts and the publish menu. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionFragmentTest {

    /** Opens the cases tab and returns the posts list of its first department once it has rows. */
    private static RecyclerView posts(MainActivity main, DiscussionFragment[] tab, int rows) throws Exception {
        ((TabLayout) main.findViewById(R.id.activity_main_tabs)).getTabAt(2).select();
        // The tab is found by type rather than by pager position. The one-element array hands it
        // back to the caller. If no DiscussionFragment is attached, tab[0] stays null and the next
        // line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscussionFragment) {
                tab[0] = (DiscussionFragment) f;
            }
        }
        // Child department pages attach after the tab is selected, so get(0) below needs this wait
        // to avoid indexing an empty list.
        TestSupport.waitFor(() -> !tab[0].getChildFragmentManager().getFragments().isEmpty());
        View page = tab[0].getChildFragmentManager().getFragments().get(0).getView();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.tabdis_Linear_Gv);
        // rows is a lower bound, so a page holding extra posts left by other tests still passes.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= rows);
        // Without a layout pass the RecyclerView has no bound children, and
        // findViewHolderForAdapterPosition returns null.
        layout(main);
        return list;
    }

    /**
     * Forces a measure and layout of the whole decor view at a fixed 720x1280 px, so lists bind
     * and place their rows. Callers repeat it after every scroll or data change whose rows they
     * then read.
     */
    static void layout(MainActivity main) {
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** The stub backend keeps posts published by other tests, so a seed post is looked up by its title. */
    private static int find(MainActivity main, RecyclerView list, String title) {
        // Rows are scrolled to and laid out one at a time, because only holders near the visible
        // area exist. A title found in no row fails with an AssertionError naming it.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            layout(main);
            // The trailing newline makes the title match one whole line of the joined texts, the
            // same newline-ended format the share sheet test asserts. A longer title that merely
            // starts with it does not match.
            if (TestSupport.texts(list.findViewHolderForAdapterPosition(i).itemView).contains(title + "\n")) {
                return i;
            }
        }
        throw new AssertionError(title);
    }

    /**
     * Each call consumes the intent it returns, so consecutive calls walk through the started
     * activities in order.
     */
    private static Intent next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void browsesPostsByDepartmentAndFollowsAnAuthor() throws Exception {
        // Logging in as user "4" makes the follow button act instead of opening the login screen.
        // The seed post's author, checked below, is user "2".
        TestSupport.logIn("4");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        DiscussionFragment[] tab = new DiscussionFragment[1];
        RecyclerView list = posts(main, tab, 10);
        String texts = TestSupport.texts(tab[0].getView());
        assertTrue(texts.contains("病例/图文/会议") && texts.contains("内科") && texts.contains("外科"));
        int position = find(main, list, "冠脉介入术后护理");
        View row = list.findViewHolderForAdapterPosition(position).itemView;

        // The avatar opens the author's profile with the userIds extra. The row body opens the
        // post details with the Id extra.
        row.findViewById(R.id.home_attention_lv_head).performClick();
        Intent profile = next(main);
        assertEquals(PersonalInformationActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("2", profile.getStringExtra("userIds"));
        row.findViewById(R.id.home_attention_lv_cl).performClick();
        Intent post = next(main);
        assertEquals(DiscussionDetailsActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("12", post.getStringExtra("Id"));

        // Only a change of the label is asserted, not its final text, so the test holds whether or
        // not the author starts out followed.
        TextView follow = (TextView) row.findViewById(R.id.home_attention_lv_tvbutton);
        String before = follow.getText().toString();
        row.findViewById(R.id.home_attention_lv_gzbutton).performClick();
        // The layout runs again inside the condition because the reply may rebind the row, and a
        // stale itemView would keep the old text.
        TestSupport.waitFor(() -> {
            layout(main);
            TextView now = (TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.home_attention_lv_tvbutton);
            return !before.equals(now.getText().toString());
        });
    }

    @Test
    public void pullingUpAppendsTheNextPage() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        DiscussionFragment[] tab = new DiscussionFragment[1];
        RecyclerView list = posts(main, tab, 10);
        // The first page holds exactly ten posts, so any count above ten after the pull proves
        // rows were appended.
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling to the last row puts the list at its bottom edge, so the upward drag counts as
        // load-more rather than refresh.
        list.scrollToPosition(9);
        layout(main);
        // The list's parent is the pull container that takes the drag. Moving from y 400 to 0 is
        // an upward pull.
        View refresh = (View) list.getParent();
        HomeFragmentTest.drag(refresh, 0);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 10);
    }

    @Test
    public void publishingAndFollowingAskToLogInFirst() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        DiscussionFragment[] tab = new DiscussionFragment[1];
        // Nothing is logged in here. One row is enough to reach a follow button.
        RecyclerView list = posts(main, tab, 1);
        View menu = tab[0].getView().findViewById(R.id.fragment_discussion_fabull);
        // The publish button reveals the menu. While logged out, each of its three entries must
        // start LoginActivity instead of the upload screen.
        tab[0].getView().findViewById(R.id.activity_main_issue).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        for (int id : new int[]{R.id.fragment_discussion_image_text, R.id.fragment_discussion_cases, R.id.fragment_discussion_up_conference}) {
            menu.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        }
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.home_attention_lv_gzbutton).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

        // After login the menu is still open, and the cases entry now starts UploadingCaseActivity
        // with type "0".
        TestSupport.logIn("4");
        menu.findViewById(R.id.fragment_discussion_cases).performClick();
        Intent publish = next(main);
        assertEquals(UploadingCaseActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("0", publish.getStringExtra("type"));
    }

    @Test
    public void casesViewMadeAgainShowsEachDepartmentOnce() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        DiscussionFragment[] tab = new DiscussionFragment[1];
        // remade destroys and recreates the fragment's view. An equal tab count afterwards shows
        // that the department tabs are not added a second time.
        posts(main, tab, 1);
        int tabs = ((TabLayout) main.findViewById(R.id.tab_layout_dis)).getTabCount();
        HomeFragmentTest.remade(main, DiscussionFragment.class);
        TestSupport.settle();
        assertEquals(tabs, ((TabLayout) main.findViewById(R.id.tab_layout_dis)).getTabCount());
    }

    @Test
    public void aPostTappedAfterAPullBeforeItsReplyCrashesNothing() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        DiscussionFragment[] tab = new DiscussionFragment[1];
        // Dragging from 400 to 1000 is a downward pull, a refresh. The rows are tapped while its
        // reply is still pending, and the final wait requires the list to settle back at ten rows.
        RecyclerView list = posts(main, tab, 10);
        View refresh = (View) list.getParent();
        HomeFragmentTest.drag(refresh, 1000);
        layout(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewById(R.id.home_attention_lv_cl).performClick();
        }
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
    }
}
