/*
 * Checks the 我的 tab's picture banner and the pay-management screens through AppRunner, with the
 * shared StandinBackend as the record to compare against. payManager signs a user in, opens the 我的
 * tab, checks that the banner's page count equals the backend's category-3 ads, and opens pay
 * management showing 未绑定; both tests start there. The bind test runs through a refused pay code
 * and a refused validate code before a bind that succeeds, then unbinds. The trade test inserts a
 * record for the seed user and checks the list and its detail amounts.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.ui.mine.paymanager.BindCodeActivity;
import com.sydanix.icommunity.ui.mine.paymanager.BindStatusActivity;
import com.sydanix.icommunity.ui.mine.paymanager.PayManagerActivity;
import com.sydanix.icommunity.ui.mine.paymanager.TradeDetailActivity;
import com.sydanix.icommunity.ui.mine.paymanager.TradeRecordActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/**
 * The 我的 tab's pictures and its 缴费管理: bind a WeChat pay code (a wrong one or a wrong validate code refused), its
 * status, unbind; the trade records.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobTest {

    /**
     * Set by payManager; the trade test reads this field instead of the method's return value.
     */
    private AppRunner runner;

    /** The pay management of a user of the test's own (the seed user's copy), or of the seed user when userId is null. */
    private AppRunner payManager(String userId, String phone) throws Exception {
        // With a userId, WalletJobTest.mineTab prepares that user and opens the 我的 tab; with null
        // the seed user's login is saved, the app launched and the tab tapped by its label.
        if (userId != null) {
            runner = WalletJobTest.mineTab(userId, phone, 10000, 0, 0);
        } else {
            AppRunner.saveLogin("13800000000", "123456");
            runner = new AppRunner();
            runner.launch();
            runner.step("tapText:我的");
        }
        // the pictures strip holds the ads of category 3
        int ads = 0;
        // Scans the whole ads table; optInt makes an ad without a category count as 0, so it is
        // skipped.
        for (JSONObject ad : StandinBackend.shared().table("ads")) {
            ads += ad.optInt("category") == 3 ? 1 : 0;
        }
        ViewGroup banner = (ViewGroup) runner.top().findViewById(R.id.cb_mine);
        // The count must be positive, or the equality below would also pass on an empty banner.
        assertTrue(ads > 0);
        // The banner's first child is cast to ViewPager, and its adapter must hold exactly one
        // page per category-3 ad.
        assertEquals(ads, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        assertEquals(PayManagerActivity.class, runner.step("tap:rl_turn_pay").getClass());
        // The status reads 未绑定 before any bind, so the bound status in the bind test comes from
        // its own steps.
        WalletJobTest.shows(runner, "未绑定");
        return runner;
    }

    @Test
    public void aPayCodeIsBoundShownAndUnbound() throws Exception {
        AppRunner runner = payManager("u1u", "13800000501");
        // WeChat is chosen first, then its code entry opens the bind-code screen.
        runner.step("tap:rl_type_wechat");
        assertEquals(BindCodeActivity.class, runner.step("tap:rl_type_code").getClass());
        // With both the pay code and the validate code wrong, the refusal is 付款码有误！, so the pay
        // code is checked first; after the accepted code is typed, the same wrong validate code
        // gets 验证码错误 and the screen stays open.
        runner.step("type:et_code=994567890123456789");
        runner.step("type:et_bind_phone=13800000501");
        runner.step("tap:tv_send_code");
        // AccountJobTest.wrongCode supplies a validate code that does not match the one sent to
        // this phone.
        runner.step("type:tv_bind_val_code=" + AccountJobTest.wrongCode("13800000501"));
        runner.step("tap:tv_code_bind");
        assertTrue(ShadowToast.showedToast("付款码有误！"));
        runner.step("type:et_code=134567890123456789");
        assertEquals(BindCodeActivity.class, runner.step("tap:tv_code_bind").getClass());
        assertTrue(ShadowToast.showedToast("验证码错误"));
        // typeCode enters the validate code really sent to the phone, so the bind succeeds and
        // returns to pay management.
        runner.step("typeCode:tv_bind_val_code=13800000501");
        assertEquals(PayManagerActivity.class, runner.step("tap:tv_code_bind").getClass());
        WalletJobTest.shows(runner, "已绑定");
        // The record is read once and kept; the unbind assert below reads this same object, so it
        // relies on the backend changing this record in place.
        JSONObject user = StandinBackend.shared().find("user", "userId", "u1u");
        assertEquals("134567890123456789", user.getString("wxAuthCode"));

        assertEquals(BindStatusActivity.class, runner.step("tap:rl_type_wechat").getClass());
        // The expected bind time is taken from the record, because the backend sets it at bind
        // time.
        WalletJobTest.shows(runner, user.getString("wxBindTime"));
        assertEquals(PayManagerActivity.class, runner.step("tap:tv_bind_delete").getClass());
        assertTrue(ShadowToast.showedToast("解绑成功"));
        assertEquals(0, user.getInt("wxBindStatus"));
        assertEquals("未绑定", ((TextView) runner.top().findViewById(R.id.tv_wx_status)).getText().toString());
    }

    @Test
    public void theTradeRecordsAndARecordsDetail() throws Exception {
        // Added at index 0 so it is first in the table; amounts are in fen, so 2500 shows as
        // -25.00, 3000 as 30.00 and 500 as 5.00 on the detail.
        StandinBackend.shared().table("tradeRecord").add(0, new JSONObject().put("tradeRecordId", "u3t").put("userId", "1")
                .put("orderId", "u3o").put("name", "榕城五金店").put("amount", 2500).put("realAmount", 2500)
                .put("orderAmount", 3000).put("storePreferentialAmount", 500).put("couponPreferentialAmount", 0)
                .put("userCashBack", 0).put("status", 1).put("statusText", "已支付").put("payChannelText", "余额支付")
                .put("localTradeNum", "Tu3o").put("createTime", "2026-12-01 10:00:00"));
        // the seed user's records, read only
        payManager(null, null);
        // Uses the runner field set by payManager, since the returned runner was not kept here.
        assertEquals(TradeRecordActivity.class, runner.step("tap:tv_trade_record").getClass());
        WalletJobTest.shows(runner, "榕城五金店");
        assertEquals(TradeDetailActivity.class, runner.step("tapText:榕城五金店").getClass());
        WalletJobTest.shows(runner, "-25.00");
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("30.00", "5.00", "余额支付", "Tu3o")));
    }
}
