/*
 * Browses the life services from the home tab and the paid services screen. start logs in the seed
 * user and launches the app. One test checks that the list is filtered by category, each of the
 * two services showing only under its own, and then opens a detail. The other opens
 * CompensationServiceActivity directly with an "open:" step and checks its list.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.homePage.service.CompensationServiceActivity;
import com.sydanix.icommunity.ui.homePage.service.LifeServiceDetailActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The life services from the home tab (by category, a service's detail) and the paid services, as the host opens them. */
@RunWith(RobolectricTestRunner.class)
public class LifeJobTest {

    private static AppRunner start() throws Exception {
        AppRunner.saveLogin("13800000000", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        return runner;
    }

    @Test
    public void theServicesOfEachCategoryAndADetail() throws Exception {
        AppRunner runner = start();
        runner.step("tapText:生活服务");
        assertTrue(runner.texts().toString(), runner.texts().contains("好帮手家政保洁"));
        // Before 便民 is tapped only the first category's services show, so the 便民 service must be
        // absent.
        assertFalse(runner.texts().toString(), runner.texts().contains("便民修鞋配钥匙"));
        runner.step("tapText:便民");
        assertTrue(runner.texts().toString(), runner.texts().contains("便民修鞋配钥匙"));
        assertFalse(runner.texts().toString(), runner.texts().contains("好帮手家政保洁"));
        assertEquals(LifeServiceDetailActivity.class, runner.step("tapText:便民修鞋配钥匙").getClass());
        // The detail must show the service's location text.
        assertTrue(runner.texts().toString(), runner.texts().contains("榕城花园东门旁"));
    }

    @Test
    public void thePaidServices() throws Exception {
        AppRunner runner = start();
        assertEquals(CompensationServiceActivity.class, runner.step("open:.ui.homePage.service.CompensationServiceActivity").getClass());
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("管道疏通", "开锁换锁")));
    }
}
