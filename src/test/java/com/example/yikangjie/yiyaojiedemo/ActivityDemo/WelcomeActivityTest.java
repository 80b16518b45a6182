package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private Intent nextAfterWelcome(final WelcomeActivity activity) throws Exception {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return activity.isFinishing();
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunAsksForConsentThenShowsTheGuide() throws Exception {
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());

        Intent next = nextAfterWelcome(activity);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).getInt("isFirstRun", 0));
    }

    @Test
    public void laterRunGoesStraightToTheMainScreen() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).edit().putInt("isFirstRun", 1).commit();
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        assertNull(ShadowDialog.getLatestDialog());

        Intent next = nextAfterWelcome(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("version", false));
        assertTrue(next.getStringExtra("appUrl").startsWith("https://"));
    }

    @Test
    public void tappingTheSplashOpensItsCampaign() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).edit().putInt("isFirstRun", 1).commit();
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        View image = activity.findViewById(R.id.activity_welcome_image);
        TestSupport.waitFor(image::hasOnClickListeners);
        image.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("HD2024A", next.getStringExtra("code"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingClosesTheApp() {
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
