package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    // The account tests' shared steps: the stub backend over HTTP, its test-only code hook, views by text.
    static JSONObject http(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://service.example/" + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Shows a captcha picture as the screen does and reads the code drawn on it. */
    static String captcha() throws Exception {
        new URL("http://service.example/app/doctor/authImage/" + System.nanoTime() + ".htm").openStream().close();
        return http("__test/code?captcha=1", null).getString("obj");
    }

    static String smsCode(String phone) throws Exception {
        TestSupport.waitFor(() -> http("__test/code?phone=" + phone, null).getBoolean("result"));
        return http("__test/code?phone=" + phone, null).getString("obj");
    }

    /** Waits for the backend like TestSupport.waitFor, letting the clock run so that views are laid out again. */
    static void await(Callable<Boolean> condition) throws Exception {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    static String freshPhone() {
        return "137" + String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);
    }

    static View byText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String userId() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userdata", Context.MODE_PRIVATE).getString("userId", "");
    }

    private void awaitOk(LoginActivity activity) throws Exception {
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("ok", shadowOf(activity).getResultIntent().getStringExtra("type"));
    }

    @Test
    public void logInWithPhoneAndPasswordKeepsTheUser() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edit_username, "13800000001");
        type(activity, R.id.edit_password, "123456");
        activity.findViewById(R.id.login_checkbox).performClick();
        activity.findViewById(R.id.login_button).performClick();
        awaitOk(activity);
        assertEquals("1", userId());
        assertEquals("13800000001", RuntimeEnvironment.getApplication().getSharedPreferences("userdata", Context.MODE_PRIVATE).getString("userPhone", ""));
    }

    @Test
    public void logInWithSmsCodeAfterThePictureCaptcha() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.login_duanxi).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_imageLL).getVisibility());
        type(activity, R.id.edit_username, "13800000002");
        activity.findViewById(R.id.login_dxbutton).performClick();
        assertEquals("请输入图形验证码", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.login_imageEt, captcha());
        activity.findViewById(R.id.login_dxbutton).performClick();
        type(activity, R.id.edit_password, smsCode("13800000002"));
        activity.findViewById(R.id.login_checkbox).performClick();
        activity.findViewById(R.id.login_button).performClick();
        awaitOk(activity);
        assertEquals("2", userId());
    }

    @Test
    public void refusedLoginsStayOnTheScreenAndBackAnswersNo() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edit_username, "13800000001");
        type(activity, R.id.edit_password, "wrong-password");
        activity.findViewById(R.id.login_button).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请阅读并同意"));
        activity.findViewById(R.id.login_checkbox).performClick();
        activity.findViewById(R.id.login_button).performClick();
        TestSupport.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("", userId());

        activity.findViewById(R.id.login_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.login_tvpassword).performClick();
        Intent forget = shadowOf(activity).getNextStartedActivity();
        assertEquals("忘记密码", forget.getStringExtra("head"));
        activity.findViewById(R.id.login_return).performClick();
        assertEquals("no", shadowOf(activity).getResultIntent().getStringExtra("type"));
    }
}
