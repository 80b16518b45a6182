/*
 * Tests the screen that publishes a case. The user gives a title and content and picks a
 * department from a two-level picker. Photos are added through a notice, a popup and an album
 * pick. A confirmed submit then sends everything to the stub backend. open builds a filled-in
 * screen and submit presses upload and confirms. The tests check the success toast and the stored
 * record, the local checks for a missing title or photo, and the server's refusal for an unknown
 * user. Two tests send messages straight to the screen's private handler to cover a malformed
 * upload reply and an office with no sub-departments.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class UploadingCaseActivityTest {

    /**
     * Builds the screen with the given "type" extra, fills in the title and fixed content, then
     * picks a department through the picker dialog.
     */
    private static UploadingCaseActivity open(String type, String title) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadingCaseActivity.class).putExtra("type", type);
        UploadingCaseActivity a = Robolectric.buildActivity(UploadingCaseActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.activity_uploadingcase_ettitle)).setText(title);
        ((EditText) a.findViewById(R.id.activity_uploadingcase_content)).setText("病史与检查结果");
        // the department picker comes with the office list: pick its first office and second department
        final Dialog before = ShadowDialog.getLatestDialog();
        // The office list comes from the backend, so the click is repeated until a dialog other
        // than the one shown before appears. An older dialog therefore cannot count as the picker.
        TestSupport.waitFor(() -> {
            a.findViewById(R.id.activity_uploadingcase_xzks).performClick();
            return ShadowDialog.getLatestDialog() != before;
        });
        // LoginActivityTest.byText finds the picker's confirm button by its label and presses it
        // with the wheels left where they start.
        LoginActivityTest.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        return a;
    }

    /**
     * Presses upload and confirms. The request goes out after this returns, so callers must wait
     * for its outcome themselves.
     */
    private static void submit(Activity a) {
        a.findViewById(R.id.activity_uploadingcase_btUp).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_dialog_ok).performClick();
    }

    @Test
    public void publishesACaseWithAPhotoForReview() throws Exception {
        TestSupport.logIn("3");
        // nanoTime keeps the title unique, so the name query at the end matches this case alone.
        String title = "病例" + System.nanoTime();
        UploadingCaseActivity a = open("0", title);
        assertEquals("上传病例", ((TextView) a.findViewById(R.id.activity_uploadingcase_head)).getText().toString());
        // The label shows the office and the department separated by three spaces.
        assertEquals("内科   呼吸内科", ((TextView) a.findViewById(R.id.activity_uploadingcase_xzks)).getText().toString());

        RecyclerView photos = (RecyclerView) a.findViewById(R.id.activity_uploadingcase_recycler);
        // The RecyclerView has holders only after layout, so the tree is laid out before position
        // 0 is looked up.
        DiscussionDetailsActivityTest.layout(a.getWindow().getDecorView());
        // Tapping the first cell raises a notice dialog before any photo source is offered.
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fiv).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.tv_agree).performClick();
        assertFalse(notice.isShowing());
        // After agreeing, a popup window offers photo sources; its album entry starts a picker
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_album).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The picked photo comes back as a bitmap in the "data" extra; the adapter is then
        // expected to hold two items.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals(2, photos.getAdapter().getItemCount());

        submit(a);
        // The screen finishes once the upload reply has been handled, so the success toast is
        // already showing by then.
        TestSupport.waitFor(a::isFinishing);
        assertEquals("上传成功！等待审核...", ShadowToast.getTextOfLatestToast());
        // Asks the stub backend's record list for user 3 and this title. The reply must contain
        // the title, department detail id "102" and an uploaded image path.
        try (InputStream in = new URL("http://clinic-app.example/app/record/commonList.htm?userId=3&name="
                + URLEncoder.encode(title, "UTF-8")).openStream()) {
            String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(reply.contains(title) && reply.contains("\"officeDetailId\": \"102\"") && reply.contains("upload/record/"));
        }
    }

    @Test
    public void refusesMissingFieldsAndShowsTheServersRefusal() throws Exception {
        TestSupport.logIn("3");
        // The empty title makes the first press fail locally, before any request is sent.
        UploadingCaseActivity a = open("0", "");
        a.findViewById(R.id.activity_uploadingcase_btUp).performClick();
        assertEquals("标题和科室必填", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.activity_uploadingcase_ettitle)).setText("无图病例");
        a.findViewById(R.id.activity_uploadingcase_btUp).performClick();
        // Once a title is set, type "0" still refuses to send without at least one photo.
        assertEquals("上传病例，至少上传1张图片", ShadowToast.getTextOfLatestToast());

        // User "999" is expected to be unknown to the backend. The refusal must come back as a
        // toast, and the upload button must show again for another try.
        TestSupport.logIn("999");
        UploadingCaseActivity b = open("1", "图文");
        submit(b);
        TestSupport.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, b.findViewById(R.id.activity_uploadingcase_btUp).getVisibility());
    }

    /** Hands the screen a reply as HttpRequest would. */
    private static void reply(UploadingCaseActivity a, int what, String value) throws Exception {
        // The private field is read by name, so renaming it in the screen breaks these tests.
        Field field = UploadingCaseActivity.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(a);
        // obtainMessage ties the message to this handler, and dispatchMessage runs it at once on
        // the test thread, without a looper pass.
        Message message = handler.obtainMessage(what);
        message.getData().putString("value", value);
        handler.dispatchMessage(message);
    }

    /** The first number wheel in the view tree, e.g. a picker dialog's department wheel. */
    static NumberPicker firstPicker(View view) {
        // Searches depth first. A group that is not itself a NumberPicker has its children
        // searched in order, and the first picker found is returned. A leaf view or a picker skips
        // the loop and is returned only if it is a picker, otherwise null.
        for (int i = 0; view instanceof ViewGroup && !(view instanceof NumberPicker) && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = firstPicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof NumberPicker ? (NumberPicker) view : null;
    }

    @Test
    public void anUnreadableUploadReplyGivesBackTheSubmitButton() throws Exception {
        TestSupport.logIn("999");
        UploadingCaseActivity a = open("1", "图文");
        submit(a);
        // An HTML error page under message 103 cannot be read as the expected JSON. The progress
        // dialog must still close and the upload button must show again.
        reply(a, 103, "<html><body>502 Bad Gateway</body></html>");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_uploadingcase_btUp).getVisibility());
        // The real upload started by submit is still running. settle lets it finish and be handled
        // before the test ends.
        TestSupport.settle();
    }

    @Test
    public void aDepartmentWithoutSubDepartmentsIsNotPicked() throws Exception {
        TestSupport.logIn("3");
        UploadingCaseActivity a = Robolectric.buildActivity(UploadingCaseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadingCaseActivity.class).putExtra("type", "1")).setup().get();
        // Lets the screen's own office-list request complete first, so it cannot overwrite the
        // list injected next.
        TestSupport.settle();
        // One office whose sub-department list is empty.
        reply(a, 101, "{\"result\":true,\"msg\":\"\",\"obj\":[{\"id\":\"9\",\"name\":\"全科\",\"officeDetails\":[]}]}");
        a.findViewById(R.id.activity_uploadingcase_xzks).performClick();
        NumberPicker departments = firstPicker(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        departments.setValue(departments.getMaxValue());
        // setValue does not notify the listener, so the change is reported by hand, as a user's
        // scroll would report it.
        shadowOf(departments).getOnValueChangeListener().onValueChange(departments, 0, departments.getMaxValue());
        assertEquals("全科", departments.getDisplayedValues()[departments.getValue()]);
        LoginActivityTest.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // With no sub-department to pick, confirming leaves the department label empty.
        assertEquals("", ((TextView) a.findViewById(R.id.activity_uploadingcase_xzks)).getText().toString());
    }
}
