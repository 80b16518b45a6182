package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static com.example.yikangjie.yiyaojiedemo.ActivityDemo.EnterOrganizationActivityTest.followText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnterSpecialistActivityTest {

    @Test
    public void browseExpertsBySubDepartmentFollowAndOpen() throws Exception {
        TestSupport.logIn("3");
        EnterSpecialistActivity activity = Robolectric.buildActivity(EnterSpecialistActivity.class).setup().get();
        try { TestSupport.waitFor(() -> activity.findViewById(R.id.fragment_enter_specialist_gv) != null
                && ((GridView) activity.findViewById(R.id.fragment_enter_specialist_gv)).getChildCount() > 0); } catch (AssertionError e) {
            GridView g = activity.findViewById(R.id.fragment_enter_specialist_gv);
            System.out.println("DIAG grid=" + g + " tabs=" + ((TabLayout) activity.findViewById(R.id.enter_specialist_layout_dis)).getTabCount()
                + " frags=" + activity.getSupportFragmentManager().getFragments() + (g == null ? "" : " adapter=" + g.getAdapter().getCount() + " w=" + g.getWidth() + " h=" + g.getHeight() + " shown=" + g.isShown()));
            throw e; }
        assertEquals("内科", ((TabLayout) activity.findViewById(R.id.enter_specialist_layout_dis)).getTabAt(0).getText().toString());
        GridView doctors = activity.findViewById(R.id.fragment_enter_specialist_gv);
        assertEquals(2, doctors.getAdapter().getCount());
        assertEquals("张明", ((TextView) doctors.getChildAt(0).findViewById(R.id.enter_specialist_lv_adapter_name)).getText().toString());

        doctors.getChildAt(0).findViewById(R.id.enter_specialist_lv_adapter_btll).performClick();
        long t0 = System.currentTimeMillis();
        try { TestSupport.waitFor(() -> followText(doctors).equals("已关注")); } catch (AssertionError e) {
            System.out.println("DIAG2 toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " text=" + followText(doctors) + " n=" + doctors.getAdapter().getCount() + " child=" + doctors.getChildCount() + " fresh=" + ((TextView) doctors.getAdapter().getView(0, null, doctors).findViewById(R.id.enter_specialist_lv_adapter_btTv)).getText() + " layoutReq=" + doctors.isLayoutRequested() + " attached=" + doctors.isAttachedToWindow());
            throw e; }
        System.out.println("DIAG3 " + (System.currentTimeMillis() - t0));
        doctors.getChildAt(0).findViewById(R.id.enter_specialist_lv_adapter_btll).performClick();
        TestSupport.waitFor(() -> followText(doctors).equals("+关注"));

        doctors.performItemClick(doctors.getChildAt(0), 0, 0);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", profile.getStringExtra("userIds"));

        GridView subDepartments = activity.findViewById(R.id.tab_enter_specialist_Gv);
        subDepartments.performItemClick(subDepartments.getChildAt(2), 2, 2);
        TestSupport.waitFor(() -> doctors.getAdapter().getCount() == 0);
    }
}
