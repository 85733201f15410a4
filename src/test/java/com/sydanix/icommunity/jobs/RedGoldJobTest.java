/*
 * Follows one red packet from the cashReward table to the user's rewardAmount and on to another
 * user by transfer. The test adds an unclaimed packet for a fresh account, claims it from the
 * popup shown at launch, then tries three transfers in the one dialog: to an unknown phone, above
 * the balance, and a valid one. Amounts are cents in the rows and yuan in the dialog.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.MainTabActivity;
import com.sydanix.icommunity.ui.mine.wallet.RedGoldRewardActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/**
 * Red gold: the home tab's red packet received, its balance and records (RedGoldRewardActivity), a transfer to a phone
 * (the seed user's), refused to an unknown one or beyond the balance.
 */
@RunWith(RobolectricTestRunner.class)
public class RedGoldJobTest {

    @Test
    public void aRedPacketIsReceivedListedAndTransferred() throws Exception {
        StandinBackend backend = StandinBackend.shared();
        // rewardAmount is set to 0 so that after claiming, the balance is exactly the 880-cent
        // packet.
        JSONObject me = AccountJobTest.account("u6u", "13800000506").put("rewardAmount", 0);
        JSONObject friend = backend.find("user", "userPhone", "13800000000");
        int friendBefore = friend.optInt("rewardAmount");
        // The packet is added with isGet 0, and the home tab is expected to pop it up at launch.
        backend.table("cashReward").add(new JSONObject().put("userId", "u6u").put("title", "新人红包")
                .put("content", "注册即领现金红包").put("amount", 880).put("isGet", 0));
        AppRunner.saveLogin("13800000506", "123456");
        AppRunner runner = new AppRunner();
        assertEquals(MainTabActivity.class, runner.launch().getClass());
        assertTrue(runner.popupTexts().toString(), runner.popupTexts().contains("新人红包"));
        runner.step("tap:rl_item_reward");
        assertTrue(ShadowToast.showedToast("领取成功"));
        assertEquals(880, me.getInt("rewardAmount"));

        assertEquals(RedGoldRewardActivity.class, runner.step("open:.ui.mine.wallet.RedGoldRewardActivity").getClass());
        WalletJobTest.shows(runner, "¥8.80");
        WalletJobTest.shows(runner, "新人红包");
        runner.step("tap:tv_transfer");
        runner.step("type:transfer_phone_et=13800000509");
        runner.step("type:transfer_amount_et=1");
        assertEquals(RedGoldRewardActivity.class, runner.step("tap:confirm_tv").getClass());
        assertTrue(ShadowToast.showedToast("该手机号未注册"));
        // 9 yuan is 900 cents, above the 880 held; the unregistered phone is still typed, yet the
        // toast is 余额不足！, so the balance is checked before the phone.
        runner.step("type:transfer_amount_et=9");
        runner.step("tap:confirm_tv");
        assertTrue(ShadowToast.showedToast("余额不足！"));
        runner.step("type:transfer_phone_et=13800000000");
        runner.step("type:transfer_amount_et=3.5");
        runner.step("tap:confirm_tv");
        assertEquals(MainTabActivity.class, runner.top().getClass());
        assertTrue(ShadowToast.showedToast("转让成功"));
        // 3.5 yuan is 350 cents: 880 − 350 leaves 530, and the friend gains the same 350.
        assertEquals(530, me.getInt("rewardAmount"));
        assertEquals(friendBefore + 350, friend.getInt("rewardAmount"));
    }
}
