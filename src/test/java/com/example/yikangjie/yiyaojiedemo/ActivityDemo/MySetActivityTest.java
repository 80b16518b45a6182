/*
 * Tests MySetActivity's avatar upload and how it hands a password change up as its own result, and
 * supplies newUser and small helpers other tests use. newUser registers an account through the
 * backend's SMS code flow, then logs in with the same double md5 hash LoginActivity computes, so
 * each test gets a user id of its own. call and text are thin wrappers over LoginActivityTest.http
 * and a TextView lookup.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class MySetActivityTest {

    public static JSONObject call(String path, String form) throws Exception {
        return LoginActivityTest.http(path, form);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A new account of the stub backend ({id, phone}, named 测试医生), so no test shares its state. */
    public static String[] newUser() throws Exception {
        String phone = LoginActivityTest.freshPhone();
        call("app/doctor/getCodenew.htm", "phone=" + phone);
        call("app/doctor/createOrg.htm", "phone=" + phone + "&password=123456&name=测试医生&hospitalName=测试医院&code=" + LoginActivityTest.smsCode(phone));
        // The password is hashed twice with LoginActivity.md5, the form the login request takes.
        String hash = LoginActivity.md5(LoginActivity.md5("123456"));
        return new String[]{call("app/doctor/login.htm", "type=0&phone=" + phone + "&password=" + hash).getJSONObject("obj").getString("id"), phone};
    }

    @Test
    public void settingsUploadTheAvatarAndPassTheLogoutUp() throws Exception {
        String user = newUser()[0];
        TestSupport.logIn(user);
        MySetActivity set = Robolectric.buildActivity(MySetActivity.class, new Intent().putExtra("type", "0").putExtra("email", "")).setup().get();
        assertEquals("未绑定", text(set, R.id.activity_my_set_tvemail));
        // With an empty email and type "0", the email label shows the unbound text and the qxrz
        // row is hidden.
        assertEquals(View.GONE, set.findViewById(R.id.activity_my_set_qxrz).getVisibility());

        set.findViewById(R.id.activity_my_set_llicon).performClick();
        // The avatar tap opens a popup window, and its album item starts the picker activity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_album).performClick();
        Intent picker = shadowOf(set).getNextStartedActivity();
        File picture = new File(set.getCacheDir(), "head.png");
        // A few bytes are written so that a real file exists behind the Uri handed back as the
        // result.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        // External storage is set to mounted before the picker's result is delivered.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(set).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestSupport.waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The icon stored on the backend must no longer be the default path, so the upload has to
        // reach the server.
        assertNotEquals("upload/avatar/default.png", call("app/doctor/getDoctor.htm", "doctorId=" + user).getJSONObject("obj").getString("icon"));

        set.findViewById(R.id.activity_my_set_llpassword).performClick();
        Intent password = shadowOf(set).getNextStartedActivity();
        assertEquals("修改密码", password.getStringExtra("head"));
        // A result for request code 1 with type "ok" must make the settings screen finish with
        // result code 2, passing the change up to whatever opened it.
        shadowOf(set).receiveResult(password, 1, new Intent().putExtra("type", "ok"));
        assertTrue(set.isFinishing());
        assertEquals(2, shadowOf(set).getResultCode());
    }
}
