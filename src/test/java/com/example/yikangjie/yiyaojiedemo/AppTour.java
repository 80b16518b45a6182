/*
 * Walks the app from the splash through consent, the guide and the main screen, printing and
 * drawing each screen it reaches. Each step waits for the current activity to start another,
 * builds that one from the started intent, and gives replies time to arrive. show numbers screens
 * through shot, so the PNG names sort in visit order. The tour expects a first run, since it looks
 * for the consent dialog and then the guide.
 */
package com.example.yikangjie.yiyaojiedemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.example.yikangjie.yiyaojiedemo.ActivityDemo.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Not a test: README's start command. Opens the app from its launcher against the stub backend as
 * a user would (agrees to the privacy terms, goes through the guide, opens each main tab), prints
 * each screen reached with its visible texts and writes a PNG of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppTour {
    /**
     * Screens shown so far. It is incremented before each print, so the first screen is numbered
     * 1.
     */
    private int shot;

    @Test
    public void tour() throws Exception {
        Activity activity = Robolectric.setupActivity(WelcomeActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        show(activity.getClass().getSimpleName() + " + privacy dialog", dialog.getWindow().getDecorView());
        dialog.findViewById(R.id.tv_agree).performClick();
        // Agreeing lets the splash move on to the guide, which follow builds and returns.
        activity = follow(activity);
        activity.findViewById(R.id.activity_guide_enter).performClick();
        activity = follow(activity);
        // upgradeOffer returns null when no alert is showing, and the next line then fails. The
        // tour therefore depends on the main screen showing the offer.
        AlertDialog upgrade = TestSupport.upgradeOffer();
        show("upgrade offer", upgrade.getWindow().getDecorView());
        // Dismisses the offer so the tabs beneath it can be used and drawn.
        upgrade.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.activity_main_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            // Each tab loads its own data, so replies are given time before the tab is drawn.
            settle();
            show(activity.getClass().getSimpleName() + " tab " + (i + 1) + " " + tabs.getTabAt(i).getText(), activity.getWindow().getDecorView());
        }
    }

    /** Waits for the activity to start the next screen, starts it and shows it. */
    private Activity follow(final Activity activity) throws Exception {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // peek leaves the intent queued, so getNextStartedActivity below still returns it.
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Builds the class named in the intent with that same intent, so the new screen gets the
        // extras the old one set.
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        show(next.getClass().getSimpleName(), next.getWindow().getDecorView());
        return next;
    }

    /** Gives the stub backend's replies and the images time to arrive. */
    private void settle() throws Exception {
        // Forty rounds of 50 ms give the OkHttp threads and image loads about 2 seconds. The main
        // looper is idled each round to handle what they posted. It never throws, even if replies
        // are late.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void show(String name, View root) throws Exception {
        System.out.println("=== screen " + (++shot) + ": " + name);
        System.out.print(TestSupport.texts(root));
        // 720x1280 px matches the 360x640 dp qualifier at xhdpi's 2x density, so each screen is
        // drawn at full size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // Filling with white first makes undrawn areas white instead of transparent in the PNG.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        // Runs of non-word characters become one underscore; for example, screen 3 named
        // "MainActivity tab 1" becomes "3-MainActivity_tab_1.png".
        File file = new File("target/screens/" + shot + "-" + name.replaceAll("\\W+", "_") + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--> " + file);
    }
}
