/*
 * Exercises ArticleDetailsActivity for several content types, each opened through the "type", "id"
 * and "isFlag" extras. The tests cover loading an article and toggling its like and collect
 * labels, and sending a logged-out user to LoginActivity. They also cover a refused points
 * redemption, routing WebView links and the return button, and ignoring actions on an article that
 * failed to load. A final test feeds in a share icon that does not decode. Each test builds its
 * own activity through open, reads labels through text, and mostly waits for the first reply
 * before acting.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;
import com.example.yikangjie.yiyaojiedemo.h5.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailsActivityTest {

    private static ArticleDetailsActivity open(String type, String id, String isFlag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailsActivity.class)
                .putExtra("type", type).putExtra("id", id).putExtra("isFlag", isFlag);
        return Robolectric.buildActivity(ArticleDetailsActivity.class, intent).setup().get();
    }

    private static String text(ArticleDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void readsLikesAndCollectsAnArticle() throws Exception {
        TestSupport.logIn("1");
        ArticleDetailsActivity a = open("101", "1", null);
        // The pattern needs digits before the suffix, so the test goes on only once a reply has
        // filled the label.
        TestSupport.waitFor(() -> text(a, R.id.activity_article_dztv).matches("\\d+赞"));
        assertEquals("推荐", text(a, R.id.activity_article_hand));
        assertEquals("http://clinicapp.example/page/article/1.htm",
                shadowOf((WebView) a.findViewById(R.id.activity_article_web)).getLastLoadedUrl());

        // The stub backend keeps its state between runs, so a like or a collect may be undone here.
        String likes = text(a, R.id.activity_article_dztv);
        a.findViewById(R.id.activity_article_dzll).performClick();
        TestSupport.waitFor(() -> !text(a, R.id.activity_article_dztv).equals(likes));
        // The click may like or unlike, so only the size of the change is checked: from "12赞"
        // count gives 12, and either 13 or 11 passes.
        assertEquals(1, Math.abs(count(text(a, R.id.activity_article_dztv)) - count(likes)));
        String collected = text(a, R.id.activity_article_sctv);
        a.findViewById(R.id.activity_article_scll).performClick();
        TestSupport.waitFor(() -> !text(a, R.id.activity_article_sctv).equals(collected));
        assertEquals(collected.equals("收藏") ? "已收藏" : "收藏", text(a, R.id.activity_article_sctv));
    }

    /**
     * Strips the suffix and parses the rest. A label without digits throws NumberFormatException,
     * which is why callers wait for the pattern first.
     */
    private static int count(String likes) {
        return Integer.parseInt(likes.replace("赞", ""));
    }

    @Test
    public void likeAsksToLogInWhenLoggedOutAndAnUnknownArticleShowsTheServersMessage() throws Exception {
        ArticleDetailsActivity a = open("1", "1", null);
        TestSupport.waitFor(() -> text(a, R.id.activity_article_dztv).matches("\\d+赞"));
        a.findViewById(R.id.activity_article_dzll).performClick();
        // getNextStartedActivity removes the intent it returns, so later reads see only activities
        // started after this point.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // This second activity is opened only for its toast, which ShadowToast reports, so its
        // reference is not kept.
        open("1", "9999", null);
        TestSupport.waitFor(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void redeemingWithTooFewPointsIsRefused() throws Exception {
        TestSupport.logIn("1");
        ArticleDetailsActivity a = open("3", "2", null);
        TestSupport.waitFor(() -> text(a, R.id.activity_article_urljf).startsWith("积分兑换"));
        a.findViewById(R.id.activity_article_url).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
        TestSupport.waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("积分兑换: 20", text(a, R.id.activity_article_urljf));
    }

    @Test
    public void backFromTheSplashGoesToTheMainScreenAndBodyLinksOpenInTheApp() {
        ArticleDetailsActivity a = open("1", "1", "1");
        WebView web = (WebView) a.findViewById(R.id.activity_article_web);
        // The WebViewClient is called directly, as the WebView would call it for a link in the
        // body. A web link must start WebViewActivity with the link as its "url" extra, and a
        // non-web scheme must start an intent carrying that URI as its data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://clinicapp.example/page/article/2.htm");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://clinicapp.example/page/article/2.htm", next.getStringExtra("url"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
        assertEquals("tel:10086", shadowOf(a).getNextStartedActivity().getDataString());
        // With isFlag "1" the return button starts MainActivity. The two earlier intents were
        // already consumed, so this one is next in the queue.
        a.findViewById(R.id.activity_article_return).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMeetingThatFailedToLoadIsNeitherLikedCollectedNorReminded() throws Exception {
        TestSupport.logIn("1");
        ArticleDetailsActivity a = open("0", "9999", null);
        TestSupport.waitFor(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.activity_article_dzll).performClick();
        a.findViewById(R.id.activity_article_scll).performClick();
        // Granting ArticleDetailsActivity.CALENDAR_PERMISSIONS beforehand keeps the reminder path
        // from being held back by missing permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ArticleDetailsActivity.CALENDAR_PERMISSIONS);
        a.findViewById(R.id.activity_article_txll).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_dialog_ok).performClick();
        assertFalse(confirm.isShowing());
        TestSupport.settle();
        // settle runs what the clicks queued, and a null result means none of the like, collect or
        // reminder actions started another activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aShareIconThatIsNoImageIsPassedOver() throws Exception {
        // NATIVE graphics mode makes Robolectric decode bitmaps for real, so a text body fails as
        // an image just as it would on a device. The test passes if settle completes without an
        // exception.
        ArticleDetailsActivity a = open("1", "1", null);
        // What the backend sends for a missing file is an error page, not a picture.
        new HttpRequest(a, a.handler).sendRequest("http://clinicapp.example/upload/article/1.txt", 2, new HashMap<>());
        TestSupport.settle();
    }
}
