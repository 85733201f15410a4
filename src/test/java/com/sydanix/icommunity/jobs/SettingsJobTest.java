/*
 * Drives the settings, password and profile screens through AppRunner steps and checks each effect
 * both on screen and in StandinBackend rows read through user(). The first test works as the seed
 * phone saved by AppRunner.saveLogin. The second copies row r2 into a new r4 and logs in by code.
 * The third logs in as an account made by AccountJobTest.account. Each user lookup reads the row
 * afresh, so an assertion sees what the app wrote in the step before it.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.jpush.android.api.JPushInterface;

import com.sydanix.icommunity.AppPreference;
import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.MainTabActivity;
import com.sydanix.icommunity.ui.login.LoginActivity;
import com.sydanix.icommunity.ui.mine.AboutActivity;
import com.sydanix.icommunity.ui.mine.SettingActivity;
import com.sydanix.icommunity.ui.mine.password.SetPasswordActivity;
import com.sydanix.icommunity.ui.mine.password.UpdatePasswordActivity;
import com.sydanix.icommunity.ui.mine.userInfo.EditPhoneActivity;
import com.sydanix.icommunity.ui.mine.userInfo.UserInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/** The account's settings, passwords and profile, from the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * Looks up the user row by userId; each call is a fresh lookup, so a field read after a step
     * shows what that step wrote.
     */
    private static JSONObject user(String userId) throws Exception {
        return StandinBackend.shared().find("user", "userId", userId);
    }

    @Test
    public void settingsShowTheAboutPageClearTheCacheSwitchPushCheckTheVersionAndLogOut() throws Exception {
        // The saved login lets launch land past the login screen, so the 我的 tab can be tapped at
        // once.
        AppRunner.saveLogin("13800000000", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tapText:我的");
        assertEquals(SettingActivity.class, runner.step("tap:iv_turn_setting").getClass());

        assertEquals(AboutActivity.class, runner.step("tap:tv_abount").getClass());
        // Both the app name and the version text must appear; on failure the message prints every
        // text on screen.
        assertTrue(runner.texts().toString(), runner.texts().contains("i社区") && runner.texts().contains("版本 1.0"));
        runner.step("back");

        // Push is toggled twice: the first tap must stop JPush and the second must resume it, so a
        // switch that only ever sets one state fails one of the two checks.
        runner.step("tap:send_msg_sv");
        assertTrue(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
        runner.step("tap:send_msg_sv");
        assertFalse(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));

        // Tapping the cache row clears it, and the size it shows must then read 0B.
        runner.step("tap:cache_tv");
        assertTrue(runner.texts().toString(), runner.texts().contains("0B"));
        runner.step("tap:ll_check_version");
        // The version check reports through a toast, read back from Robolectric's shadow.
        assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());

        runner.step("tap:exit_tv");
        // Logging out asks for confirmation; only after 确定 does the app reach LoginActivity.
        assertEquals(LoginActivity.class, runner.step("tapText:确定").getClass());
        // The default passed is true, so this passes only when the flag is stored and false, not
        // when it is missing.
        assertFalse(AppPreference.getBoolean("user_has_logined", true));
    }

    @Test
    public void anAccountWithNoPasswordSetsItsFirstThenChangesItGivingTheOldOneAndTheCode() throws Exception {
        // The new account r4 copies every field of r2 and then takes its own userId, phone and
        // nickname, so it inherits r2's password state; the test relies on that to land on
        // SetPasswordActivity after a code login.
        StandinBackend.shared().table("user").add(new JSONObject(user("r2").toString())
                .put("userId", "r4").put("userPhone", "13800000204").put("nickname", "13800000204"));
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tap:exit");
        // The test exits to login and switches to the code login, the way in for an account
        // without a password.
        runner.step("tap:login_type_tv");
        runner.step("type:user_phone_et=13800000204");
        runner.step("tap:send_validate_code_tv");
        runner.step("typeCode:validate_code_et=13800000204");
        assertEquals(SetPasswordActivity.class, runner.step("tap:login_btn").getClass());
        runner.step("type:input_password_et=set204");
        runner.step("type:confirm_password_et=set204");
        assertEquals(MainTabActivity.class, runner.step("tap:tv_confirm_set").getClass());
        // Setting the first password writes it to the row and sets hasSetPassword to 1.
        assertEquals("set204", user("r4").getString("password"));
        assertEquals(1, user("r4").getInt("hasSetPassword"));

        runner.step("tapText:我的");
        runner.step("tap:iv_turn_setting");
        assertEquals(UpdatePasswordActivity.class, runner.step("tap:update_password_ll").getClass());
        runner.step("type:input_old_password_et=wrong204");
        runner.step("type:input_new_password_et=new204");
        runner.step("type:confirm_new_password_et=new204");
        // The checks run in order: with no code typed, the code is asked for first, even though
        // the old password is wrong too.
        assertEquals(UpdatePasswordActivity.class, runner.step("tap:next_step_btn").getClass());
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        runner.step("tap:tv_send_code");
        runner.step("typeCode:et_enter_code=13800000204");
        // With a code in, the wrong old password is refused and the screen stays.
        assertEquals(UpdatePasswordActivity.class, runner.step("tap:next_step_btn").getClass());
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        runner.step("type:input_old_password_et=set204");
        // Only the right old password together with the code saves the new one and returns to
        // settings.
        assertEquals(SettingActivity.class, runner.step("tap:next_step_btn").getClass());
        assertEquals("new204", user("r4").getString("password"));
    }

    @Test
    public void theProfilesPhoneChangesWithTheCodeSentToTheNewPhoneOnly() throws Exception {
        // The account r5 and its phone come from AccountJobTest.account, so its starting phone is
        // 13800000206.
        AccountJobTest.account("r5", "13800000206");
        AppRunner.saveLogin("13800000206", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tapText:我的");
        assertEquals(UserInfoActivity.class, runner.step("tap:civ_user").getClass());
        assertEquals(EditPhoneActivity.class, runner.step("tap:phone_ll").getClass());
        runner.step("type:phone_et=13800000207");
        runner.step("tapText:验证");
        // A wrong code for the new phone must be refused by toast and must leave the stored phone
        // unchanged.
        runner.step("type:validate_code_et=" + AccountJobTest.wrongCode("13800000207"));
        runner.step("tap:confirm_tv");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000206", user("r5").getString("userPhone"));

        // A fresh code is sent to the new phone before the right one is typed.
        runner.step("tapText:验证");
        runner.step("typeCode:validate_code_et=13800000207");
        // The change returns to the profile, which must show the new number at once, and the row
        // must hold it.
        assertEquals(UserInfoActivity.class, runner.step("tap:confirm_tv").getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("13800000207"));
        assertEquals("13800000207", user("r5").getString("userPhone"));

        // left, the profile lets go of its receiver
        runner.step("back");
        // startsWith also matches inner and anonymous classes such as UserInfoActivity$1, so any
        // receiver the profile created counts, and each must be unregistered once the profile is
        // left.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(registered.broadcastReceiver.toString(), registered.broadcastReceiver.getClass().getName().startsWith(UserInfoActivity.class.getName()));
        }
    }
}
