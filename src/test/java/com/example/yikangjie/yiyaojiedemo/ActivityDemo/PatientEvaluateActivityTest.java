/*
 * Tests PatientEvaluateActivity's review list for doctor 1 against the backend's data, borrowing
 * await and row from PatientOrderActivityTest and the pull gestures and forced replies from the
 * other tests. The cases are a refused refresh that must leave the list usable, a load-more that
 * must keep the scroll position, how stars and anonymous names are shown, and a rebound view
 * holder that must not keep an earlier patient's photo.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.PatientOrderActivityTest.await;
import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.PatientOrderActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PatientEvaluateActivityTest {

    @Test
    public void aRefusedReplyLetsTheListBePulledAgain() throws Exception {
        TestSupport.logIn("1");
        PatientEvaluateActivity activity = Robolectric.buildActivity(PatientEvaluateActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.acitivty_patient_evaluate_rlv);
        View refresh = activity.findViewById(R.id.acitivty_patient_evaluate_smartLayout);
        await(() -> list.getChildCount() == 3);
        // A second of idling lets posted work from the first load run out before the pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MyInformationActivityTest.pullDown(refresh);
        MyPayCourseActivityTest.reply(activity, "{\"result\":false,\"msg\":\"暂无数据\",\"obj\":\"\"}");
        // The refused reply must empty the list rather than keep the old rows.
        assertEquals(0, list.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MyInformationActivityTest.pullDown(refresh);
        // A second pull must load the three rows again, so a refused reply may not leave the
        // refresh stuck.
        await(() -> list.getChildCount() == 3);
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void loadingMoreKeepsTheListWhereItWas() throws Exception {
        TestSupport.logIn("1");
        PatientEvaluateActivity activity = Robolectric.buildActivity(PatientEvaluateActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.acitivty_patient_evaluate_rlv);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        await(() -> list.getChildCount() > 0);
        list.scrollToPosition(2);
        await(() -> layout.findFirstVisibleItemPosition() > 0);
        // The first visible position is recorded after scrolling, so it is above 0 before
        // load-more runs.
        int first = layout.findFirstVisibleItemPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MyInformationActivityTest.pullUp(activity.findViewById(R.id.acitivty_patient_evaluate_smartLayout));
        TestSupport.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Appending rows must not move the list: the first visible position stays what it was.
        assertEquals(first, layout.findFirstVisibleItemPosition());
    }

    @Test
    public void evaluationsShowStarsAndMaskAnonymousPatients() throws Exception {
        TestSupport.logIn("1");
        PatientEvaluateActivity activity = Robolectric.buildActivity(PatientEvaluateActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.acitivty_patient_evaluate_rlv);
        await(() -> list.getChildCount() == 3);

        String texts = TestSupport.texts(list);
        // Anonymous reviews show "***" in place of a name, and one of the seeded names must never
        // appear.
        assertTrue(texts, texts.contains("***") && texts.contains("回复及时，非常专业。") && texts.contains("周杰"));
        assertFalse(texts, texts.contains("孙丽"));
        RatingBar stars = row(list, "周杰").findViewById(R.id.adapter_patient_evaluate_mRatingBar);
        // The named patient's review shows exactly 4 stars (delta 0).
        assertEquals(4f, stars.getRating(), 0f);
    }

    @Test
    public void anAnonymousReviewInARecycledRowShowsNoOtherPatientsPhoto() throws Exception {
        TestSupport.logIn("1");
        PatientEvaluateActivity activity = Robolectric.buildActivity(PatientEvaluateActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.acitivty_patient_evaluate_rlv);
        await(() -> list.getChildCount() == 3);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder made outside the list is rebound by hand, the same way a recycled row is.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        ImageView avatar = holder.itemView.findViewById(R.id.adapter_patient_evaluate_imageHead);
        // The drawable the fresh holder starts with is the baseline the anonymous row must return
        // to.
        Drawable.ConstantState head = avatar.getDrawable().getConstantState();
        adapter.bindViewHolder(holder, list.getChildAdapterPosition(row(list, "周杰")));
        // Waits until the named patient's photo has replaced that baseline.
        await(() -> avatar.getDrawable().getConstantState() != head);
        adapter.bindViewHolder(holder, list.getChildAdapterPosition(row(list, "***")));
        await(() -> true);
        // After rebinding to the anonymous row, the same baseline drawable must be back, not the
        // earlier photo.
        assertSame(head, avatar.getDrawable().getConstantState());
    }
}
