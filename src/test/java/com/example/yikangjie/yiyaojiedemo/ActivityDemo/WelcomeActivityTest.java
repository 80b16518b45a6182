/*
 * Covers the splash screen. On first run it shows a consent dialog: agreeing leads to the guide
 * and cancelling closes the app. On later runs, marked by isFirstRun 1 in the "share" preferences,
 * it waits and then opens the main screen with version extras. A tap on the splash image opens its
 * campaign, and no screen opens once the splash is gone. Navigation is delayed, so
 * nextAfterWelcome moves the main looper's clock forward until the screen finishes. replyWith
 * feeds chosen startup replies through the screen's private handler.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Each round moves the main looper's clock forward 3 seconds so delayed navigation can fire.
     * It stops once the screen is finishing and returns the intent it started.
     */
    private Intent nextAfterWelcome(final WelcomeActivity activity) throws Exception {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return activity.isFinishing();
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Hands the screen this reply in place of the stub backend's own, which always succeeds. */
    private static void replyWith(WelcomeActivity activity, String body) throws Exception {
        // Waiting until the shared client has no running calls means the real reply has already
        // been posted as a message. removeMessages below can then drop it before it is handled.
        Field client = HttpRequest.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        while (((OkHttpClient) client.get(null)).dispatcher().runningCallsCount() > 0) {
            Thread.sleep(20);
        }
        Field field = WelcomeActivity.class.getDeclaredField("jsonHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(activity);
        // Drops the real reply still queued under 101, so the injected body is the only one
        // handled.
        handler.removeMessages(101);
        Message message = handler.obtainMessage(101);
        Bundle data = new Bundle();
        data.putString("value", body);
        message.setData(data);
        handler.sendMessage(message);
    }

    @Test
    public void aRefusedOrMalformedReplyStillMovesOn() throws Exception {
        // Marks a later run, so no consent dialog shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).edit().putInt("isFirstRun", 1).commit();
        // One refusing JSON reply and one body that is not JSON at all; both must still lead to
        // the main screen.
        for (String reply : new String[] {"{\"result\":false,\"msg\":\"\"}", "<html></html>"}) {
            // The screen is only created, which is enough for it to send its startup request.
            WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).create().get();
            replyWith(activity, reply);
            assertEquals(MainActivity.class.getName(), nextAfterWelcome(activity).getComponent().getClassName());
        }
    }

    @Test
    public void leavingTheSplashOpensNothingLater() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).edit().putInt("isFirstRun", 1).commit();
        ActivityController<WelcomeActivity> waiting = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // A click listener on the image shows that the startup reply has been handled. The screen
        // is then taken down in lifecycle order.
        TestSupport.waitFor(waiting.get().findViewById(R.id.activity_welcome_image)::hasOnClickListeners);
        waiting.pause().stop().destroy();
        // A second screen is destroyed right after creation, before its reply can arrive.
        ActivityController<WelcomeActivity> early = Robolectric.buildActivity(WelcomeActivity.class).create().destroy();
        TestSupport.settle();
        // Once both requests have been answered, 4 seconds of looper clock let any delayed
        // navigation fire. Neither screen may start anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(waiting.get()).getNextStartedActivity());
        assertNull(shadowOf(early.get()).getNextStartedActivity());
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
        // Agreeing stores isFirstRun 1, so the next launch skips consent.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).getInt("isFirstRun", 0));
    }

    @Test
    public void laterRunGoesStraightToTheMainScreen() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).edit().putInt("isFirstRun", 1).commit();
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        assertNull(ShadowDialog.getLatestDialog());

        Intent next = nextAfterWelcome(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen receives the "version" flag and an "appUrl" from the startup reply.
        assertTrue(next.getBooleanExtra("version", false));
        assertTrue(next.getStringExtra("appUrl").startsWith("https://"));
    }

    @Test
    public void tappingTheSplashOpensItsCampaign() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE).edit().putInt("isFirstRun", 1).commit();
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        View image = activity.findViewById(R.id.activity_welcome_image);
        // The image gets its listener only after the reply arrives, so the tap waits for it.
        TestSupport.waitFor(image::hasOnClickListeners);
        image.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The campaign code comes from the stub backend's seed data.
        assertEquals("HD2024A", next.getStringExtra("code"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingClosesTheApp() {
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        // Cancelling must finish the splash without opening any screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
