/*
 * Drives the app through AppRunner from launch in three ways: a fresh install led through the
 * guide, a typed password login, and a launch with a saved login. Each test builds its own
 * AppRunner. Each step string names an action and a view id, and runner.step returns the screen it
 * reaches.
 */
package com.sydanix.icommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.setting.NewFeatureActivity;
import com.sydanix.icommunity.ui.MainTabActivity;
import com.sydanix.icommunity.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, as the README runs it: from the launcher against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallLeadsThroughTheGuideToTheLoginScreen() throws Exception {
        AppRunner runner = new AppRunner();
        // With no saved login the first screen is the guide, and its exit control leads on to the
        // login screen.
        assertEquals(NewFeatureActivity.class, runner.launch().getClass());
        assertEquals(LoginActivity.class, runner.step("tap:exit").getClass());
    }

    @Test
    public void loginWithTheStandInsAccountReachesTheMainTabs() throws Exception {
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tap:exit");
        runner.step("type:user_phone_et=13800000000");
        runner.step("type:password_et=123456");
        // Tapping login_btn with the typed phone and password 123456 must land on the main tabs.
        // The phone is then kept under current_phone in AppPreference, which is read back with an
        // empty default so that a missing value fails the check.
        assertEquals(MainTabActivity.class, runner.step("tap:login_btn").getClass());
        assertEquals("13800000000", AppPreference.getString("current_phone", ""));
    }

    @Test
    public void savedLoginReachesTheHomeTabWithItsContentFromTheStandIn() throws Exception {
        // saveLogin runs before the runner is created, so launch starts as a returning user and
        // goes straight to MainTabActivity.
        AppRunner.saveLogin("13800000000", "123456");
        AppRunner runner = new AppRunner();
        assertEquals(MainTabActivity.class, runner.launch().getClass());
        // the community, the bulletin ticker and a recommended store, as the stand-in's records hold them
        assertTrue(runner.texts().toString(), runner.texts().contains("榕城花园"));
        assertTrue(runner.texts().toString(), runner.texts().contains("小区停水通知"));
        assertTrue(runner.texts().toString(), runner.texts().contains("邻家便利店"));
    }
}
