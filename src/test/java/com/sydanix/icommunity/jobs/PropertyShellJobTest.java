/*
 * Logs in through the login form as a user of category 2 and checks that the app opens
 * PropertyTabActivity instead of the household tabs, with both kinds of bulletin on its home tab
 * and 物业管理员 on its mine tab.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.PropertyTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The property users' shell: a login of user category 2 (the seed's 13800000201) reaches its tabs. */
@RunWith(RobolectricTestRunner.class)
public class PropertyShellJobTest {

    @Test
    public void aPropertyUsersLoginReachesItsHomeTabsBulletinsAndItsMineTab() throws Exception {
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tap:exit");
        runner.step("type:user_phone_et=13800000201");
        runner.step("type:password_et=123456");
        // No login is saved beforehand, so the credentials are typed, and the screen returned by
        // tapping login_btn shows which shell the login leads to.
        assertEquals(PropertyTabActivity.class, runner.step("tap:login_btn").getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("小区停水通知"));
        assertTrue(runner.texts().toString(), runner.texts().contains("端午节社区活动报名"));

        runner.step("tapText:我的");
        WalletJobTest.shows(runner, "物业管理员");
    }
}
