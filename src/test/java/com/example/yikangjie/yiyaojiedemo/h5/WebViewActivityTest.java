package com.example.yikangjie.yiyaojiedemo.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsTheNormalisedUrlWithTheBridgeShowsThePageTitleAndAnswersJsAlerts() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", "www.clinicapp.example/page/article/1.htm");
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) a.findViewById(R.id.web_view);
        assertEquals("http://www.clinicapp.example/page/article/1.htm", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("halloween") instanceof JsBridge);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "活动说明");
        assertEquals("活动说明", ((TextView) a.findViewById(R.id.activity_web_host_title)).getText().toString());

        final boolean[] confirmed = {false};
        // The receiver lambda records the JsResult's outcome. confirmed[0] turns true only if the
        // result is confirmed.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "报名成功", result);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals("报名成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message)).getText().toString());
        // Tapping the dialog's OK is what confirms the JsResult checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
        assertTrue(confirmed[0]);
    }
}
