package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.await;
import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.captcha;
import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.freshPhone;
import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.http;
import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.smsCode;
import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EnterApplyForActivityTest {

    /** Takes a picture with the OCR camera: it writes the file it was given and answers its content type. */
    private void photograph(EnterApplyForActivity activity, int image) throws Exception {
        activity.findViewById(image).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        try (FileOutputStream out = new FileOutputStream(camera.getStringExtra("outputFilePath"))) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("contentType", camera.getStringExtra("contentType")));
    }

    @Test
    public void applyToSettleAnOrganisationWhenLoggedOut() throws Exception {
        String phone = freshPhone();
        EnterApplyForActivity activity = Robolectric.buildActivity(EnterApplyForActivity.class).setup().get();
        type(activity, R.id.enter_apply_for_edit_username, phone);
        type(activity, R.id.enter_apply_for_edit_image_note, captcha());
        activity.findViewById(R.id.enter_apply_for_button_note).performClick();
        type(activity, R.id.enter_apply_for_edit_note, smsCode(phone));
        type(activity, R.id.enter_apply_for_edit_password, "org12345");
        type(activity, R.id.enter_apply_for_edit_qrpassword, "org12345");
        type(activity, R.id.enter_apply_for_edit_frname, "周平");
        type(activity, R.id.enter_apply_for_edit_qyname, "仁心诊所");
        type(activity, R.id.enter_apply_for_edit_zch, "91440000MA01");
        type(activity, R.id.enter_apply_for_edit_sfz, "440101198001010011");
        type(activity, R.id.enter_apply_for_edit_jgjj, "社区全科诊所");
        activity.findViewById(R.id.enter_apply_for_button_bt).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.activity_enter_apply_for_vp)).getCurrentItem());

        photograph(activity, R.id.enter_apply_for_image_sfzzm);
        photograph(activity, R.id.enter_apply_for_image_sfzbm);
        photograph(activity, R.id.enter_apply_for_image_yyzz);
        activity.findViewById(R.id.enter_apply_for_checkbox).performClick();
        activity.findViewById(R.id.enter_apply_for_buttonre).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
        await(activity::isFinishing);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());

        String hash = LoginActivity.md5(LoginActivity.md5("org12345"));
        String id = http("app/doctor/login.htm", "type=0&phone=" + phone + "&password=" + hash).getJSONObject("obj").getString("id");
        JSONObject org = http("app/doctor/getDoctor.htm", "doctorId=" + id).getJSONObject("obj");
        assertEquals("1", org.getString("type"));
        assertEquals("周平", org.getString("name"));
    }

    @Test
    public void aLoggedInUserGivesNoPasswordAndMustAddPhotosAndAgree() throws Exception {
        TestSupport.logIn("1");
        EnterApplyForActivity activity = Robolectric.buildActivity(EnterApplyForActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.enter_apply_for_edit_passwordll).getVisibility());
        assertFalse(((EditText) activity.findViewById(R.id.enter_apply_for_edit_username)).isFocusable());
        activity.findViewById(R.id.enter_apply_for_button_bt).performClick();
        assertEquals("请将信息添加完整", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.enter_apply_for_buttonre).performClick();
        assertEquals("请添加证件照", ShadowToast.getTextOfLatestToast());
        photograph(activity, R.id.enter_apply_for_image_sfzzm);
        photograph(activity, R.id.enter_apply_for_image_sfzbm);
        photograph(activity, R.id.enter_apply_for_image_yyzz);
        activity.findViewById(R.id.enter_apply_for_buttonre).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请阅读"));
        assertEquals("1", LoginActivityTest.userId());
    }
}
