package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.captcha;
import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.http;
import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.smsCode;
import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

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

    private ForgetPasswordActivity open(String head) {
        return Robolectric.buildActivity(ForgetPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class).putExtra("head", head)).setup().get();
    }

    private void fill(ForgetPasswordActivity activity, String code, String password, String confirm) throws Exception {
        type(activity, R.id.password_edit_username, PHONE);
        type(activity, R.id.password_edit_image_note, captcha());
        activity.findViewById(R.id.password_button_note).performClick();
        type(activity, R.id.password_edit_note, code == null ? smsCode(PHONE) : code);
        type(activity, R.id.password_edit_password, password);
        type(activity, R.id.password_edit_qrpassword, confirm);
        activity.findViewById(R.id.registers_buttonre).performClick();
    }

    @Test
    public void changingThePasswordLogsOutAndTheNewOneLogsIn() throws Exception {
        TestSupport.logIn("4");
        ForgetPasswordActivity activity = open("修改密码");
        assertEquals("修改密码", ((TextView) activity.findViewById(R.id.password_hand_name)).getText().toString());
        fill(activity, null, "654321", "654321");
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("ok", shadowOf(activity).getResultIntent().getStringExtra("type"));
        assertEquals("", LoginActivityTest.userId());
        String hash = LoginActivity.md5(LoginActivity.md5("654321"));
        assertTrue(http("app/doctor/login.htm", "type=0&phone=" + PHONE + "&password=" + hash).getBoolean("result"));
        // the seed password again, for the other tests
        http("app/doctor/getCodenew.htm", "phone=" + PHONE);
        http("app/doctor/rePassword.htm", "phone=" + PHONE + "&password=123456&code=" + smsCode(PHONE));
    }

    @Test
    public void aMismatchOrAWrongSmsCodeChangesNothing() throws Exception {
        ForgetPasswordActivity activity = open("忘记密码");
        fill(activity, null, "abcdef", "abcdeg");
        assertEquals("确认密码错误", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.password_edit_note, "000000x");
        type(activity, R.id.password_edit_qrpassword, "abcdef");
        activity.findViewById(R.id.registers_buttonre).performClick();
        TestSupport.waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        String hash = LoginActivity.md5(LoginActivity.md5("123456"));
        assertTrue(http("app/doctor/login.htm", "type=0&phone=" + PHONE + "&password=" + hash).getBoolean("result"));
    }
}
