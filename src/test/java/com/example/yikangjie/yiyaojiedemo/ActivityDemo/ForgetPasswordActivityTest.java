/*
 * Exercises the password change flow, which needs a picture captcha, an SMS code and a matching
 * confirmation before the backend rewrites the password. fill drives the whole form for one fixed
 * phone and submits it; the tests then check the toasts, the login state and which password the
 * backend accepts.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
    private static final String PHONE = "13800000004";

    /**
     * The head extra is set as the screen's launcher would set it. The captcha is typed before the
     * SMS button is clicked, and smsCode waits until the backend holds the new code.
     */
    private ForgetPasswordActivity fill(String password, String confirm) throws Exception {
        ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class).putExtra("head", "修改密码")).setup().get();
        type(activity, R.id.password_edit_username, PHONE);
        type(activity, R.id.password_edit_image_note, captcha());
        activity.findViewById(R.id.password_button_note).performClick();
        type(activity, R.id.password_edit_note, smsCode(PHONE), R.id.password_edit_password, password, R.id.password_edit_qrpassword, confirm);
        activity.findViewById(R.id.registers_buttonre).performClick();
        return activity;
    }

    @Test
    public void changingThePasswordLogsOutAndTheNewOneLogsIn() throws Exception {
        TestSupport.logIn("4");
        ForgetPasswordActivity activity = fill("654321", "654321");
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("ok", shadowOf(activity).getResultIntent().getStringExtra("type"));
        // A successful change clears the stored userId, which logs the user out.
        assertEquals("", LoginActivityTest.pref("userId"));
        assertTrue(logsIn(PHONE, "654321"));
        // The password is set back through the backend so that the other test, which logs in with
        // 123456, passes whichever test runs first.
        http("app/doctor/getCodenew.htm", "phone=" + PHONE);
        http("app/doctor/rePassword.htm", "phone=" + PHONE + "&password=123456&code=" + smsCode(PHONE));
    }

    @Test
    public void aMismatchOrAWrongSmsCodeChangesNothing() throws Exception {
        ForgetPasswordActivity activity = fill("abcdef", "abcdeg");
        assertEquals("确认密码错误", ShadowToast.getTextOfLatestToast());
        // The confirmation now matches but the SMS code "x" is wrong, so the backend refuses the
        // change.
        type(activity, R.id.password_edit_note, "x", R.id.password_edit_qrpassword, "abcdef");
        activity.findViewById(R.id.registers_buttonre).performClick();
        TestSupport.waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertTrue(logsIn(PHONE, "123456"));
    }
}
