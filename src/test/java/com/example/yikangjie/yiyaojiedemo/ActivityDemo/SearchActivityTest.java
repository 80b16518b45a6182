/*
 * Drives the search form and its results list. A keyword and a category go in, and the search
 * button starts the results screen. That screen fills its list from the stub backend and opens
 * article details when a row is tapped. Results arrive on other threads, so list checks go through
 * TestSupport.waitFor, which idles the main looper between polls. The tests also cover an empty
 * keyword, a search that needs login, and a pull-to-refresh that empties the list before refilling
 * it.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Types the keyword, selects the spinner entry equal to the category and presses search. It
     * returns the intent that was started, or null when nothing was started. If no entry matches,
     * the spinner keeps its current selection.
     */
    private static Intent search(SearchActivity s, String keyword, String category) {
        ((EditText) s.findViewById(R.id.search_view_keyword)).setText(keyword);
        Spinner spinner = (Spinner) s.findViewById(R.id.search_view_category);
        // The loop does not stop at a match, so if the category appears twice the last match is
        // selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (category.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        s.findViewById(R.id.search_view_search).performClick();
        return shadowOf(s).getNextStartedActivity();
    }

    @Test
    public void searchesGuidelinesAndOpensAResult() throws Exception {
        Intent next = search(Robolectric.setupActivity(SearchActivity.class), "指南", "指南");
        // The chosen category reaches the results screen as the "type" extra.
        assertEquals("2", next.getStringExtra("type"));
        // The results screen is built from the captured intent, so it reads exactly the extras the
        // search screen set.
        SearchListViewActivity results = Robolectric.buildActivity(SearchListViewActivity.class, next).setup().get();
        TestSupport.waitFor(() -> {
            ListView list = (ListView) results.findViewById(R.id.activity_search_listview_lv);
            return list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        assertTrue(TestSupport.texts(results.getWindow().getDecorView()).contains("高血压基层防治指南"));
        ListView list = (ListView) results.findViewById(R.id.activity_search_listview_lv);
        // Clicks the first row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(ArticleDetailsActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyKeywordStartsNothingAndCoursewareSearchNeedsLogin() {
        SearchActivity s = Robolectric.setupActivity(SearchActivity.class);
        // An empty keyword must start nothing, so getNextStartedActivity returns null.
        assertNull(search(s, "", "会议"));
        // The same screen is used again; this test stores no userId, so a search in this category
        // is expected to open the login screen instead.
        assertEquals(LoginActivity.class.getName(), search(s, "心电图", "课件").getComponent().getClassName());
    }

    @Test
    public void aRefreshEmptiesTheShownResultsUntilTheyArrive() throws Exception {
        SearchListViewActivity results = Robolectric.buildActivity(SearchListViewActivity.class, new Intent().putExtra("type", "2").putExtra("title", "指南")).setup().get();
        ListView list = (ListView) results.findViewById(R.id.activity_search_listview_lv);
        // The first load must finish before the pull; otherwise the empty count checked below
        // would prove nothing.
        TestSupport.waitFor(() -> list.getCount() > 0);
        MyInformationActivityTest.pullDown(results.findViewById(R.id.activity_search_listview_smartLayout));
        // This is read right after the pull, before the looper runs again, so the refresh reply
        // has not yet refilled the list.
        assertEquals(0, list.getCount());
        TestSupport.waitFor(() -> list.getCount() > 0);
    }
}
