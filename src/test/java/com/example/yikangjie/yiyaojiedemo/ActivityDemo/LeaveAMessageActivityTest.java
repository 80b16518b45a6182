/*
 * Drives the chat screen between doctor 1 and a patient: sending text with the Enter key, sending
 * a picture picked from the album, and opening a picture message. Each send is checked by waiting
 * for its row to appear in the RecyclerView, found by its text with PatientOrderActivityTest.row.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.PatientOrderActivityTest.await;
import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.PatientOrderActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LeaveAMessageActivityTest {

    private static LeaveAMessageActivity chat(String patientId, String name) {
        TestSupport.logIn("1");
        // The extras use the keys patinetId and patinetName exactly as spelled here.
        Intent intent = new Intent().putExtra("patinetId", patientId).putExtra("patinetName", name);
        return Robolectric.buildActivity(LeaveAMessageActivity.class, intent).setup().get();
    }

    @Test
    public void chatSendsTextAndAPictureFromTheAlbum() throws Exception {
        LeaveAMessageActivity activity = chat("3", "周杰");
        RecyclerView list = activity.findViewById(R.id.activity_leave_a_message_rv);
        await(() -> list.getChildCount() > 0);
        // nanoTime makes the text unique, so row finds this message and not one left by an earlier
        // run.
        String text = "请按时服药 " + System.nanoTime();
        EditText input = activity.findViewById(R.id.activity_leave_a_message_etContent);
        input.setText(text);
        // Only a key-down event for Enter is dispatched, and the message row must appear from that
        // alone.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> row(list, text) != null);
        input.setText(text + "，饭后");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> row(list, text + "，饭后") != null);
        // The second message must sit below the first in the list.
        assertTrue(list.indexOfChild(row(list, text)) < list.indexOfChild(row(list, text + "，饭后")));

        activity.findViewById(R.id.activity_leave_a_message_addImage).performClick();
        // The image button opens a popup window. Its album entry starts the picker, and the
        // picker's intent is kept so the test can answer it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_album).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        File picture = new File(activity.getCacheDir(), "album.png");
        // A small file is written to the cache so that the returned URI points at a file that
        // exists.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        // External storage is reported as mounted before the result is delivered.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The result carries the file's URI, and success is read from any text in the window.
        await(() -> TestSupport.texts(activity.getWindow().getDecorView()).contains("图片发送成功"));
    }

    @Test
    public void aPictureMessageOpensTheFullImage() throws Exception {
        LeaveAMessageActivity activity = chat("2", "孙丽");
        RecyclerView list = activity.findViewById(R.id.activity_leave_a_message_rv);
        await(() -> list.getChildCount() > 1);
        // The second row is a picture message; tapping its image opens ImagesStartsActivity with
        // the picture's full URL.
        list.getChildAt(1).findViewById(R.id.adapter_leave_a_message_one_textImage).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagesStartsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://clinic.example/upload/chat/1.png", next.getStringExtra("url"));
    }
}
