/*
 * Exercises points: the rules screen with its sign-in and a task link, then the points mall with
 * its sign-in popup, a redeem, the points page and the redeem record. Each test starts from
 * WalletJobTest.mineTab with its own user id and phone, so each reads back the points of a user of
 * its own through points(). Results are checked on the screen, popups included, and in the user
 * and pointGoods records of StandinBackend.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.ui.homePage.manager.repair.RepairActivity;
import com.sydanix.icommunity.ui.homePage.more.intergray.IntegralMallActivity;
import com.sydanix.icommunity.ui.homePage.more.intergray.IntergralRuleActivity;
import com.sydanix.icommunity.ui.homePage.more.intergray.MyIntegralActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/**
 * The points: the rules (from the 我的 tab's 更多规则), signing in from them and a task; the points mall (MoreActivity's
 * IntegralMallActivity, as the host opens it): the sign-in calendar, hot goods, a redeem, its record and my points.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegralJobTest {

    /**
     * Reads accountPoint afresh from the user record on each call, so it reflects every step taken
     * before.
     */
    private static int points(String userId) throws Exception {
        return StandinBackend.shared().find("user", "userId", userId).getInt("accountPoint");
    }

    @Test
    public void theRulesAndSigningInFromThem() throws Exception {
        AppRunner runner = WalletJobTest.mineTab("tr1", "13800000403", 0, 10, 0);
        assertEquals(IntergralRuleActivity.class, runner.step("tapText:更多规则").getClass());
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("+5积分", "每天3次", "每缴1元得1积分")));
        runner.step("tap:rb_rule_sign");
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // After signing in, the checkbox must read 已完成, be checked and be disabled, so it cannot
        // be signed twice.
        CheckBox sign = (CheckBox) runner.top().findViewById(R.id.rb_rule_sign);
        assertEquals("已完成", sign.getText().toString());
        assertTrue(sign.isChecked() && !sign.isEnabled());
        // 15 is the user's points after the rule's +5, e.g. 10 before signing in.
        assertEquals(15, points("tr1"));
        // a task leads to where it is done
        assertEquals(RepairActivity.class, runner.step("tap:rb_rule_repaire").getClass());
    }

    @Test
    public void redeemsHotGoodsWithPointsInTheMall() throws Exception {
        AppRunner runner = WalletJobTest.mineTab("tm1", "13800000404", 0, 500, 0);
        // An "open:" step starts the activity named relative to the app package instead of
        // reaching it by taps.
        assertEquals(IntegralMallActivity.class, runner.step("open:.ui.homePage.more.intergray.IntegralMallActivity").getClass());
        runner.step("tap:rl_integral_sign");
        // The sign-in text shows in a popup, so popupTexts() is read rather than texts().
        assertTrue(runner.popupTexts().toString(), runner.popupTexts().contains("每天签到可得5积分，连续签到不间断"));
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("品牌抽纸一提", "不锈钢保温杯")));
        runner.step("tapText:品牌抽纸一提");
        assertTrue(runner.popupTexts().toString(), runner.popupTexts().contains("库存:10"));
        runner.step("tap:tv_detail_change");
        runner.step("tapText:确定");
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // Redeeming the 200-point item leaves 300 of 500, and the stock of tg1 drops from 10 to 9.
        assertEquals(300, points("tm1"));
        assertEquals(9, StandinBackend.shared().find("pointGoods", "goodsId", "tg1").getInt("inventory"));

        assertEquals(MyIntegralActivity.class, runner.step("tap:rl_integral_mine").getClass());
        // The points page shows the new total of 300 and a -200 entry for the redeem.
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("300", "兑换品牌抽纸一提", "-200")));
        runner.step("tap:rb_integral_record");
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("品牌抽纸一提", "订单状态:待领取")));
    }
}
