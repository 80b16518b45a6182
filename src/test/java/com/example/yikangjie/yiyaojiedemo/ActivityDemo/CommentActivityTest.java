/*
 * Opens CommentActivity with the extras of one comment on post 1 and checks its reply list. The
 * tests cover the header count, picking a reply to answer, posting with the Enter key, opening
 * user pages, and a pull to refresh that empties the list before it fills again. row searches only
 * the children the ListView has laid out, so every check lays out the window first.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    /** The stub backend keeps replies of earlier runs, so a row is found by its text. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The text that was not found becomes the failure message.
        throw new AssertionError(text);
    }

    /** The comment screen as the discussion of post 1 opens it for its first comment. */
    private static Intent replyToPostOne() {
        return new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("id", "1").putExtra("time", "2024-06-02 09:00:00").putExtra("content", "这个病例很有代表性")
                .putExtra("count", "1").putExtra("praise", "1").putExtra("icon", "upload/avatar/u2.png").putExtra("name", "李华")
                .putExtra("isPraise", "1").putExtra("recordId", "1").putExtra("hitUserId", "2");
    }

    @Test
    public void readsAndWritesReplies() throws Exception {
        TestSupport.logIn("2");
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, replyToPostOne()).setup().get();
        ListView replies = (ListView) a.findViewById(R.id.activity_comment_lv);
        TestSupport.waitFor(() -> replies.getCount() > 0);
        TextView header = (TextView) a.findViewById(R.id.comment_head);
        assertEquals("1条回复", header.getText().toString());
        // layout from DiscussionDetailsActivityTest gives the window a size, so the ListView
        // builds the child rows that texts and row read.
        DiscussionDetailsActivityTest.layout(a.getWindow().getDecorView());
        assertTrue(TestSupport.texts(replies).contains("谢谢，已安排检查。"));

        EditText edit = (EditText) a.findViewById(R.id.activity_comment_etcomment);
        row(replies, "谢谢，已安排检查。").findViewById(R.id.adapter_comment_pinimg).performClick();
        // Tapping the reply icon on a row sets the input's hint to address that row.
        assertEquals("回复:张明", edit.getHint().toString());
        // nanoTime makes the text unique, so a reply left by an earlier run cannot satisfy the
        // wait.
        String mine = "回复" + System.nanoTime();
        edit.setText(mine);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The header is asserted right after the key event with no wait, so the count moves from 1
        // to 2 before the new reply is read back.
        assertEquals("2条回复", header.getText().toString());
        TestSupport.waitFor(() -> {
            // Layout is repeated inside the condition so that each check sees rows built from the
            // latest data.
            DiscussionDetailsActivityTest.layout(a.getWindow().getDecorView());
            return TestSupport.texts(replies).contains(mine);
        });

        row(replies, mine).findViewById(R.id.adapter_comment_image).performClick();
        // The avatar on the test's own reply and the head view both open a user page for "2",
        // which is the logged-in id and the hitUserId extra.
        assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("userIds"));
        a.findViewById(R.id.activity_comment_head).performClick();
        assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("userIds"));
    }

    @Test
    public void aRefreshTakesTheOldRepliesOffTheListUntilTheNewOnesCome() throws Exception {
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, replyToPostOne()).setup().get();
        ListView replies = (ListView) a.findViewById(R.id.activity_comment_lv);
        TestSupport.waitFor(() -> replies.getCount() > 0);
        DiscussionDetailsActivityTest.layout(a.getWindow().getDecorView());
        MyInformationActivityTest.pullDown(a.findViewById(R.id.comment_smartLayout));
        // A row still shown now would report a position the emptied list no longer has.
        DiscussionDetailsActivityTest.layout(a.getWindow().getDecorView());
        assertEquals(0, replies.getChildCount());
        TestSupport.waitFor(() -> {
            DiscussionDetailsActivityTest.layout(a.getWindow().getDecorView());
            return TestSupport.texts(replies).contains("谢谢，已安排检查。");
        });
    }
}
