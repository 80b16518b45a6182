/*
 * Robolectric tests for ActivityDetailsActivity's campaign page. One checks that joining while
 * logged out opens the login screen, and that a successful login reloads the page with the user
 * id. The other checks that an unknown campaign code shows the server's message as a toast, and
 * that the back button opens the main screen.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetailsActivityTest {

    private static ActivityDetailsActivity open(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailsActivity.class)
                .putExtra("code", code).putExtra("isFlag", "1");
        // setup() takes the activity through create, start and resume, so the first page load has
        // been triggered by the time this returns.
        return Robolectric.buildActivity(ActivityDetailsActivity.class, intent).setup().get();
    }

    private static String loaded(ActivityDetailsActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.activity_details_activity_web)).getLastLoadedUrl();
    }

    @Test
    public void joiningAsksToLogInThenReloadsWithTheUser() throws Exception {
        ActivityDetailsActivity a = open("HD2024A");
        // The URL is set asynchronously, so the test polls until it appears. The first load
        // carries an empty userId.
        TestSupport.waitFor(() -> loaded(a) != null);
        assertEquals("http://app-host.example/app/huodong/detail.htm?userId=&code=HD2024A", loaded(a));

        ((ActivityDetailsActivity.JsInterface) shadowOf((WebView) a.findViewById(R.id.activity_details_activity_web))
                .getJavascriptInterface("test")).hello();
        // Idles the main looper so any work posted there has run before the started activity is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        TestSupport.logIn("1");
        // TestSupport.logIn has just stored user 1. Delivering result code 1 to the login request
        // should then reload the page with userId=1.
        shadowOf(a).receiveResult(login.intent, 1, new Intent());
        assertEquals("http://app-host.example/app/huodong/detail.htm?userId=1&code=HD2024A", loaded(a));
    }

    @Test
    public void unknownCampaignShowsTheServersMessageAndBackGoesToTheMainScreen() throws Exception {
        ActivityDetailsActivity a = open("NONE");
        // The message comes from the server reply, so the test waits for the toast rather than
        // checking right away.
        TestSupport.waitFor(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.activity_details_activity_return).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
