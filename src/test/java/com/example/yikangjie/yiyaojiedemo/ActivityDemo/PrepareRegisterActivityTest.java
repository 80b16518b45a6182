/*
 * Checks that the department field of the registration screen waits for the office list. The first
 * tap comes before the list has loaded, settle lets the reply arrive, and the second tap must open
 * the picker dialog. The activity is only created, never resumed, so the tap must work at that
 * stage too.
 */
package com.example.yikangjie.yiyaojiedemo.ActivityDemo;

import static org.junit.Assert.assertTrue;

import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrepareRegisterActivityTest {

    @Test
    public void theDepartmentFieldOpensOnceTheOfficeListHasLoaded() throws Exception {
        PrepareRegisterActivity activity = Robolectric.buildActivity(PrepareRegisterActivity.class).create().get();
        // The first tap may open nothing, but it must not stop the second tap from working.
        activity.findViewById(R.id.register_edit_family).performClick();
        TestSupport.settle();
        activity.findViewById(R.id.register_edit_family).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
