package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.LoginActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnterOrganizationActivityTest {

    static String followText(GridView grid) {
        return ((TextView) grid.getChildAt(0).findViewById(R.id.enter_specialist_lv_adapter_btTv)).getText().toString();
    }

    @Test
    public void browseFollowAndOpenAnOrganisation() throws Exception {
        EnterOrganizationActivity activity = Robolectric.buildActivity(EnterOrganizationActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.activity_enter_organization_gv);
        await(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.enter_specialist_lv_adapter_btll).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TestSupport.logIn("1");
        assertEquals("康宁医疗集团", ((TextView) grid.getChildAt(0).findViewById(R.id.enter_specialist_lv_adapter_name)).getText().toString());
        assertEquals("+关注", followText(grid));

        grid.getChildAt(0).findViewById(R.id.enter_specialist_lv_adapter_btll).performClick();
        await(() -> followText(grid).equals("已关注"));
        assertEquals("0", http("app/doctor/getDoctor.htm", "doctorId=5&userId=1").getJSONObject("obj").getString("ishit"));
        grid.getChildAt(0).findViewById(R.id.enter_specialist_lv_adapter_btll).performClick();
        await(() -> followText(grid).equals("+关注"));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalInformationActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("5", profile.getStringExtra("userIds"));
        activity.findViewById(R.id.activity_enter_organization_ljrz).performClick();
        assertEquals(EnterApplyForActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
