/*
 * Checks the live page, whose web player calls back through a JavaScript interface registered as
 * "test"; the tests call that bridge's methods directly, as the page would. The first URL loaded
 * carries the user id, so it is empty while logged out and filled in after a login round trip.
 * Back first leaves landscape and tells the page to exit, and only in portrait does it finish the
 * screen.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The live page: its web player, the JS bridge (screen turns, log in, pay) and Back. */
@RunWith(RobolectricTestRunner.class)
public class LiveDetailsActivityTest {

    /**
     * The live id goes in the id extra, and the loaded URL is built from it.
     */
    private static LiveDetailsActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveDetailsActivity.class).putExtra("id", id);
        return Robolectric.buildActivity(LiveDetailsActivity.class, intent).setup().get();
    }

    private static WebView loaded(LiveDetailsActivity live) throws Exception {
        WebView web = (WebView) live.findViewById(R.id.activity_live_details_wb);
        // No URL exists until the screen loads one, so the test waits until one is recorded.
        TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }

    private static LiveDetailsActivity.JsBridge bridge(WebView web) {
        // Only the object added under "test" is fetched, and it is cast to the screen's JsBridge
        // type.
        return (LiveDetailsActivity.JsBridge) shadowOf(web).getJavascriptInterface("test");
    }

    @Test
    public void watchALiveTurnsTheScreenAndBackLeavesLandscapeFirst() throws Exception {
        LiveDetailsActivity live = open("1");
        WebView web = loaded(live);
        assertEquals("https://service.example/page/live/1.htm?userId=", shadowOf(web).getLastLoadedUrl());

        // hello asks for landscape and hides activity_live_details_ll.
        bridge(web).hello();
        TestSupport.waitFor(() -> live.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(View.GONE, live.findViewById(R.id.activity_live_details_ll).getVisibility());

        // The qualifier makes the configuration report landscape, which decides how Back is
        // handled below.
        RuntimeEnvironment.setQualifiers("+land");
        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(live.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        // Back in landscape loads javascript:exit() into the player instead of finishing.
        assertEquals("javascript:exit()", shadowOf(web).getLastLoadedUrl());

        // hello2 shows the layout again; once the configuration is back in portrait, Back finishes
        // the screen.
        bridge(web).hello2();
        TestSupport.waitFor(() -> live.findViewById(R.id.activity_live_details_ll).getVisibility() == View.VISIBLE);
        RuntimeEnvironment.setQualifiers("+port");
        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(live.isFinishing());
    }

    @Test
    public void loginReloadsThePageAndPayOpensThePaymentScreen() throws Exception {
        LiveDetailsActivity live = open("2");
        WebView web = loaded(live);
        assertEquals("https://service.example/page/live/2.htm?userId=", shadowOf(web).getLastLoadedUrl());

        bridge(web).login();
        // login starts LoginActivity for a result. The test logs in and answers with result code 1
        // and type ok, after which the page reloads with userId 2.
        TestSupport.waitFor(() -> shadowOf(live).peekNextStartedActivityForResult() != null);
        Intent login = shadowOf(live).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        TestSupport.logIn("2");
        shadowOf(live).receiveResult(login, 1, new Intent().putExtra("type", "ok"));
        TestSupport.waitFor(() -> "https://service.example/page/live/2.htm?userId=2".equals(shadowOf(web).getLastLoadedUrl()));

        // pay takes a name, a price and a live id. The screen starts PayMentActivity with a bundle
        // holding type live, the money and the id, then finishes.
        bridge(web).pay("房颤抗凝实战", "9.9", "2");
        TestSupport.waitFor(live::isFinishing);
        Intent pay = shadowOf(live).getNextStartedActivity();
        assertEquals(PayMentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("live", pay.getBundleExtra("bundle").getString("type"));
        assertEquals("9.9", pay.getBundleExtra("bundle").getString("money"));
        assertEquals("2", pay.getBundleExtra("bundle").getString("id"));
    }

    @Test
    public void anUnknownLiveShowsTheBackendsMessage() throws Exception {
        LiveDetailsActivity live = open("999");
        // For an unknown id the backend's message is toasted and no URL is ever loaded.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(null, shadowOf((WebView) live.findViewById(R.id.activity_live_details_wb)).getLastLoadedUrl());
        assertEquals("直播不存在", ShadowToast.getTextOfLatestToast());
    }
}
