/*
 * Drives the upgrade offer from the guide screen into the main screen under Robolectric. The first
 * test starts GuideActivity with the version flag and a download URL, taps enter, and builds
 * MainActivity from the very intent the guide started, so both extras must survive that hop.
 * Accepting the dialog must then start an ACTION_VIEW intent for the same URL. The second test
 * starts MainActivity directly with the flag false and expects no dialog at all.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theGuideHandsTheUpgradeOfferToTheMainScreen() {
        Intent start = new Intent().putExtra("version", true).putExtra("appUrl", "http://app.example/upload/app/doctor.apk");
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, start).setup().get();
        guide.findViewById(R.id.activity_guide_enter).performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        AlertDialog dialog = TestSupport.upgradeOffer();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted rather than run at once, so the main looper is
        // drained before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://app.example/upload/app/doctor.apk", download.getDataString());
    }

    @Test
    public void noUpgradeOfferWhenTheVersionIsCurrent() {
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("version", false).putExtra("appUrl", "")).setup();
        assertNull(TestSupport.upgradeOffer());
    }
}
