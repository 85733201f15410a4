/*
 * Opens the advice category picker over the main tabs as a saved user. It checks that the picker
 * lists the backend's categories, then checks the result handed back when one of them is tapped.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.homePage.manager.advice.AdviceCategoryActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The advice categories (AdviceCategoryActivity, as the host opens it), from the stand-in's adviceCategory records. */
@RunWith(RobolectricTestRunner.class)
public class AdviceCategoryJobTest {

    @Test
    public void listsTheAdviceCategoriesAndHandsBackThePickedOne() throws Exception {
        AppRunner.saveLogin("13800000000", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        // The open step starts the activity by its class name relative to the app's package, after
        // launch has reached the main tabs.
        Activity picker = runner.step("open:.ui.homePage.manager.advice.AdviceCategoryActivity");
        assertEquals(AdviceCategoryActivity.class, picker.getClass());
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("选择类别", "投诉", "建议")));
        runner.step("tapText:建议");
        // Picking closes the picker: it must be destroyed and no longer the top screen.
        assertTrue(picker.isDestroyed() && runner.top() != picker);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // 建议 comes back as category 1. The -1 default makes a missing extra fail instead of
        // reading as 0.
        assertEquals(1, result.getIntExtra(AdviceCategoryActivity.CATEGORY, -1));
        assertEquals("建议", result.getStringExtra(AdviceCategoryActivity.CATEGORY_TEXT));
    }
}
