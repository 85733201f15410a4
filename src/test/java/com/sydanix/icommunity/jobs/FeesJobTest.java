/*
 * Pays property fees end to end: feeList logs in the seed user and opens the fee list from the 我的
 * tab, and payScreenOf goes on through a fee's order to PayActivity. The tests tap confirm_btn
 * with the balance or WeChat selected. They then read the propertyFee and user records from
 * StandinBackend to see whether the fee's status moved from 2 to 3 and whether the balance
 * changed. Records are looked up again on each read, so a value saved before a step holds the
 * state from before it.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.homePage.manager.property.PropertyFeeDetailActivity;
import com.sydanix.icommunity.ui.homePage.scanpay.ScanPayResultActivity;
import com.sydanix.icommunity.ui.pay.PayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/** Paying property fees: 我的 → 缴物业费 → pick a fee → 缴费订单 → 支付 (seed fees pf2 120.00, pf3 99999.00). */
@RunWith(RobolectricTestRunner.class)
public class FeesJobTest {

    /** From the start to the list of fees. */
    private static AppRunner feeList() throws Exception {
        AppRunner.saveLogin("13800000000", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tapText:我的");
        runner.step("tapText:缴物业费");
        return runner;
    }

    /** From the start to the pay screen of the fee with this title. */
    private static AppRunner payScreenOf(String title) throws Exception {
        AppRunner runner = feeList();
        runner.step("tapText:" + title);
        runner.step("tap:tv_fee_pay_more");
        // Asserting on the activity returned by the confirm tap catches a route that stopped short
        // of the pay screen.
        assertEquals(PayActivity.class, runner.step("tap:tv_order_confirm").getClass());
        return runner;
    }

    private static JSONObject record(String table, String key, String id) throws Exception {
        return StandinBackend.shared().find(table, key, id);
    }

    @Test
    public void payingAFeeFromTheBalanceMarksItPaid() throws Exception {
        AppRunner runner = payScreenOf("2026年11月物业费");
        // Read before paying, so the assert below compares against this run's balance rather than
        // a fixed seed value.
        int before = record("user", "userId", "1").getInt("accountAmount");
        assertEquals(ScanPayResultActivity.class, runner.step("tap:confirm_btn").getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("支付成功"));
        assertEquals(3, record("propertyFee", "feeId", "pf2").getInt("status"));
        // accountAmount counts cents: pf2's 120.00 takes off 12000, so a balance of 20000 would
        // end at 8000.
        assertEquals(before - 12000, record("user", "userId", "1").getInt("accountAmount"));
    }

    @Test
    public void payingFromAFeesDetailClosesTheDetail() throws Exception {
        // a fee of its own, first in the list, and the balance for it, as the others' tests pay theirs
        StandinBackend.shared().table("propertyFee").add(0, new JSONObject(record("propertyFee", "feeId", "pf2").toString())
                .put("feeId", "pf9").put("title", "2026年12月物业费"));
        // Adding 12000, pf9's 120.00 in cents, to the found user record covers the payment below
        // whatever other tests spent. pf9 is a copy of pf2 inserted at index 0, so the first 缴费详情
        // opens it.
        JSONObject user = record("user", "userId", "1");
        user.put("accountAmount", user.getInt("accountAmount") + 12000);
        AppRunner runner = feeList();
        Activity detail = runner.step("tapText:缴费详情");
        assertEquals(PropertyFeeDetailActivity.class, detail.getClass());
        runner.step("tap:header_right_ll");
        assertEquals(PayActivity.class, runner.step("tap:tv_order_confirm").getClass());
        assertEquals(ScanPayResultActivity.class, runner.step("tap:confirm_btn").getClass());
        assertEquals(3, record("propertyFee", "feeId", "pf9").getInt("status"));
        // The detail screen opened before paying must be finishing once the pay result shows.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aBalanceShortOfTheFeeIsRefusedAndTheFeeStaysUnpaid() throws Exception {
        AppRunner runner = payScreenOf("2026年车位管理费");
        int before = record("user", "userId", "1").getInt("accountAmount");
        assertEquals(ScanPayResultActivity.class, runner.step("tap:confirm_btn").getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("支付失败"));
        // showedToast checks every toast shown, not only the latest, so a later toast cannot hide
        // 余额不足.
        assertTrue(ShadowToast.showedToast("余额不足"));
        // pf3 keeps status 2, unpaid, even though the result screen opens and reads 支付失败.
        assertEquals(2, record("propertyFee", "feeId", "pf3").getInt("status"));
        assertEquals(before, record("user", "userId", "1").getInt("accountAmount"));
    }

    @Test
    public void payingByWeChatEndsUnpaid() throws Exception {
        AppRunner runner = payScreenOf("2026年车位管理费");
        runner.step("tap:wechat_pay_rl");
        // With WeChat not installed the app stays on PayActivity instead of moving to a result.
        assertEquals(PayActivity.class, runner.step("tap:confirm_btn").getClass());
        assertTrue(ShadowToast.showedToast("未安装微信，请选择其他支付方式"));
        assertEquals(2, record("propertyFee", "feeId", "pf3").getInt("status"));
    }

    @Test
    public void aFeeTickedBeforeATabSwitchIsNotPaidWithTheNextOne() throws Exception {
        AppRunner runner = feeList();
        runner.step("tapText:2026年11月物业费");
        runner.step("tap:rb_payed");
        runner.step("tap:rb_unpay");
        runner.step("tapText:2026年车位管理费");
        runner.step("tap:tv_fee_pay_more");
        // The pay screen must total pf3 alone: 99999.00 plus pf2's 120.00 would read ¥100119.00,
        // which would mean the tick from before the tab switch was kept.
        assertTrue(runner.texts().toString(), runner.texts().contains("¥99999.00"));
        assertFalse(runner.texts().toString(), runner.texts().contains("¥100119.00"));
    }
}
