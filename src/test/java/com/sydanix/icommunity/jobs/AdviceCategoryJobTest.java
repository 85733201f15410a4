package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    public void listsTheAdviceCategories() throws Exception {
        AppRunner.saveLogin("13800000000", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        assertEquals(AdviceCategoryActivity.class, runner.step("open:.ui.homePage.manager.advice.AdviceCategoryActivity").getClass());
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("选择类别", "投诉", "建议")));
    }
}
