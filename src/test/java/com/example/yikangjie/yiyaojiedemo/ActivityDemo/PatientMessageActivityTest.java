/*
 * Tests PatientMessageActivity's conversation list for doctor 1, using await and row from
 * PatientOrderActivityTest to wait for rows by their text. One test taps a conversation and checks
 * the chat screen's extras and that the empty-list view is hidden. The other checks that a
 * pull-down refresh tells the RecyclerView at once that its data changed, and that the rows are
 * listed again afterwards.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.PatientOrderActivityTest.await;
import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.PatientOrderActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientMessageActivityTest {

    @Test
    public void conversationsListPatientsAndOpenTheChat() throws Exception {
        TestSupport.logIn("1");
        PatientMessageActivity activity = Robolectric.buildActivity(PatientMessageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_patient_message_rv);
        await(() -> row(list, "孙丽") != null && row(list, "刘伟") != null);

        row(list, "孙丽").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LeaveAMessageActivity.class.getName(), next.getComponent().getClassName());
        // The extras go under the keys patinetId and patinetName; this patient's id is "2".
        assertEquals("2", next.getStringExtra("patinetId"));
        assertEquals("孙丽", next.getStringExtra("patinetName"));
        // While rows are listed, the no-message view must not be on screen.
        assertTrue(!activity.findViewById(R.id.activity_patient_message_no_message).isShown());
    }

    @Test
    public void pullingToRefreshTellsTheListItsRowsAreGone() throws Exception {
        TestSupport.logIn("1");
        PatientMessageActivity activity = Robolectric.buildActivity(PatientMessageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_patient_message_rv);
        await(() -> row(list, "孙丽") != null);
        MyInformationActivityTest.pullDown(activity.findViewById(R.id.activity_patient_message_smartLayout));
        // the emptied rows leave at the next layout, before a tap can reach one
        assertTrue(list.hasPendingAdapterUpdates());
        // The rows come back once the refreshed reply arrives.
        await(() -> row(list, "孙丽") != null);
    }
}
