/*
 * Pays a 12.00 property fee and an 8.00 shop order from a 100.00 wallet balance through the
 * on-screen digit pad, then checks the backend rows: balance, fee or order status, pay password
 * and trade record. payScreen seeds a fee and a user, logs in and walks to PayActivity with the
 * wallet row picked. digits taps the pad keys, and the tests tap the confirm buttons between calls
 * to it. Amounts are in hundredths, so 10000 is 100.00 and 1200 is 12.00.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.pay.NewPayActivity;
import com.sydanix.icommunity.ui.pay.PayActivity;
import com.sydanix.icommunity.ui.pay.PaySuccessActivity;
import com.sydanix.icommunity.ui.pay.SetPayPasswordActivity;
import com.sydanix.icommunity.ui.pay.SetPayPasswordAgainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/**
 * Paying from the wallet row of the pay screens with the pay password (set on first use): a property fee on PayActivity,
 * a shop order on NewPayActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletPayJobTest {

    /**
     * A user of the test's own (the seed user's copy, balance 100.00, with this pay password or none) with an unpaid
     * fee of 12.00 (of a household of its own), on the pay screen of that fee with the wallet row picked.
     */
    private static AppRunner payScreen(String userId, String phone, String payPassword, String feeId, String title) throws Exception {
        StandinBackend backend = StandinBackend.shared();
        // The fee's householdId and the user's curHouseholdId are both the userId, so the fee
        // belongs to the user's current household; status 2 is left unchanged by a failed payment
        // and turns to 3 after a wallet payment.
        backend.table("propertyFee").add(new JSONObject().put("feeId", feeId).put("title", title)
                .put("year", 2026).put("month", 12).put("feeAmount", 1200).put("status", 2).put("householdId", userId)
                .put("communityId", "1").put("channel", 2).put("billingContent", "物业服务费"));
        JSONObject user = AccountJobTest.account(userId, phone).put("accountAmount", 10000).put("curHouseholdId", userId);
        // With a null password, payPassword and hasSetPayPwd are left unset, which sends the first
        // test through the set-password screens.
        if (payPassword != null) {
            user.put("payPassword", payPassword).put("hasSetPayPwd", true);
        }
        AppRunner.saveLogin(phone, "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tapText:我的");
        // The taps reach the fee list, pick the fee by its title and go on to the order
        // confirmation; step returns the screen on top afterwards, and the assertion below checks
        // that it is PayActivity.
        runner.step("tapText:缴物业费");
        runner.step("tapText:" + title);
        runner.step("tap:tv_fee_pay_more");
        assertEquals(PayActivity.class, runner.step("tap:tv_order_confirm").getClass());
        runner.step("tap:wallet_pay_rl");
        return runner;
    }

    /**
     * Taps one pad key per character: c - '0' maps '0'..'9' to indexes 0..9 of keys, so "135790"
     * taps one_tv, three_tv, five_tv, seven_tv, nigh_tv and zero_tv; any non-digit character gives
     * an index outside the array and throws ArrayIndexOutOfBoundsException.
     */
    private static void digits(AppRunner runner, String digits) throws Exception {
        String[] keys = {"zero_tv", "one_tv", "two_tv", "three_tv", "four_tv", "five_tv", "six_tv", "seven_tv", "eight_tv", "nigh_tv"};
        for (char c : digits.toCharArray()) {
            runner.step("tap:" + keys[c - '0']);
        }
    }

    @Test
    public void thePayPasswordIsSetOnFirstUseAndPaysFromTheBalance() throws Exception {
        AppRunner runner = payScreen("u4u", "13800000504", null, "u4f", "2026年12月车位管理费");
        runner.step("tap:confirm_btn");
        // With no pay password set, confirming shows a popup instead of the digit pad.
        assertTrue(runner.popupTexts().toString(), runner.popupTexts().contains("尚未设置支付密码"));
        assertEquals(SetPayPasswordActivity.class, runner.step("tap:confirm_tv").getClass());
        digits(runner, "135790");
        // The sixth digit alone moves on to the repeat screen, with no confirm tap.
        assertEquals(SetPayPasswordAgainActivity.class, runner.top().getClass());
        digits(runner, "135791");
        runner.step("tap:confirm_tv");
        assertTrue(ShadowToast.showedToast("两次输入的支付密码不一致"));
        // Backspace removes the mismatched last digit 1, and the 0 typed next makes the repeat
        // 135790, which matches the first entry.
        runner.step("tap:backspace_ll");
        digits(runner, "0");
        assertEquals(PayActivity.class, runner.step("tap:confirm_tv").getClass());
        assertEquals("135790", StandinBackend.shared().find("user", "userId", "u4u").getString("payPassword"));

        runner.step("tap:confirm_btn");
        digits(runner, "135790");
        assertEquals(PaySuccessActivity.class, runner.step("tap:confirm_rl").getClass());
        assertTrue(runner.texts().contains("支付成功"));
        // The balance drops by the fee: 10000 - 1200 = 8800, that is, from 100.00 to 88.00.
        assertEquals(10000 - 1200, StandinBackend.shared().find("user", "userId", "u4u").getInt("accountAmount"));
        assertEquals(3, StandinBackend.shared().find("propertyFee", "feeId", "u4f").getInt("status"));
        // The test adds no trade record for this user itself, so the row found here is the one the
        // payment created.
        JSONObject record = StandinBackend.shared().find("tradeRecord", "userId", "u4u");
        assertEquals(1200, record.getInt("amount"));
        assertEquals("物业缴费", record.getString("name"));
    }

    @Test
    public void aWrongPayPasswordPaysNothingAndAlipayIsNotOpen() throws Exception {
        AppRunner runner = payScreen("u5u", "13800000505", "246802", "u5f", "2026年12月装修保证金");
        runner.step("tap:confirm_btn");
        digits(runner, "246801");
        // A wrong last digit keeps PayActivity on top, and the checks below confirm that neither
        // the balance nor the fee status changed.
        assertEquals(PayActivity.class, runner.step("tap:confirm_rl").getClass());
        assertEquals(10000, StandinBackend.shared().find("user", "userId", "u5u").getInt("accountAmount"));
        assertEquals(2, StandinBackend.shared().find("propertyFee", "feeId", "u5f").getInt("status"));
        runner.step("back");
        // The Alipay row is picked instead; confirming only shows a toast and makes no payment.
        runner.step("tap:alipay_rl");
        runner.step("tap:confirm_btn");
        assertTrue(ShadowToast.showedToast("暂未开通~~"));

        // NewPayActivity (which only the store's web page starts: open:) pays an order with the right password
        StandinBackend.shared().table("order").add(new JSONObject().put("orderId", "u5o").put("userId", "u5u")
                .put("storeId", "1").put("storeName", "邻家便利店").put("orderAmount", 800).put("realAmount", 800)
                .put("orderStatus", 0).put("paid", false));
        // open: starts the activity by its name relative to the app package, with refEntityId
        // naming the order row just added.
        assertEquals(NewPayActivity.class, runner.step("open:.ui.pay.NewPayActivity?refEntityId=u5o").getClass());
        runner.step("tap:wallet_pay_rl");
        runner.step("tap:confirm_btn");
        digits(runner, "246802");
        assertEquals(PaySuccessActivity.class, runner.step("tap:confirm_rl").getClass());
        assertEquals(10000 - 800, StandinBackend.shared().find("user", "userId", "u5u").getInt("accountAmount"));
        // The order is paid from the untouched balance: 10000 - 800 = 9200, and orderStatus goes
        // from 0 to 23.
        assertEquals(23, StandinBackend.shared().find("order", "orderId", "u5o").getInt("orderStatus"));
    }
}
