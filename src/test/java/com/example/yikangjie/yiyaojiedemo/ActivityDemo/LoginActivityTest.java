/*
 * Tests the login screen and holds the helpers most account tests import statically. These cover
 * HTTP calls to the backend, its test hook for captcha and SMS codes, waiting while the clock
 * runs, fresh phone numbers, finding views by text, typing into forms and reading preferences.
 * Logins use 13800000001 with a password or 13800000002 with an SMS code. Either is accepted only
 * once the agreement checkbox is ticked, and a success finishes the screen with result code 1 and
 * type ok.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    // Steps the account tests share: the stub backend over HTTP (and its test-only code hook), views by text.
    static JSONObject http(String path, String form) throws Exception {
        // With a form, the request becomes a POST of the form body in UTF-8; with null it stays a
        // GET.
        HttpURLConnection c = (HttpURLConnection) new URL("http://service.example/" + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // The \A delimiter makes next() return the whole body. An empty body makes it throw
        // instead of returning an empty string.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** Shows a captcha picture as the screens do and reads the code drawn on it. */
    static String captcha() throws Exception {
        // The image is fetched under a new name each time, so the captcha code the hook returns is
        // for this fetch.
        new URL("http://service.example/app/doctor/authImage/" + System.nanoTime() + ".htm").openStream().close();
        return http("__test/code?captcha=1", null).getString("obj");
    }

    static String smsCode(String phone) throws Exception {
        // Waits until the hook has a code for the phone, then settles before reading it.
        TestSupport.waitFor(() -> http("__test/code?phone=" + phone, null).getBoolean("result"));
        TestSupport.settle();
        return http("__test/code?phone=" + phone, null).getString("obj");
    }

    static boolean logsIn(String phone, String password) throws Exception {
        // The password is sent as md5 of md5, matching what LoginActivity sends.
        return http("app/doctor/login.htm", "type=0&phone=" + phone + "&password=" + LoginActivity.md5(LoginActivity.md5(password))).getBoolean("result");
    }

    /** TestSupport.waitFor, letting the clock run so that views are laid out again. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Each poll first runs 50 ms of main-looper time, so posted work and relayouts happen
        // between checks.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    static String freshPhone() {
        // Gives "137" followed by eight more digits. The nanoTime remainder below 100000000, plus
        // 100000000, is nine digits, and dropping the leading 1 keeps the zero padding. For
        // example, 42 becomes 100000042, then 00000042, then 13700000042.
        return "137" + (System.nanoTime() % 100000000L + 100000000L + "").substring(1);
    }

    static View byText(View root, String text) {
        // Depth-first search that returns the first TextView (buttons and edit fields included)
        // whose whole text equals the given text, or null if none matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = byText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types into the given fields: id, text, id, text, ... */
    static void type(Activity activity, Object... idsAndTexts) {
        // Arguments are read in pairs, so an odd count fails with an out-of-bounds index, and
        // arguments of the wrong type fail the casts.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    static String pref(String key) {
        // A missing key reads as an empty string, which the tests treat as logged out.
        return RuntimeEnvironment.getApplication().getSharedPreferences("userdata", Context.MODE_PRIVATE).getString(key, "");
    }

    private LoginActivity fill(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edit_username, phone, R.id.edit_password, password);
        return activity;
    }

    private void loginOk(LoginActivity activity) throws Exception {
        // The agreement checkbox must be ticked, or the login button only shows a warning.
        activity.findViewById(R.id.login_checkbox).performClick();
        activity.findViewById(R.id.login_button).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("ok", shadowOf(activity).getResultIntent().getStringExtra("type"));
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        loginOk(fill("13800000001", "123456"));
        assertEquals("1", pref("userId"));
        assertEquals("13800000001", pref("userPhone"));
        // The password itself is not kept after a login.
        assertEquals("", pref("userPassword"));
    }

    @Test
    public void logInWithSmsCodeAfterThePictureCaptcha() throws Exception {
        LoginActivity activity = fill("13800000002", "");
        activity.findViewById(R.id.login_duanxi).performClick();
        activity.findViewById(R.id.login_dxbutton).performClick();
        // Asking for an SMS code before typing the picture captcha is refused with a toast.
        assertEquals("请输入图形验证码", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.login_imageEt, captcha());
        activity.findViewById(R.id.login_dxbutton).performClick();
        type(activity, R.id.edit_password, smsCode("13800000002"));
        loginOk(activity);
        assertEquals("2", pref("userId"));
    }

    @Test
    public void refusedLoginsStayAndBackAnswersNo() throws Exception {
        LoginActivity activity = fill("13800000001", "wrong-password");
        activity.findViewById(R.id.login_button).performClick();
        // With the checkbox not ticked, the first click only shows the agreement toast.
        assertEquals("请阅读并同意示例健康服务协议和示例健康隐私协议", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.login_checkbox).performClick();
        activity.findViewById(R.id.login_button).performClick();
        TestSupport.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("", pref("userId"));
        // The return button answers the caller with type no.
        activity.findViewById(R.id.login_return).performClick();
        assertEquals("no", shadowOf(activity).getResultIntent().getStringExtra("type"));
    }
}
