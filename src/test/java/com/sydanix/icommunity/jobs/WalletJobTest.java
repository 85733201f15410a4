package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.mine.wallet.CashCouponActivity;
import com.sydanix.icommunity.ui.mine.wallet.WelfareActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.StandinBackend;

/** The wallet from the 我的 tab: the account's balance, its records and the cash coupons, as the stand-in keeps them. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {

    /** Logs in as a user of the test's own (the seed user's copy with its own balances) and opens the 我的 tab. */
    static AppRunner mineTab(String userId, String phone, int amount, int point, int cashCoupon) throws Exception {
        AccountJobTest.account(userId, phone).put("accountAmount", amount).put("accountPoint", point).put("cashCoupon", cashCoupon);
        AppRunner.saveLogin(phone, "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tapText:我的");
        return runner;
    }

    /** Asserts that the screen comes to show the text (following the app while the stand-in's replies come). */
    static void shows(AppRunner runner, String text) throws Exception {
        for (int i = 0; i < 10 && !runner.texts().contains(text); i++) {
            runner.follow();
        }
        assertTrue(text + " not in " + runner.texts(), runner.texts().contains(text));
    }

    @Test
    public void theBalanceIsTheAccountsAmountWithItsRecords() throws Exception {
        StandinBackend.shared().table("tradeRecord").add(new JSONObject().put("tradeRecordId", "jm1t").put("userId", "jm1")
                .put("name", "邻家便利店订单").put("amount", 2500).put("status", 1).put("statusText", "已支付")
                .put("createTime", "2024-05-21 10:00:00"));
        AppRunner runner = mineTab("jm1", "13800000911", 12345, 0, 0);
        shows(runner, "123.45");
        assertEquals(WelfareActivity.class, runner.step("tap:ll_mine_welfare").getClass());
        shows(runner, "¥123.45");
        shows(runner, "邻家便利店订单");
        shows(runner, "¥25.00");
        assertEquals(12345, StandinBackend.shared().find("user", "userId", "jm1").getInt("accountAmount"));
    }

    @Test
    public void cashCouponsShowTheirBalanceAndRecords() throws Exception {
        StandinBackend.shared().table("cashCouponRecord").add(new JSONObject().put("cashCouponRecordId", "jm2c")
                .put("userId", "jm2").put("name", "缴物业费返现金券").put("amount", 150).put("createTime", "2024-05-20 09:00:00"));
        AppRunner runner = mineTab("jm2", "13800000912", 0, 0, 150);
        shows(runner, "1.50");
        assertEquals(CashCouponActivity.class, runner.step("tap:ll_my_integral").getClass());
        shows(runner, "1.50");
        shows(runner, "缴物业费返现金券");
        shows(runner, "+¥1.50");
    }
}
