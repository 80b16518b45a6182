/*
 * Tests the phone change screen in its two modes, chosen by the index extra. In mode "1" the
 * account moves to a new phone after codes for both the old and new numbers; in mode "2" only the
 * old number's code is asked for and the account is removed. open logs a fresh user in and stores
 * their phone where the screen reads it, code waits for a new SMS code, and submit presses the
 * button and confirms the dialog.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.*;
import static org.junit.Assert.*;

import android.content.*;
import android.view.View;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ForgetPhoneActivityTest {
    /**
     * The same preferences file the app keeps user data in; the first test reads the new phone
     * back from it.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userdata", Context.MODE_PRIVATE);

    private ForgetPhoneActivity open(String[] user, String index) throws Exception {
        TestSupport.logIn(user[0]);
        prefs.edit().putString("userPhone", user[1]).commit();
        ForgetPhoneActivity activity = Robolectric.buildActivity(ForgetPhoneActivity.class, new Intent().putExtra("index", index)).setup().get();
        type(activity, R.id.phone_edit_image_note, captcha());
        return activity;
    }

    /** Asks for a code with the screen's button and reads the new one (the phone may hold an older code). */
    private static String code(ForgetPhoneActivity activity, int button, String phone) throws Exception {
        // optString gives an empty string when no code exists yet, so the comparison also works on
        // a phone's first request.
        String old = http("__test/code?phone=" + phone, null).optString("obj");
        activity.findViewById(button).performClick();
        TestSupport.waitFor(() -> !old.equals(http("__test/code?phone=" + phone, null).optString("obj")));
        TestSupport.settle();
        // The code is read after settling, so the one returned is the one the screen's request
        // produced.
        return http("__test/code?phone=" + phone, null).getString("obj");
    }

    private static void submit(ForgetPhoneActivity activity) {
        activity.findViewById(R.id.phone_buttonre).performClick();
        // The submit button only opens a confirmation dialog; its OK button sends the change.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
    }

    @Test
    public void theNewPhoneIsKeptForTheNextLogin() throws Exception {
        String[] user = MySetActivityTest.newUser();
        ForgetPhoneActivity activity = open(user, "1");
        String phone = freshPhone();
        type(activity, R.id.phone_edit_note, code(activity, R.id.phone_button_note, user[1]));
        type(activity, R.id.phone_edit_usernames, phone);
        // The second code is requested with the second button and checked against the new number.
        type(activity, R.id.phone_edit_notes, code(activity, R.id.phone_button_notes, phone));
        submit(activity);
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(phone, prefs.getString("userPhone", ""));
        // The new phone logs in with the account's unchanged password, sent hashed twice as the
        // app sends it.
        assertTrue(http("app/doctor/login.htm", "type=0&phone=" + phone + "&password=" + LoginActivity.md5(LoginActivity.md5("123456"))).getBoolean("result"));
    }

    @Test
    public void cancellingTheSettlementRemovesTheAccount() throws Exception {
        String[] user = MySetActivityTest.newUser();
        ForgetPhoneActivity activity = open(user, "2");
        // In mode "2" the new-number row is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.phone_edit_usernamesll).getVisibility());
        type(activity, R.id.phone_edit_note, code(activity, R.id.phone_button_note, user[1]));
        submit(activity);
        TestSupport.waitFor(activity::isFinishing);
        // After the cancellation, the backend no longer knows the old number.
        assertEquals("该手机号未注册", http("app/doctor/login.htm", "type=0&phone=" + user[1] + "&password=x").getString("msg"));
    }
}
