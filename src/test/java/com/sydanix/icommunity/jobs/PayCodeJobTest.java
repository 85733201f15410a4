package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.ui.homePage.scanpay.BarCodeActivity;
import com.sydanix.icommunity.ui.homePage.scanpay.ScanPayResultActivity;
import com.sydanix.icommunity.ui.mine.minefunc.CardCodeActivity;
import com.sydanix.icommunity.ui.mine.wallet.PropertyFeeCodeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.StandinBackend;

/**
 * The codes a user shows a merchant: my payment code (付款码), the fee code (缴费码), a card's redeem code. The merchant
 * collects on the code shown with the start's step collect:AMOUNT (the stand-in's Merchant.collect); the result comes
 * over the push socket.
 */
@RunWith(RobolectricTestRunner.class)
public class PayCodeJobTest {

    private AppRunner runner;

    /** Follows the app until the screen on top is of the class (the push comes in real time). */
    private Activity until(Class<?> screen) throws Exception {
        for (int i = 0; i < 10 && runner.top().getClass() != screen; i++) {
            runner.follow();
        }
        return runner.top();
    }

    @Test
    public void myPaymentCodeIsCollectedFromTheBalance() throws Exception {
        StandinBackend backend = StandinBackend.shared();
        AccountJobTest.account("u13u", "13800000502").put("accountAmount", 3000);
        AppRunner.saveLogin("13800000502", "123456");
        runner = new AppRunner();
        runner.launch();
        // on the code's default channel, WeChat, the third party answers unpaid and the order is closed
        runner.step("tap:tv_scanner");
        runner.step("tapText:付款码");
        runner.step("tap:tv_show_number");
        runner.step("collect:1800");
        assertEquals(ScanPayResultActivity.class, until(ScanPayResultActivity.class).getClass());
        WalletJobTest.shows(runner, "支付失败");
        runner.step("back");
        runner.step("tap:tv_scanner");
        assertEquals(BarCodeActivity.class, runner.step("tapText:付款码").getClass());
        runner.step("tap:tv_pay_type");
        runner.step("tap:rb_flj");
        runner.step("tap:tv_show_number");
        String code = ((TextView) runner.top().findViewById(R.id.tv_code_number)).getText().toString();
        assertEquals("0", backend.find("payCode", "code", code).getString("payChannel"));

        // beyond the balance the collection is refused; 取消支付 on the popup cancels its order
        runner.step("collect:3600");
        WalletJobTest.shows(runner, "余额不足");
        runner.step("tapText:取消支付");
        assertTrue(runner.popupTexts().toString(), runner.popupTexts().isEmpty());
        assertEquals(2, backend.find("scanOrder", "payCode", code).getInt("orderStatus"));

        runner.step("collect:1800");
        assertEquals(ScanPayResultActivity.class, until(ScanPayResultActivity.class).getClass());
        WalletJobTest.shows(runner, "支付成功");
        assertEquals(3000 - 1800, backend.find("user", "userId", "u13u").getInt("accountAmount"));
    }

    @Test
    public void theFeeCodeIsCollectedFromThePropertyFeeBalance() throws Exception {
        JSONObject user = StandinBackend.shared().find("user", "userId", "u8");
        int before = user.getInt("propertyAmount");
        AppRunner.saveLogin("13800000500", "123456");
        runner = new AppRunner();
        runner.launch();
        runner.step("tapText:物业缴费");
        assertEquals(PropertyFeeCodeActivity.class, runner.step("tap:tv_go_pay").getClass());
        runner.step("collect:500");
        assertEquals(ScanPayResultActivity.class, until(ScanPayResultActivity.class).getClass());
        WalletJobTest.shows(runner, "缴费成功  ¥5.00");
        assertEquals(before - 500, user.getInt("propertyAmount"));
    }

    @Test
    public void aCardsCodeIsRedeemed() throws Exception {
        // a card of the seed user's own for this test: the seed's 水费卡, ¥50.00 for 20 units
        JSONObject card = new JSONObject().put("userCardAccountId", "u12a").put("userId", "1").put("cardId", "u1")
                .put("name", "燃气卡").put("storeName", "榕城花园物业").put("residual", 5).put("unit", "方")
                .put("expiryDate", "2099-12-31");
        StandinBackend.shared().table("userCardAccount").add(0, card);
        AppRunner.saveLogin("13800000000", "123456");
        runner = new AppRunner();
        runner.launch();
        runner.step("tapText:我的");
        runner.step("tap:rl_turn_service");
        runner.step("tap:card_num_tv");
        runner.step("tapText:燃气卡");
        assertEquals(CardCodeActivity.class, runner.step("tap:tv_go_brush_code").getClass());
        runner.step("collect:2");
        assertEquals(ScanPayResultActivity.class, until(ScanPayResultActivity.class).getClass());
        WalletJobTest.shows(runner, "消费成功");
        WalletJobTest.shows(runner, "¥5.00");
        assertEquals(3, card.getInt("residual"));
        assertEquals(2, StandinBackend.shared().find("cardConsumeRecord", "userCardAccountId", "u12a").getInt("quantity"));
    }
}
