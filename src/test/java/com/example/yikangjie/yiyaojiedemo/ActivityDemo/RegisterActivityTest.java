/*
 * Walks the three-page registration flow against the backend. Page one takes the phone, the
 * captcha, the SMS code and the passwords; page two takes the name, hospital, title spinner,
 * department and region pickers; page three takes two photos from the gallery and the agreement
 * checkbox. stepOne and stepTwo each end by pressing their page's next button, so page() shows
 * whether the step was accepted. The phone number, captcha and SMS code come from helpers imported
 * from LoginActivityTest, and freshPhone gives each run a number of its own.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;
import com.example.yikangjie.yiyaojiedemo.fragment.RegisterTwoFragment;
import com.example.yikangjie.yiyaojiedemo.util.HttpLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static View popup() {
        // The region picker and the photo source menu are both popup windows, so the newest one is
        // the one just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps a row of the region picker once the server's list shows it. */
    private static void pick(String name) throws Exception {
        // Rows of each level come from the server, so the pick waits until the name shows up.
        TestSupport.waitFor(() -> byText(popup(), name) != null);
        byText(popup(), name).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int page(Activity activity) {
        return ((ViewPager) activity.findViewById(R.id.activity_registers_vp)).getCurrentItem();
    }

    private RegisterActivity stepOne(String phone, String confirm) throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.register_edit_username, phone);
        // The captcha must be filled in before the SMS button is pressed; the code is read only
        // after that press has sent it.
        type(activity, R.id.register_edit_image_note, captcha());
        activity.findViewById(R.id.register_button_note).performClick();
        // type takes id and text pairs and fills them in order.
        type(activity, R.id.register_edit_note, smsCode(phone), R.id.register_edit_password, "pass1234", R.id.register_edit_qrpassword, confirm);
        activity.findViewById(R.id.register_button_bt).performClick();
        return activity;
    }

    /** Fills step two with a title (spinner position), the department and region pickers. */
    private void stepTwo(RegisterActivity activity, int title) throws Exception {
        type(activity, R.id.register_edit_name, "孙立", R.id.register_edit_hospital, "第一人民医院",
                R.id.register_edit_etzz, "冠心病", R.id.register_edit_etyear, "8");
        // The property is set only around setSelection, so that the spinner really selects and
        // shows the item, and it is cleared afterwards so other tests run with the default.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Spinner spinner = activity.findViewById(R.id.spinner3);
        spinner.setSelection(title);
        TestSupport.waitFor(() -> spinner.getSelectedView() != null
                && ((TextView) spinner.getSelectedView()).getText().equals(spinner.getItemAtPosition(title)));
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // optionsPicker on the second page is set only once the office list has loaded; tapping
        // the field before that would open no dialog.
        Field picker = RegisterTwoFragment.class.getDeclaredField("optionsPicker");
        picker.setAccessible(true);
        Object fragment = activity.getSupportFragmentManager().getFragments().get(1);
        TestSupport.waitFor(() -> picker.get(fragment) != null);
        activity.findViewById(R.id.register_edit_family).performClick();
        // Confirms the picker's first entries, which the assertion below expects as department and
        // office.
        byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        activity.findViewById(R.id.register_edit_tvdizhi).performClick();
        // Each pick waits for the next level to load: province, then city, then district.
        pick("广东省");
        pick("广州市");
        pick("天河区");
        popup().findViewById(R.id.tvSure).performClick();
        assertEquals("内科   呼吸内科", text(activity, R.id.register_edit_family));
        // The region text ends with a space after the district.
        assertEquals("广东省 广州市 天河区 ", text(activity, R.id.register_edit_tvdizhi));
        activity.findViewById(R.id.register_button_bttow).performClick();
    }

    private void addPhoto(RegisterActivity activity, int button) throws Exception {
        // Writes four bytes as the picture file; the same bytes are used for both photos.
        pickPhoto(activity, button, "card" + button, new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
    }

    @Test
    public void registerInThreeStepsThenLogIn() throws Exception {
        String phone = freshPhone();
        RegisterActivity activity = stepOne(phone, "pass1234");
        assertEquals(1, page(activity));
        // Position 2 of the title spinner; the failure test uses position 4.
        stepTwo(activity, 2);
        assertEquals(2, page(activity));
        addPhoto(activity, R.id.register_add_image);
        addPhoto(activity, R.id.register_add_imagetwo);
        activity.findViewById(R.id.register_checkbox).performClick();
        // On success the screen finishes with the success toast, and the new phone and password
        // can log in.
        activity.findViewById(R.id.register_buttonre).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(logsIn(phone, "pass1234"));
    }

    @Test
    public void eachStepRefusesWhatIsMissing() throws Exception {
        String phone = freshPhone();
        // A mismatched confirmation keeps the flow on page 0 with a toast; retyping it and
        // pressing next moves on.
        RegisterActivity activity = stepOne(phone, "pass9999");
        assertEquals("密码和确认密码不相符", ShadowToast.getTextOfLatestToast());
        assertEquals(0, page(activity));
        type(activity, R.id.register_edit_qrpassword, "pass1234");
        activity.findViewById(R.id.register_button_bt).performClick();
        stepTwo(activity, 4);
        activity.findViewById(R.id.register_checkbox).performClick();
        activity.findViewById(R.id.register_buttonre).performClick();
        // Without photos, the ID photo is asked for first, and then the badge once the first photo
        // is added.
        assertEquals("请添加证件照", ShadowToast.getTextOfLatestToast());
        addPhoto(activity, R.id.register_add_image);
        activity.findViewById(R.id.register_buttonre).performClick();
        assertEquals("请上传工牌", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Nothing was registered, so the new phone cannot log in.
        assertFalse(logsIn(phone, "pass1234"));
    }

    @Test
    public void theRegionPickerListsTheProvincesAgainWhenShownAnew() throws Exception {
        RegisterActivity activity = stepOne(freshPhone(), "pass1234");
        View address = activity.findViewById(R.id.register_edit_tvdizhi);
        address.performClick();
        pick("广东省");
        pick("广州市");
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The same popup is closed and shown again; going back to tab 0 must list the provinces
        // again, and picking another one replaces that tab's text and moves the selection to tab
        // 1.
        window.dismiss();
        window.showAtLocation(address, Gravity.CENTER, 0, 0);
        TabLayout tabs = popup().findViewById(R.id.tlTabLayout);
        tabs.getTabAt(0).select();
        pick("北京市");
        assertEquals("北京市", tabs.getTabAt(0).getText().toString());
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void officePickerWaitsForItsListAndPassesOverADepartmentWithoutOffices() throws Exception {
        RegisterActivity activity;
        // Inside the lock the screen is built and the field tapped before the office list reply
        // can arrive; the tap must not fail.
        synchronized (Looper.getMainLooper().getQueue()) { // holds the office list's reply back while the field is tapped
            activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            activity.findViewById(R.id.register_edit_family).performClick();
        }
        Fragment two = activity.getSupportFragmentManager().getFragments().get(1);
        // Hands the second page's handler a list with one department that has no offices, ahead of
        // the real reply.
        PatientOrderActivityTest.reply(two, "messageHandler", "{\"result\":true,\"msg\":\"\",\"obj\":[{\"id\":\"9\",\"name\":\"急诊科\",\"officeDetails\":[]}]}");
        TestSupport.settle();
        activity.findViewById(R.id.register_edit_family).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker departments = UploadingCaseActivityTest.firstPicker(dialog);
        int emergency = Arrays.asList(departments.getDisplayedValues()).indexOf("急诊科");
        departments.setValue(emergency);
        // setValue does not call the change listener, so the test calls it itself, as a real
        // scroll would.
        shadowOf(departments).getOnValueChangeListener().onValueChange(departments, 0, emergency);
        byText(dialog, "确定").performClick();
        // A department without offices leaves the field empty instead of showing half a choice.
        assertEquals("", text(activity, R.id.register_edit_family));
    }

    /** Picks a picture of the given name and bytes from the gallery for the add button. */
    private void pickPhoto(RegisterActivity activity, int button, String name, byte[] bytes) throws Exception {
        // The file goes in the activity's cache folder and its file Uri becomes the gallery
        // result.
        File photo = new File(activity.getCacheDir(), name + ".jpg");
        new FileOutputStream(photo).write(bytes);
        activity.findViewById(button).performClick();
        popup().findViewById(R.id.tv_album).performClick();
        // The album entry starts a request for a result; receiveResult sends RESULT_OK with the
        // picture's Uri back to it.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void aPhotoPickedAgainReplacesTheOneBefore() throws Exception {
        RegisterActivity activity = stepOne(freshPhone(), "pass1234");
        stepTwo(activity, 2);
        addPhoto(activity, R.id.register_add_image);
        addPhoto(activity, R.id.register_add_imagetwo);
        // Each button is picked again with a file of a different name, so the upload can be told
        // apart from the first picks.
        pickPhoto(activity, R.id.register_add_image, "second-card", "second-card".getBytes("UTF-8"));
        pickPhoto(activity, R.id.register_add_imagetwo, "second-badge", "second-badge".getBytes("UTF-8"));
        activity.findViewById(R.id.register_checkbox).performClick();
        activity.findViewById(R.id.register_buttonre).performClick();
        TestSupport.waitFor(activity::isFinishing);
        // The logged upload with the "zhengjianImg" field must name the later files for both
        // buttons.
        String sent = ShadowLog.getLogsForTag(HttpLogger.TAG).stream().filter(log -> log.msg.contains("zhengjianImg")).findFirst().get().msg;
        assertTrue(sent, sent.contains("second-card") && sent.contains("second-badge"));
    }
}
