/*
 * Checks the screen that binds an email address to the logged-in account. A malformed address is
 * refused on the screen, and an address is bound only once the code the backend mailed is typed
 * in. The backend's __test/code hook is polled to learn when a code exists and what it is.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetEMailActivityTest {

    @Test
    public void aRefusedCodeRequestSaysWhy() throws Exception {
        TestSupport.logIn("1");
        ForgetEMailActivity activity = Robolectric.buildActivity(ForgetEMailActivity.class).setup().get();
        // An address without an at sign is refused with a toast, and the code button keeps its
        // starting label.
        type(activity, R.id.activity_forget_email_edit_username, "d.example.cn");
        activity.findViewById(R.id.activity_forget_email_button_note).performClick();
        TestSupport.settle();
        assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", ((TextView) activity.findViewById(R.id.activity_forget_email_button_note)).getText().toString());
    }

    @Test
    public void anEmailIsBoundOnlyWithTheMailedCode() throws Exception {
        String[] user = MySetActivityTest.newUser();
        TestSupport.logIn(user[0]);
        ForgetEMailActivity activity = Robolectric.buildActivity(ForgetEMailActivity.class).setup().get();
        // Appending the new user's phone makes the address unique to this run, so the code the
        // hook returns belongs to this request.
        String email = "d" + user[1] + "@example.cn";
        type(activity, R.id.activity_forget_email_edit_username, email);
        activity.findViewById(R.id.activity_forget_email_button_note).performClick();
        TestSupport.waitFor(() -> http("__test/code?email=" + email, null).getBoolean("result"));
        TestSupport.settle();
        // "x" is never a valid code, so the backend answers with a wrong-code toast. The screen
        // stays open and its dialog is closed again.
        type(activity, R.id.activity_forget_email_edit_note, "x");
        activity.findViewById(R.id.activity_forget_email_buttonre).performClick();
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        type(activity, R.id.activity_forget_email_edit_note, http("__test/code?email=" + email, null).getString("obj"));
        activity.findViewById(R.id.activity_forget_email_buttonre).performClick();
        TestSupport.waitFor(activity::isFinishing);
        // The bound address goes back to the caller in the result's email extra, and the backend
        // stores it for this doctor.
        assertEquals(email, shadowOf(activity).getResultIntent().getStringExtra("email"));
        assertEquals(email, http("app/doctor/getDoctor.htm", "doctorId=" + user[0]).getJSONObject("obj").getString("email"));
    }
}
