/*
 * Walks EnterApplyForActivity through an organisation application. The steps are phone, image code
 * and SMS code, the form fields, three photographs answered through photograph, the agreement
 * checkbox and a confirm dialog. One test checks the logged-out path end to end, including that
 * the new password logs in. Another checks what a logged-in user is asked for, and a third
 * destroys the screen before a code reply arrives. type, captcha, smsCode, freshPhone, await,
 * logsIn and pref come from LoginActivityTest through the static import.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EnterApplyForActivityTest {

    /** The OCR camera writes the file it was given and answers with its content type. */
    private void photograph(EnterApplyForActivity activity, int... images) throws Exception {
        for (int image : images) {
            activity.findViewById(image).performClick();
            // getNextStartedActivityForResult consumes the camera request, so each image button is
            // answered through its own request.
            Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Four bytes are written at the path the request named, and the result echoes the
            // request's contentType, so the activity finds a file where it expects one.
            new FileOutputStream(camera.getStringExtra("outputFilePath")).write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("contentType", camera.getStringExtra("contentType")));
        }
    }

    @Test
    public void applyToSettleAnOrganisationWhenLoggedOut() throws Exception {
        String phone = freshPhone();
        EnterApplyForActivity activity = Robolectric.buildActivity(EnterApplyForActivity.class).setup().get();
        type(activity, R.id.enter_apply_for_edit_username, phone);
        type(activity, R.id.enter_apply_for_edit_image_note, captcha());
        activity.findViewById(R.id.enter_apply_for_button_note).performClick();
        // type takes view ids and texts in alternating pairs.
        type(activity, R.id.enter_apply_for_edit_note, smsCode(phone), R.id.enter_apply_for_edit_password, "org12345",
                R.id.enter_apply_for_edit_qrpassword, "org12345", R.id.enter_apply_for_edit_frname, "周平",
                R.id.enter_apply_for_edit_qyname, "仁心诊所", R.id.enter_apply_for_edit_zch, "91440000MA01",
                R.id.enter_apply_for_edit_sfz, "440101198001010011", R.id.enter_apply_for_edit_jgjj, "社区全科诊所");
        activity.findViewById(R.id.enter_apply_for_button_bt).performClick();
        // With every field filled, the first step's button moves the ViewPager to page 1.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.activity_enter_apply_for_vp)).getCurrentItem());
        photograph(activity, R.id.enter_apply_for_image_sfzzm, R.id.enter_apply_for_image_sfzbm, R.id.enter_apply_for_image_yyzz);
        activity.findViewById(R.id.enter_apply_for_checkbox).performClick();
        activity.findViewById(R.id.enter_apply_for_buttonre).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
        // The screen finishes with a success toast after the checkbox and the dialog, and logsIn
        // then proves the account uses the password given.
        await(activity::isFinishing);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        assertTrue(logsIn(phone, "org12345"));
    }

    @Test
    public void aLoggedInUserGivesNoPasswordAndMustAddPhotosAndAgree() throws Exception {
        TestSupport.logIn("1");
        EnterApplyForActivity activity = Robolectric.buildActivity(EnterApplyForActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.enter_apply_for_edit_passwordll).getVisibility());
        activity.findViewById(R.id.enter_apply_for_button_bt).performClick();
        // A logged-in user gets no password row. The submit button asks first for photos and, once
        // they exist, for the agreement, so its checks run in that order.
        assertEquals("请将信息添加完整", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.enter_apply_for_buttonre).performClick();
        assertEquals("请添加证件照", ShadowToast.getTextOfLatestToast());
        photograph(activity, R.id.enter_apply_for_image_sfzzm, R.id.enter_apply_for_image_sfzbm, R.id.enter_apply_for_image_yyzz);
        activity.findViewById(R.id.enter_apply_for_buttonre).performClick();
        assertEquals("请阅读星禾服务协议", ShadowToast.getTextOfLatestToast());
        // The "userId" preference still holds "1" after the attempts.
        assertEquals("1", LoginActivityTest.pref("userId"));
    }

    @Test
    public void leavingBeforeTheCodeIsRefusedDoesNotCrash() throws Exception {
        ActivityController<EnterApplyForActivity> screen = Robolectric.buildActivity(EnterApplyForActivity.class).setup();
        type(screen.get(), R.id.enter_apply_for_edit_username, "12345", R.id.enter_apply_for_edit_image_note, "0000");
        screen.get().findViewById(R.id.enter_apply_for_button_note).performClick();
        // Destroying the screen before the reply to the short phone and image code is handled, and
        // then settling, must neither crash nor show any toast.
        screen.pause().stop().destroy();
        TestSupport.settle();
        assertNull(ShadowToast.getLatestToast());
    }
}
