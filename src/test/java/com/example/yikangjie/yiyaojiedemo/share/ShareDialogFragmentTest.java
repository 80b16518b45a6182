/*
 * Tests the mine page's share sheet. share taps the share entry, waits for the dialog fragment
 * tagged "share", lays out its dialog window so the RecyclerView binds, checks every label in
 * order, taps one position and waits for the sheet to close. Position 5 copies a fixed link to the
 * clipboard and shows a toast. Position 0 targets a platform app that is not installed on the test
 * device, and a toast says so.
 */
package com.example.yikangjie.yiyaojiedemo.share;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.yikangjie.yiyaojiedemo.ActivityDemo.MainActivity;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The share sheet of the mine page. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogFragmentTest {

    /** Opens the sheet from the mine page and taps the platform at that position. */
    private static void share(MainActivity main, int position) throws Exception {
        main.findViewById(R.id.fragment_mine_share).performClick();
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("share") != null);
        // The dialog has its own window, so its decor view is measured and laid out apart from the
        // activity's. AT_MOST lets the sheet take its own height, up to 1280.
        View sheet = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("share")).getDialog().getWindow().getDecorView();
        sheet.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        sheet.layout(0, 0, 720, sheet.getMeasuredHeight());
        // After the title, the recycler positions follow these labels in order: 0 is the first
        // platform and 5 is copy link.
        assertEquals("分享到\n微信\n朋友圈\nQQ\nQQ空间\n微博\n复制链接\n取消\n", TestSupport.texts(sheet));
        ((RecyclerView) sheet.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Every tap must dismiss the sheet before the caller checks the result.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("share") == null);
    }

    @Test
    public void sharesTheAppFromTheMinePage() throws Exception {
        TestSupport.logIn("1");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((TabLayout) main.findViewById(R.id.activity_main_tabs)).getTabAt(4).select();

        // Position 5, copy link, must toast and put the fixed link on the clipboard.
        share(main, 5);
        TestSupport.waitFor(() -> "链接已复制".equals(ShadowToast.getTextOfLatestToast()));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://app.example/myapp/detail.htm?apkName=com.example.demoapp&info=APP_INFO_ID",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        share(main, 0);
        // The first platform's app is absent on the test device, so sharing ends in a toast saying
        // it is not installed.
        TestSupport.waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }
}
