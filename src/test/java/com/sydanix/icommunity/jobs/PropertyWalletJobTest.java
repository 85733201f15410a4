/*
 * Drives a property user's wallet screens and checks the user rows in StandinBackend after each
 * exchange or transfer. propertyUser() starts the app signed in and asserts the property shell,
 * and transferDialog() goes on to the points page's transfer dialog. The tests read balances
 * before acting so that expected values are differences, not seed numbers. Fee balances are kept
 * in cents, and yuan() turns them into the two-decimal text the screens show.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.PropertyTabActivity;
import com.sydanix.icommunity.ui.mine.wallet.PropertyAmountActivity;
import com.sydanix.icommunity.ui.mine.wallet.PropertyPointActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/**
 * A property user's (category 2, the seed user u8) property points and fee balance: the balance from the home tab's
 * 物业缴费, points exchanged for fee balance, points given to a phone; and 物业缴费 in the manager's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertyWalletJobTest {

    private static AppRunner propertyUser() throws Exception {
        AppRunner.saveLogin("13800000500", "123456");
        AppRunner runner = new AppRunner();
        // launch() returns the first activity; asserting PropertyTabActivity makes each test fail
        // at once if the saved login does not reach the property shell.
        assertEquals(PropertyTabActivity.class, runner.launch().getClass());
        return runner;
    }

    /** The property user's transfer dialog, from the start. */
    private static AppRunner transferDialog() throws Exception {
        AppRunner runner = propertyUser();
        runner.step("tapText:我的");
        runner.step("tap:ll_mine_save");
        runner.step("tap:tv_transfer");
        return runner;
    }

    private static String yuan(int cents) {
        // Divides by 100.0 in floating point and keeps two decimals: 12345 cents gives "123.45"
        // and 200 gives "2.00".
        return String.format("%.2f", cents / 100.0);
    }

    @Test
    public void pointsAreExchangedForFeeBalance() throws Exception {
        JSONObject user = StandinBackend.shared().find("user", "userId", "u8");
        int point = user.getInt("propertyPoint");
        int amount = user.getInt("propertyAmount");
        AppRunner runner = propertyUser();
        assertEquals(PropertyAmountActivity.class, runner.step("tapText:物业缴费").getClass());
        WalletJobTest.shows(runner, "¥" + yuan(amount));
        WalletJobTest.shows(runner, "物业费充值");
        runner.step("back");
        runner.step("tapText:我的");
        assertEquals(PropertyPointActivity.class, runner.step("tap:ll_mine_save").getClass());
        WalletJobTest.shows(runner, String.valueOf(point));
        WalletJobTest.shows(runner, "缴物业费奖励");
        runner.step("tap:tv_go_exchange");
        // The exchange dialog's words state the rate of 100 points per yuan, which the numbers
        // below follow.
        assertTrue(runner.popupTexts().toString(), runner.popupTexts().contains("100积分置换一元抵扣金"));
        // 250 points are asked for but only whole hundreds convert: 200 points leave, 200 cents (2
        // yuan) arrive, and the other 50 points stay with the user.
        runner.step("type:exchange_point_et=250");
        assertEquals(PropertyAmountActivity.class, runner.step("tap:confirm_tv").getClass());
        assertTrue(ShadowToast.showedToast("置换成功"));
        // user is read again without a new find, so these asserts rely on find returning the live
        // row that the backend updates.
        assertEquals(point - 200, user.getInt("propertyPoint"));
        assertEquals(amount + 200, user.getInt("propertyAmount"));
        WalletJobTest.shows(runner, "¥" + yuan(amount + 200));
        WalletJobTest.shows(runner, "积分置换物业费");
    }

    @Test
    public void pointsGoToARegisteredPhoneOnly() throws Exception {
        JSONObject user = StandinBackend.shared().find("user", "userId", "u8");
        JSONObject friend = StandinBackend.shared().find("user", "userPhone", "13800000000");
        int point = user.getInt("propertyPoint");
        // optInt gives 0 when the friend's row has no propertyPoint, so the expected total is
        // still correct then.
        int friendPoint = friend.optInt("propertyPoint");
        AppRunner runner = transferDialog();
        // A phone with no user row must be refused and keep PropertyPointActivity on top; the same
        // dialog is then reused with a known phone, keeping the typed 100.
        runner.step("type:transfer_phone_et=13800000509");
        runner.step("type:transfer_amount_et=100");
        assertEquals(PropertyPointActivity.class, runner.step("tap:confirm_tv").getClass());
        assertTrue(ShadowToast.showedToast("该手机号未注册"));
        runner.step("type:transfer_phone_et=13800000000");
        assertEquals(PropertyTabActivity.class, runner.step("tap:confirm_tv").getClass());
        assertTrue(ShadowToast.showedToast("转让成功"));
        assertEquals(point - 100, user.getInt("propertyPoint"));
        assertEquals(friendPoint + 100, friend.getInt("propertyPoint"));
    }

    @Test
    public void theManagersMenuOpensTheFeeBalance() throws Exception {
        AppRunner.saveLogin("13800000000", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tapText:物业管理");
        assertEquals(PropertyAmountActivity.class, runner.step("tapText:物业缴费").getClass());
        // The manager's balance is read from user "1"; optInt gives 0 if that row has no
        // propertyAmount, and "¥0.00" is then expected.
        WalletJobTest.shows(runner, "¥" + yuan(StandinBackend.shared().find("user", "userId", "1").optInt("propertyAmount")));
    }

    @Test
    public void aPartOfAPointIsNotGiven() throws Exception {
        JSONObject user = StandinBackend.shared().find("user", "userId", "u8");
        int point = user.getInt("propertyPoint");
        AppRunner runner = transferDialog();
        runner.step("type:transfer_phone_et=13800000000");
        // 1.5 is refused with 金额有误！ and the points stay as they were, so only whole points can be
        // given.
        runner.step("type:transfer_amount_et=1.5");
        assertEquals(PropertyPointActivity.class, runner.step("tap:confirm_tv").getClass());
        assertTrue(ShadowToast.showedToast("金额有误！"));
        assertEquals(point, user.getInt("propertyPoint"));
    }
}
