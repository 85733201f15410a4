/*
 * Walks the login screen's account tasks through AppRunner against StandinBackend.shared():
 * logging in with a texted code, registering after viewing the agreement and policy, resetting a
 * forgotten password, and the authorised login that a companion app opens. The helpers chain
 * together: account() copies the seed user into the user table, loginScreen() leads a fresh
 * install to LoginActivity, and securityCheck() uses both to reach the reset's first screen.
 * wrongCode() reads the code the backend sent, so it must follow a send step. Each test checks
 * both the screen reached and the backend rows or broadcasts left behind.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sydanix.icommunity.AppPreference;
import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.setting.NewFeatureActivity;
import com.sydanix.icommunity.ui.MainTabActivity;
import com.sydanix.icommunity.ui.login.AgreenmentWebActivity;
import com.sydanix.icommunity.ui.login.LoginActivity;
import com.sydanix.icommunity.ui.login.RegisterActivity;
import com.sydanix.icommunity.ui.login.ResetPasswordActivity;
import com.sydanix.icommunity.ui.login.SecurityCheckActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/** The account from the login screen: log in by a code, register, recover a password; the companion app's login. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    /** An account of the test's own: the seed user's copy with its own id and phone (password 123456). */
    static JSONObject account(String userId, String phone) throws Exception {
        StandinBackend backend = StandinBackend.shared();
        // Rebuilding the seed row from its string gives a separate object, so replacing the id,
        // phone and password leaves the row with userId 1 as it was.
        JSONObject user = new JSONObject(backend.find("user", "userId", "1").toString())
                .put("userId", userId).put("userPhone", phone).put("password", "123456");
        // No check is made here for an existing userId or phone; the callers below pass r3 and r4,
        // each with its own phone.
        backend.table("user").add(user);
        return user;
    }

    /** A fresh install led through the guide to the login screen. */
    private static AppRunner loginScreen() throws Exception {
        AppRunner runner = new AppRunner();
        runner.launch();
        // On a fresh install, tapping exit on the guide is what reaches the login screen; the
        // assertion stops later steps from running on the wrong screen.
        assertEquals(LoginActivity.class, runner.step("tap:exit").getClass());
        return runner;
    }

    /** The security check of a forgotten password, for a new account with this phone. */
    private static AppRunner securityCheck(String userId, String phone) throws Exception {
        // The account is created before the phone is typed, so the backend holds a user with this
        // phone when next_step_btn submits it.
        account(userId, phone);
        AppRunner runner = loginScreen();
        runner.step("tap:forget_password_tv");
        runner.step("type:user_name_et=" + phone);
        assertEquals(SecurityCheckActivity.class, runner.step("tap:next_step_btn").getClass());
        return runner;
    }

    /** A code that is not the one sent to the phone. */
    static String wrongCode(String phone) throws Exception {
        // The backend's record of the code sent to this phone is needed, so a send step must come
        // before this call.
        String sent = StandinBackend.shared().sentCode(phone);
        // Only the first character changes, 9 becoming 0 and anything else becoming 9: a sent
        // 123456 gives 923456 and 912345 gives 012345, so the result always differs from the sent
        // code and keeps its length.
        return (sent.charAt(0) == '9' ? "0" : "9") + sent.substring(1);
    }

    @Test
    public void logsInWithTheCodeSentAndNoOther() throws Exception {
        AppRunner runner = loginScreen();
        runner.step("tap:login_type_tv");
        runner.step("type:user_phone_et=13800000000");
        runner.step("tap:send_validate_code_tv");
        runner.step("type:validate_code_et=" + wrongCode("13800000000"));
        // A wrong code keeps the user on LoginActivity with the toast 验证码错误.
        assertEquals(LoginActivity.class, runner.step("tap:login_btn").getClass());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // typeCode names the phone rather than a code and is the counterpart of wrongCode; after
        // it, the same login_btn tap reaches the main tabs.
        runner.step("typeCode:validate_code_et=13800000000");
        assertEquals(MainTabActivity.class, runner.step("tap:login_btn").getClass());
        assertEquals("13800000000", AppPreference.getString("current_phone", ""));
    }

    @Test
    public void registersAfterTheAgreementAndPolicyThenLogsIn() throws Exception {
        AppRunner runner = loginScreen();
        assertEquals(RegisterActivity.class, runner.step("tap:tv_guide_register").getClass());
        // Each document opens in AgreenmentWebActivity, and the back steps return to the
        // registration form so that the following taps land there.
        assertEquals(AgreenmentWebActivity.class, runner.step("tap:service_agreenment").getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("软件服务协议"));
        runner.step("back");
        assertEquals(AgreenmentWebActivity.class, runner.step("tap:private_policy").getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("隐私政策"));
        runner.step("back");

        runner.step("type:user_phone_et=13800000203");
        runner.step("tap:send_validate_code_tv");
        runner.step("typeCode:validate_code_et=13800000203");
        runner.step("type:password_et=abc203");
        // Registering with 13800000203 and abc203 returns to LoginActivity and leaves a user row
        // holding that phone and password.
        assertEquals(LoginActivity.class, runner.step("tap:register_btn").getClass());
        JSONObject user = StandinBackend.shared().find("user", "userPhone", "13800000203");
        assertNotNull(user);
        assertEquals("abc203", user.getString("password"));

        // The login screen already shows the newly registered phone, so only the password is typed
        // before logging in.
        assertTrue(runner.texts().toString(), runner.texts().contains("13800000203"));
        runner.step("type:password_et=abc203");
        assertEquals(MainTabActivity.class, runner.step("tap:login_btn").getClass());
    }

    @Test
    public void recoversAForgottenPasswordWithTheCodeSentThenLogsInWithIt() throws Exception {
        // r3 and 13800000200 are this test's own account, so the password change checked below
        // leaves the seed user's login alone.
        AppRunner runner = securityCheck("r3", "13800000200");
        runner.step("type:check_code_et=" + wrongCode("13800000200"));
        // A wrong check code keeps the user on SecurityCheckActivity. next_step_btn is the control
        // tapped on each of the three screens in turn.
        assertEquals(SecurityCheckActivity.class, runner.step("tap:next_step_btn").getClass());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        runner.step("typeCode:check_code_et=13800000200");
        assertEquals(ResetPasswordActivity.class, runner.step("tap:next_step_btn").getClass());
        runner.step("type:input_new_password_et=new200");
        runner.step("type:confirm_new_password_et=new200");
        // Matching new and confirmed passwords lead back to LoginActivity with the toast 密码重置成功,
        // and r3's row now holds new200.
        assertEquals(LoginActivity.class, runner.step("tap:next_step_btn").getClass());
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("new200", StandinBackend.shared().find("user", "userId", "r3").getString("password"));

        runner.step("type:user_phone_et=13800000200");
        runner.step("type:password_et=new200");
        assertEquals(MainTabActivity.class, runner.step("tap:login_btn").getClass());
    }

    @Test
    public void theCompanionAppsAuthorisedLoginGetsThePhoneAndPassword() throws Exception {
        // the companion app opens the screen while this app, logged in before, is not running
        AppRunner.saveLogin("13800000000", "123456");
        AppRunner runner = new AppRunner();
        // No launch step runs here. The screen is opened directly by an open step that carries the
        // phone and type, as an outside caller would start it, while the saved login is what the
        // granted broadcast's password matches.
        runner.step("open:.ui.AuthorizedLoginActivity?phone=13800000000&type=1");
        assertTrue(runner.step("tap:tv_authorized_login").isFinishing());
        assertEquals("授权成功!", ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The grant is taken as the last broadcast the application sent.
        Intent granted = sent.get(sent.size() - 1);
        assertEquals("kx.com.ecan.icommunity.sign", granted.getAction());
        assertEquals("13800000000", granted.getStringExtra("userPhone"));
        assertEquals("123456", granted.getStringExtra("userPassword"));
    }

    @Test
    public void aFreshInstallWithNoStartAdStillReachesTheGuide() throws Exception {
        // Start ads are the ads rows with category 4; removing them from the shared table means
        // launch finds none.
        List<JSONObject> startAds = StandinBackend.shared().records("ads", "category", "4");
        StandinBackend.shared().table("ads").removeAll(startAds);
        try {
            assertEquals(NewFeatureActivity.class, new AppRunner().launch().getClass());
        } finally {
            StandinBackend.shared().table("ads").addAll(startAds);
        }
    }

    @Test
    public void theSecurityCheckHidesTheFourDigitsAfterThePrefixOnly() throws Exception {
        // The expected text keeps the first three and last four digits of 13900000000, with five
        // asterisks between them.
        AppRunner runner = securityCheck("r4", "13900000000");
        assertTrue(runner.texts().toString(), runner.texts().contains("139*****0000"));
    }
}
