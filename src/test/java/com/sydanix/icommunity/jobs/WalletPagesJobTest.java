/*
 * Walks the seed user through the wallet's sub-screens and the cash coupon level screen, checking
 * that each tap opens the expected activity and shows its heading. It also checks that the scan
 * screen toasts the text supplied through the zbar.scan.result system property. Each test logs in
 * afresh through seedUser. The screen-to-screen steps depend on each back press returning to the
 * screen that holds the next view tapped.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.homePage.scanpay.ScanActivity;
import com.sydanix.icommunity.ui.mine.wallet.BankCardActivity;
import com.sydanix.icommunity.ui.mine.wallet.CashRuleActivity;
import com.sydanix.icommunity.ui.mine.wallet.WalletCashActivity;
import com.sydanix.icommunity.ui.mine.wallet.WalletReChargeActivity;
import com.sydanix.icommunity.ui.mine.wallet.WelfareActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The wallet's pages (withdraw, top-up, bank card, as the app shows them) and the cash coupon levels, as
 * the seed user; the zbar scan screen, which nothing in the app starts (open:).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletPagesJobTest {

    /**
     * Saves the seed account's login before launching, so the app starts already signed in.
     */
    private static AppRunner seedUser() throws Exception {
        AppRunner.saveLogin("13800000000", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        return runner;
    }

    @Test
    public void theWalletsPagesAndTheCashCouponLevels() throws Exception {
        AppRunner runner = seedUser();
        runner.step("tapText:我的");
        assertEquals(WelfareActivity.class, runner.step("tap:ll_mine_welfare").getClass());
        assertEquals(WalletCashActivity.class, runner.step("tap:rl_wallet_cash").getClass());
        assertTrue(runner.texts().contains("提现"));
        runner.step("back");
        assertEquals(WalletReChargeActivity.class, runner.step("tap:rl_wallet_recharge").getClass());
        assertTrue(runner.texts().contains("充值"));
        runner.step("back");
        assertEquals(BankCardActivity.class, runner.step("tap:rl_wallet_card").getClass());
        assertTrue(runner.texts().contains("银行卡"));
        // The first back leaves the bank card screen for WelfareActivity, and the second leaves
        // that for the 我的 tab, where rl_mine_discount sits.
        runner.step("back");
        runner.step("back");
        assertEquals(CashRuleActivity.class, runner.step("tap:rl_mine_discount").getClass());
        // Waits for the first level to appear, since the levels come from the backend's reply; the
        // remaining levels are then checked at once, with the screen's texts as the failure
        // message.
        WalletJobTest.shows(runner, "0-1000");
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("9.8折", "3000-10000", "9折")));
    }

    @Test
    public void theScanScreenShowsWhatTheCameraReads() throws Exception {
        AppRunner runner = seedUser();
        // Set before the screen opens, since the test expects the toast as soon as the screen has
        // started.
        System.setProperty("zbar.scan.result", "榕城花园东门 QR0A1B2C3D4E5F607182");
        try {
            assertEquals(ScanActivity.class, runner.step("open:.ui.homePage.scanpay.ScanActivity").getClass());
            assertTrue(ShadowToast.showedToast("榕城花园东门 QR0A1B2C3D4E5F607182"));
        } finally {
            System.clearProperty("zbar.scan.result");
        }
    }
}
