/*
 * Opens DiscussionDetailsActivity on a post and checks its details, image viewer, follow toggle,
 * comments and replies, and sharing. It also checks login prompts, actions refused after the
 * account is cancelled, a post that failed to load, a share icon that does not decode, and pull to
 * refresh. open waits until the comment header and the first comments are in. layout gives the
 * window a fixed size so that list rows exist to read or click, and CommentActivityTest borrows it
 * for the same reason. enter types a text and sends Enter, which is how a comment is posted.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.AppUtils;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DiscussionDetailsActivityTest {

    /**
     * Returns only once the header label has its prefix and the list has rows, so no test acts on
     * a half-loaded post.
     */
    private static DiscussionDetailsActivity open(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussionDetailsActivity.class).putExtra("Id", id);
        DiscussionDetailsActivity a = Robolectric.buildActivity(DiscussionDetailsActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> text(a, R.id.activity_discussion_details_tv).startsWith("评论区（") && comments(a).getCount() > 0);
        return a;
    }

    private static String text(DiscussionDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView comments(DiscussionDetailsActivity a) {
        return (ListView) a.findViewById(R.id.activity_discussion_details_lv1);
    }

    static void layout(View root) {
        // The width is exactly 720 and the height at most 5000, and the root is laid out at its
        // measured height. Rows lying past 5000 pixels are therefore never built and cannot be
        // found.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 720, root.getMeasuredHeight());
    }

    private static void enter(EditText edit, String text) {
        edit.setText(text);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void readsAPostAndDiscussesIt() throws Exception {
        TestSupport.logIn("3");
        DiscussionDetailsActivity a = open("1");
        assertEquals("胸痛待查一例", text(a, R.id.activity_discussion_details_title));
        assertEquals("张明", text(a, R.id.activity_discussion_details_nametv));
        assertTrue(text(a, R.id.activity_discussion_details_content).startsWith("病例讨论：胸痛待查一例"));
        layout(a.getWindow().getDecorView());
        assertTrue(TestSupport.texts(comments(a)).contains("同意楼上意见。"));

        RecyclerView images = (RecyclerView) a.findViewById(R.id.activity_discussion_details_lv);
        // The image RecyclerView has view holders only after the layout above. Tapping the first
        // one opens ImagesStartsActivity with that image's URL.
        images.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent image = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagesStartsActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://health-app.example/upload/record/1_1.png", image.getStringExtra("url"));

        String follow = text(a, R.id.activity_discussion_details_gzbutton);
        a.findViewById(R.id.activity_discussion_details_gzbutton).performClick();
        // Follow state may already be set from earlier runs, so the test waits only for the label
        // to change, whichever way it goes.
        TestSupport.waitFor(() -> !text(a, R.id.activity_discussion_details_gzbutton).equals(follow));

        final String count = text(a, R.id.activity_discussion_details_tv);
        String mine = "评论" + System.nanoTime();
        enter((EditText) a.findViewById(R.id.activity_discussion_details_et), mine);
        TestSupport.waitFor(() -> {
            layout(a.getWindow().getDecorView());
            return TestSupport.texts(comments(a)).contains(mine);
        });
        assertFalse(count.equals(text(a, R.id.activity_discussion_details_tv)));

        // The newest comment is row 0. Its content extra arrives escaped and must unescape to the
        // posted text, and hitUserId is the logged-in "3".
        View row = comments(a).getChildAt(0);
        row.findViewById(R.id.adapter_comment_pinimg).performClick();
        Intent replies = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), replies.getComponent().getClassName());
        assertEquals(mine, AppUtils.unescapeUnicode(replies.getStringExtra("content")));
        assertEquals("3", replies.getStringExtra("hitUserId"));
        row.findViewById(R.id.adapter_comment_image).performClick();
        assertEquals("3", shadowOf(a).getNextStartedActivity().getStringExtra("userIds"));
    }

    @Test
    public void sharesThePostToWeChatWhichIsNotInstalledHere() throws Exception {
        DiscussionDetailsActivity a = open("1");
        a.findViewById(R.id.activity_discussion_details_djfx).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // substring(0, 13) covers the first two labels and their line breaks, 5 + 1 + 6 + 1
        // characters, so any later popup texts do not affect the check.
        assertEquals("分享到朋友\n分享到朋友圈\n", TestSupport.texts(popup.getContentView()).substring(0, 13));
        popup.getContentView().findViewById(R.id.tv_album).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void commentingNeedsALoginAndAText() throws Exception {
        DiscussionDetailsActivity a = open("1");
        enter((EditText) a.findViewById(R.id.activity_discussion_details_et), "你好");
        // While logged out, both posting a comment and praising lead to LoginActivity; each intent
        // is consumed before the next click.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.activity_discussion_details_zan).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        TestSupport.logIn("3");
        // Once logged in, an empty text is refused with a toast at once, without waiting for any
        // reply.
        enter((EditText) a.findViewById(R.id.activity_discussion_details_et), "");
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedPraiseOrFollowLeavesTheirState() throws Exception {
        // newUser gives the id at index 0 and the phone at index 1, and both are used below.
        String[] user = MySetActivityTest.newUser();
        TestSupport.logIn(user[0]);
        DiscussionDetailsActivity a = open("1");
        // The account is cancelled elsewhere, so the backend refuses its praise and follow.
        MySetActivityTest.call("app/doctor/getCodenew.htm", "phone=" + user[1]);
        // The code request and then this call with the SMS code for the phone cancel the account
        // while the screen stays open.
        MySetActivityTest.call("app/doctor/xiaochu.htm", "userId=" + user[0] + "&code=" + LoginActivityTest.smsCode(user[1]));
        View praise = a.findViewById(R.id.activity_discussion_details_zan);
        // The resource the background was created from is recorded, so the later check compares
        // which drawable is shown rather than object identity.
        int icon = shadowOf(praise.getBackground()).getCreatedFromResId();
        String follow = text(a, R.id.activity_discussion_details_gzbutton);
        praise.performClick();
        TestSupport.settle();
        a.findViewById(R.id.activity_discussion_details_gzbutton).performClick();
        TestSupport.settle();
        assertEquals(icon, shadowOf(praise.getBackground()).getCreatedFromResId());
        assertEquals(follow, text(a, R.id.activity_discussion_details_gzbutton));
    }

    @Test
    public void aPostThatFailedToLoadIsNeitherCollectedPraisedNorShared() throws Exception {
        TestSupport.logIn("3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussionDetailsActivity.class).putExtra("Id", "9999");
        DiscussionDetailsActivity a = Robolectric.buildActivity(DiscussionDetailsActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> "帖子不存在".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.activity_discussion_details_djsc).performClick();
        a.findViewById(R.id.activity_discussion_details_zan).performClick();
        // Each share option is tried on a freshly opened popup, because clicking an option closes
        // it.
        for (int option : new int[]{R.id.tv_album, R.id.tv_camera}) {
            a.findViewById(R.id.activity_discussion_details_djfx).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
        }
        TestSupport.settle();
        // settle first runs everything the clicks queued. No started activity then means the
        // collect, the praise and both shares were all ignored.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aShareIconThatIsNoImageIsPassedOver() throws Exception {
        // NATIVE graphics mode makes the decode real, so the text body truly fails as an image.
        // The later share through tv_camera must still close the popup.
        DiscussionDetailsActivity a = open("1");
        // What the backend sends for a missing file is an error page, not a picture: the share keeps its default picture.
        new HttpRequest(a, a.handler).sendRequest("http://health-app.example/upload/record/1_1.txt", 2, new HashMap<>());
        TestSupport.settle();
        a.findViewById(R.id.activity_discussion_details_djfx).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_camera).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void aRefreshTakesTheOldCommentsOffTheListUntilTheNewOnesCome() throws Exception {
        DiscussionDetailsActivity a = open("1");
        layout(a.getWindow().getDecorView());
        MyInformationActivityTest.pullDown(a.findViewById(R.id.smartLayout_discussion));
        // A row still shown now would report a position the emptied list no longer has.
        layout(a.getWindow().getDecorView());
        // Right after the pull and a fresh layout no child row may remain; the wait then lays out
        // again until a known comment is back.
        assertEquals(0, comments(a).getChildCount());
        TestSupport.waitFor(() -> {
            layout(a.getWindow().getDecorView());
            return TestSupport.texts(comments(a)).contains("同意楼上意见。");
        });
    }
}
