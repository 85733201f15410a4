/*
 * Exercises utility cards from the 我的 tab through AppRunner and StandinBackend.shared(). One test
 * buys a card paid from the balance, then checks accountAmount and the new userCardAccount row.
 * The other seeds an in-date card, an expired card and a use record for the seed user, then checks
 * which list or screen shows each one. The helpers mineTab and shows come from WalletJobTest.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.homePage.scanpay.ScanPayResultActivity;
import com.sydanix.icommunity.ui.mine.minefunc.AllCardActivity;
import com.sydanix.icommunity.ui.mine.minefunc.BuyCardDetailActivity;
import com.sydanix.icommunity.ui.mine.minefunc.CardsActivity;
import com.sydanix.icommunity.ui.mine.minefunc.MyCardDetailActivity;
import com.sydanix.icommunity.ui.mine.minefunc.UseCardRecordActivity;
import com.sydanix.icommunity.ui.pay.PayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.StandinBackend;

/** Utility cards from the 我的 tab (水电卡): a card bought and paid from the balance; my cards, expired ones, their use. */
@RunWith(RobolectricTestRunner.class)
public class CardsJobTest {

    @Test
    public void aCardBoughtFromTheBalanceIsTheUsers() throws Exception {
        // u9u is the userId the backend checks at the end look up, so the balance and card row
        // they read belong to this test.
        AppRunner runner = WalletJobTest.mineTab("u9u", "13800000503", 10000, 0, 0);
        assertEquals(CardsActivity.class, runner.step("tap:rl_turn_service").getClass());
        WalletJobTest.shows(runner, "¥50.00");
        assertEquals(BuyCardDetailActivity.class, runner.step("tapText:榕城花园物业").getClass());
        WalletJobTest.shows(runner, "榕城花园物业水费卡 × 20");
        assertEquals(PayActivity.class, runner.step("tap:tv_buy_card").getClass());
        // confirm_btn on PayActivity pays and lands on ScanPayResultActivity, which shows 支付成功.
        assertEquals(ScanPayResultActivity.class, runner.step("tap:confirm_btn").getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("支付成功"));
        // After paying the ¥50.00 shown on CardsActivity, accountAmount reads 5000, and the new
        // card row holds the name 水费卡 with 20 uses left, the quantity the detail screen showed.
        assertEquals(5000, StandinBackend.shared().find("user", "userId", "u9u").getInt("accountAmount"));
        JSONObject card = StandinBackend.shared().find("userCardAccount", "userId", "u9u");
        assertEquals("水费卡", card.getString("name"));
        assertEquals(20, card.getInt("residual"));
    }

    @Test
    public void myCardsExpiredCardsAndTheirUse() throws Exception {
        // the seed user's cards, read only
        StandinBackend backend = StandinBackend.shared();
        // An in-date card for userId 1 that expires 2099-12-31; it must appear only among the
        // usable cards.
        backend.table("userCardAccount").add(new JSONObject().put("userCardAccountId", "u10a").put("userId", "1")
                .put("cardId", "u1").put("name", "电费卡").put("storeName", "榕城花园物业").put("residual", 8).put("unit", "度")
                .put("ruleInfo", "每次抵扣一度电").put("address", "榕城花园1号楼一层").put("expiryDate", "2099-12-31"));
        // A card that expired 2020-01-01; it must appear only under the disabled tab.
        backend.table("userCardAccount").add(new JSONObject().put("userCardAccountId", "u10b").put("userId", "1")
                .put("cardId", "u1").put("name", "旧水费卡").put("storeName", "榕城花园物业").put("residual", 3).put("unit", "吨")
                .put("expiryDate", "2020-01-01"));
        // A single use record for the seed user, found later on UseCardRecordActivity by its
        // createTime.
        backend.table("cardConsumeRecord").add(new JSONObject().put("cardConsumeRecordId", "u10r").put("userId", "1")
                .put("name", "电费卡").put("storeName", "榕城花园物业").put("quantity", 2).put("unit", "度")
                .put("createTime", "2026-12-02 08:00:00"));
        // The rows are added before saveLogin and launch, so the card screens already see them
        // when they first load.
        AppRunner.saveLogin("13800000000", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tapText:我的");
        runner.step("tap:rl_turn_service");
        WalletJobTest.shows(runner, "电费卡");
        // card_num_tv opens the full card list, which starts on the usable cards, so the expired
        // card is absent there.
        assertEquals(AllCardActivity.class, runner.step("tap:card_num_tv").getClass());
        WalletJobTest.shows(runner, "电费卡");
        assertFalse(runner.texts().contains("旧水费卡"));
        // rb_disabled_card switches the list to expired cards and hides the in-date one.
        runner.step("tap:rb_disabled_card");
        WalletJobTest.shows(runner, "旧水费卡");
        assertFalse(runner.texts().contains("电费卡"));
        assertEquals(UseCardRecordActivity.class, runner.step("tap:tv_used_record").getClass());
        WalletJobTest.shows(runner, "2026-12-02 08:00:00");
        // Back returns to the list, and rb_can_use_card switches back so that 电费卡 can be tapped to
        // open its detail.
        runner.step("back");
        runner.step("tap:rb_can_use_card");
        assertEquals(MyCardDetailActivity.class, runner.step("tapText:电费卡").getClass());
        // The detail screen shows the card's ruleInfo text.
        WalletJobTest.shows(runner, "每次抵扣一度电");
    }
}
