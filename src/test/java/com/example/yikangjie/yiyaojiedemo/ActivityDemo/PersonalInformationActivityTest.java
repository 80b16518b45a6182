/*
 * Tests the profile screen for doctors and organisations, opened with a "userIds" extra, against
 * the backend: following, reading and refreshing posts, editing and saving fields, and an id the
 * server does not know. open waits until the name label has text, which shows the profile reply
 * has been handled. Several tests check what the server stored through http, and the editing test
 * puts the hospital name back at its end so later runs start from the same data.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalInformationActivityTest {

    private PersonalInformationActivity open(String userIds) throws Exception {
        PersonalInformationActivity activity = Robolectric.buildActivity(PersonalInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalInformationActivity.class).putExtra("userIds", userIds)).setup().get();
        // The name label fills only once the profile reply is handled, so the checks that follow
        // read loaded values.
        await(() -> text(activity, R.id.activity_personal_information_name).length() > 0);
        return activity;
    }

    private static String text(PersonalInformationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the posts tab, then pulls it: the list empties and its first page comes again. */
    private static void readAndRefreshThePosts(PersonalInformationActivity activity) throws Exception {
        // The posts tab must make the posts list visible and fill it from the server.
        activity.findViewById(R.id.activity_personal_information_rl1).performClick();
        RecyclerView posts = activity.findViewById(R.id.activity_personal_recycler);
        assertEquals(View.VISIBLE, posts.getVisibility());
        await(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() > 0);
        MyInformationActivityTest.pullDown(activity.findViewById(R.id.activity_personal_information_smartLayout));
        // Checked right after the pull, before any reply can come in: the pull itself empties the
        // list.
        assertEquals(0, posts.getAdapter().getItemCount());
        await(() -> posts.getAdapter().getItemCount() > 0);
    }

    @Test
    public void viewADoctorsProfileFollowAndReadThePosts() throws Exception {
        TestSupport.logIn("3");
        // User "3" views profile "1", which user "3" does not follow yet, as the "+关注" label
        // shows.
        PersonalInformationActivity activity = open("1");
        assertEquals("张明", text(activity, R.id.activity_personal_information_name));
        assertEquals("心血管内科", text(activity, R.id.Personal_Information_EvFamily));
        assertEquals("+关注", text(activity, R.id.activity_personal_information_IsHit));
        activity.findViewById(R.id.activity_personal_information_IsHit).performClick();
        await(() -> text(activity, R.id.activity_personal_information_IsHit).equals("已关注"));
        // Reads the follow flag the server holds for this pair, to compare with the label the
        // screen now shows.
        assertEquals("0", http("app/doctor/getDoctor.htm", "doctorId=1&userId=3").getJSONObject("obj").getString("ishit"));
        // Tapping a second time unfollows, and the label goes back.
        activity.findViewById(R.id.activity_personal_information_IsHit).performClick();
        await(() -> text(activity, R.id.activity_personal_information_IsHit).equals("+关注"));

        readAndRefreshThePosts(activity);
    }

    @Test
    public void anOrganisationLeavingEditModeSavesItsIntro() throws Exception {
        TestSupport.logIn("5");
        PersonalInformationActivity activity = open("5");
        View toolbar = activity.findViewById(R.id.toolbar_personal);
        // The toolbar's "编辑" item puts the screen into edit mode; the same place shows "保存" while
        // editing.
        byText(toolbar, "编辑").performClick();
        type(activity, R.id.Personal_Information_EvIntroduce, "新的机构介绍");
        // Leaving for the posts tab while editing asks first; confirming saves the typed intro,
        // which the server then keeps as "referral".
        activity.findViewById(R.id.activity_personal_information_rl1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
        await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("新的机构介绍", http("app/doctor/getDoctor.htm", "doctorId=5").getJSONObject("obj").getString("referral"));
    }

    @Test
    public void editAndSaveOwnProfileAndAskBeforeLeavingEditMode() throws Exception {
        TestSupport.logIn("2");
        PersonalInformationActivity activity = open("2");
        String hospital = text(activity, R.id.Personal_Information_EvHospital);
        View toolbar = activity.findViewById(R.id.toolbar_personal);
        byText(toolbar, "编辑").performClick();
        type(activity, R.id.Personal_Information_EvHospital, "新华医院");
        // Saving sends the typed hospital; the toolbar shows "编辑" again afterwards, meaning edit
        // mode was left.
        byText(toolbar, "保存").performClick();
        await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("新华医院", http("app/doctor/getDoctor.htm", "doctorId=2").getJSONObject("obj").getString("hospitalName"));
        assertNotNull(byText(toolbar, "编辑"));

        byText(toolbar, "编辑").performClick();
        type(activity, R.id.Personal_Information_EvName, "改名");
        activity.findViewById(R.id.activity_personal_information_rl1).performClick();
        // Cancelling throws away the typed name: the stored name comes back and edit mode is left.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_cancel).performClick();
        assertEquals("李华", text(activity, R.id.Personal_Information_EvName));
        assertNotNull(byText(toolbar, "编辑"));
        // Puts the hospital name read at the start back on the server, so the next run finds the
        // same data.
        http("app/doctor/updateDoctor.htm", "id=2&hospitalName=" + hospital);
    }

    @Test
    public void savingWithoutPickingAgainSendsTheStoredDepartmentAndRegion() throws Exception {
        TestSupport.logIn("2");
        PersonalInformationActivity activity = open("2");
        View toolbar = activity.findViewById(R.id.toolbar_personal);
        byText(toolbar, "编辑").performClick();
        // The name is typed unchanged and no picker is touched, so the save must send the
        // department and region the profile already had.
        type(activity, R.id.Personal_Information_EvName, "李华");
        byText(toolbar, "保存").performClick();
        await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The update request's body is the "body:" line under the "Http" log tag that has the
        // "gongage=" key; it must hold the stored office and region codes.
        String sent = ShadowLog.getLogsForTag("Http").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("body:") && msg.contains("gongage=")).findFirst().get();
        assertTrue(sent, sent.contains("officeId=101") && sent.contains("province=110000") && sent.contains("county=110101"));

        java.lang.reflect.Field offices = PersonalInformationActivity.class.getDeclaredField("officeTabData");
        java.lang.reflect.Field mode = PersonalInformationActivity.class.getDeclaredField("requestMode");
        offices.setAccessible(true);
        mode.setAccessible(true);
        int count = http("app/office/allOffice.htm", "").getJSONArray("obj").length();
        // Twice in a row, editing and tapping the department field loads the office list;
        // requestMode turns 0 once that load is handled, and the list must match the server's
        // count each time, so a second load replaces the list and does not add to it.
        for (int tap = 0; tap < 2; tap++) {
            byText(toolbar, "编辑").performClick();
            activity.findViewById(R.id.Personal_Information_EvFamily).performClick();
            await(() -> mode.getInt(activity) == 0);
            assertEquals(count, ((java.util.List<?>) offices.get(activity)).size());
            byText(toolbar, "保存").performClick();
            TestSupport.settle();
        }
    }

    @Test
    public void aVisitorsFollowTapLeavesThePostsRefreshable() throws Exception {
        // An empty id is a visitor: tapping follow opens the login screen instead of sending a
        // request.
        TestSupport.logIn("");
        PersonalInformationActivity activity = open("1");
        activity.findViewById(R.id.activity_personal_information_IsHit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The posts must still load and refresh after that tap.
        readAndRefreshThePosts(activity);
    }

    @Test
    public void profileTabAndFollowWaitForTheProfile() throws Exception {
        TestSupport.logIn("3");
        // Id "999" is unknown to the server, so the screen shows a toast and has no profile to
        // work with.
        PersonalInformationActivity activity = Robolectric.buildActivity(PersonalInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalInformationActivity.class).putExtra("userIds", "999")).setup().get();
        await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // With no profile loaded, the profile tab and the follow button must do nothing: the
        // detail section stays hidden and no screen is started.
        activity.findViewById(R.id.activity_personal_information_rl2).performClick();
        activity.findViewById(R.id.activity_personal_information_IsHit).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.activity_personal_informatio_xx).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
