/*
 * Opens AllWebActivity once for each "index" extra and checks the title it shows and the URL its
 * WebView last loaded, then checks that the return button finishes the activity.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllWebActivityTest {

    /**
     * Each call builds and sets up a fresh activity, so no loop iteration reads a last loaded URL
     * left over from an earlier index.
     */
    private AllWebActivity open(String index) {
        return Robolectric.buildActivity(AllWebActivity.class, new Intent().putExtra("index", index)).setup().get();
    }

    @Test
    public void eachIndexOpensItsPageUnderItsTitle() {
        // Each row holds an index, the expected title and the expected URL. Indices 0 and 3 expect
        // bundled asset pages, while 1 and 2 expect pages on the app's host.
        String[][] pages = {
                {"0", "用户服务协议", "file:///android_asset/fwxy.html"},
                {"1", "关于我们", "http://app-host.example/app/common/guanyu.htm"},
                {"2", "积分规则", "http://app-host.example/app/common/jifen.htm"},
                {"3", "用户隐私协议", "file:///android_asset/ys.html"}};
        for (String[] page : pages) {
            AllWebActivity activity = open(page[0]);
            assertEquals(page[1], ((TextView) activity.findViewById(R.id.activity_all_web_title)).getText().toString());
            assertEquals(page[2], shadowOf((WebView) activity.findViewById(R.id.activity_all_web)).getLastLoadedUrl());
        }
    }

    @Test
    public void returnClosesThePage() {
        AllWebActivity activity = open("3");
        activity.findViewById(R.id.activity_all_web_return).performClick();
        assertTrue(activity.isFinishing());
    }
}
