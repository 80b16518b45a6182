package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.PatientOrderActivityTest.await;
import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.PatientOrderActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientEvaluateActivityTest {

    @Test
    public void evaluationsShowStarsAndMaskAnonymousPatients() throws Exception {
        TestSupport.logIn("1");
        PatientEvaluateActivity activity = Robolectric.buildActivity(PatientEvaluateActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.acitivty_patient_evaluate_rlv);
        await(() -> list.getChildCount() == 3);

        String texts = TestSupport.texts(list);
        assertTrue(texts, texts.contains("***") && texts.contains("回复及时，非常专业。") && texts.contains("周杰"));
        assertFalse(texts, texts.contains("孙丽"));
        RatingBar stars = row(list, "周杰").findViewById(R.id.adapter_patient_evaluate_mRatingBar);
        assertEquals(4f, stars.getRating(), 0f);
    }

    @Test
    public void anAnonymousReviewInARecycledRowShowsNoOtherPatientsPhoto() throws Exception {
        TestSupport.logIn("1");
        PatientEvaluateActivity activity = Robolectric.buildActivity(PatientEvaluateActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.acitivty_patient_evaluate_rlv);
        await(() -> list.getChildCount() == 3);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        ImageView avatar = holder.itemView.findViewById(R.id.adapter_patient_evaluate_imageHead);
        Drawable.ConstantState head = avatar.getDrawable().getConstantState();
        adapter.bindViewHolder(holder, list.getChildAdapterPosition(row(list, "周杰")));
        await(() -> avatar.getDrawable().getConstantState() != head);
        adapter.bindViewHolder(holder, list.getChildAdapterPosition(row(list, "***")));
        await(() -> true);
        assertSame(head, avatar.getDrawable().getConstantState());
    }
}
