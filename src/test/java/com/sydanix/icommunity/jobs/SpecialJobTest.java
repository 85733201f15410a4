/*
 * Exercises the special users' hub as fresh copies of seed user wsp. Each copy has its own userId
 * and phone, so the rows it creates can be found by that userId. hub builds the copy, saves its
 * login and checks that launch opens ExpecialActivity straight away. The tests book a dinner and
 * buy a set meal paid from the welfare balance, then open a special store and add one item to the
 * cart, reading the results back from StandinBackend.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.expecial.ExpecialActivity;
import com.sydanix.icommunity.ui.expecial.OneClickAppointDetail;
import com.sydanix.icommunity.ui.expecial.SetMealDetailActivity;
import com.sydanix.icommunity.ui.expecial.SpecialShopDetailActivity;
import com.sydanix.icommunity.ui.expecial.SpecialStoreActivity;
import com.sydanix.icommunity.ui.pay.PayActivity;
import com.sydanix.icommunity.ui.shopping.order.ConfirmOrderActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.StandinBackend;

/** The special users' hub (a login with isSpecial 1): today's dinner booked, a set meal bought, the special stores. */
@RunWith(RobolectricTestRunner.class)
public class SpecialJobTest {

    /** Logs in as a special user of the test's own (the seed special user's copy) and reaches the hub. */
    private static AppRunner hub(String userId, String phone) throws Exception {
        StandinBackend backend = StandinBackend.shared();
        // The copy keeps every other field of wsp, including isSpecial, so only userId and phone
        // differ.
        backend.table("user").add(new JSONObject(backend.find("user", "userId", "wsp").toString())
                .put("userId", userId).put("userPhone", phone));
        AppRunner.saveLogin(phone, "123456");
        AppRunner runner = new AppRunner();
        // launch returns the screen it reaches; for a special login that must be the hub, not the
        // main tabs.
        assertEquals(ExpecialActivity.class, runner.launch().getClass());
        return runner;
    }

    @Test
    public void aDinnerIsBookedAndASetMealBoughtAtTheCanteen() throws Exception {
        StandinBackend backend = StandinBackend.shared();
        AppRunner runner = hub("wsp1", "13800000708");
        // The hub must show 榕城机电厂 before anything is tapped.
        WalletJobTest.shows(runner, "榕城机电厂");
        runner.step("tap:appoint_dinner_rl");
        // Booking first asks in a popup, whose text is read through popupTexts, not texts.
        assertTrue(runner.popupTexts().toString(), runner.popupTexts().contains("确认预定今日晚餐吗?"));
        assertEquals(OneClickAppointDetail.class, runner.step("tap:confirm_tv").getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("职工食堂"));
        assertTrue(runner.texts().toString(), runner.texts().contains("晚餐"));
        // The confirmed booking is stored under this user's id with mealtime 1, while the detail
        // page shows 晚餐.
        assertEquals(1, backend.find("canteenAppointment", "userId", "wsp1").getInt("mealtime"));

        runner.step("back");
        assertEquals(SetMealDetailActivity.class, runner.step("tap:appoint_set_meal_rl").getClass());
        runner.step("tap:iv_goods_add");
        // One set meal added shows ¥15.00, the amount paid below.
        WalletJobTest.shows(runner, "¥15.00");
        assertEquals(ConfirmOrderActivity.class, runner.step("tap:tv_detail_commit").getClass());
        // The set meal order is picked up in the store, so the form asks for a contact name and
        // phone instead of an address.
        assertTrue(runner.texts().toString(), runner.texts().contains("到店自取"));
        runner.step("type:et_contact_name=陈师傅");
        runner.step("type:et_contact_phone=13800000708");
        assertEquals(PayActivity.class, runner.step("tap:confirm_submit_tv").getClass());
        // a special user's pay screen marks no way to pay: the welfare coupon (the balance) is chosen
        runner.step("tap:fuli_pay_rl");
        // After fuli_pay_rl is chosen, confirm_btn pays from the balance.
        runner.step("tap:confirm_btn");
        WalletJobTest.shows(runner, "支付成功");
        // Found by this user's id, the order must belong to store w2 and have orderStatus 23.
        JSONObject order = backend.find("order", "userId", "wsp1");
        assertEquals("w2", order.getString("storeId"));
        assertEquals(23, order.getInt("orderStatus"));
        // The copy starts from wsp's balance, which this check takes as 20000; paying 15.00 takes
        // off 1500, leaving 18500.
        assertEquals(20000 - 1500, backend.find("user", "userId", "wsp1").getInt("accountAmount"));
    }

    @Test
    public void theSpecialStoresListAndSellOnline() throws Exception {
        AppRunner runner = hub("wsp2", "13800000707");
        WalletJobTest.shows(runner, "榕城机电厂");
        // rl_store opens a special store page, whose goods must include 抽纸.
        assertEquals(SpecialShopDetailActivity.class, runner.step("tap:rl_store").getClass());
        WalletJobTest.shows(runner, "抽纸");
        runner.step("tap:iv_goods_add");
        WalletJobTest.shows(runner, "¥12.00");
        // One add writes a cart line for goods w301 with quantity 1 under this user's id.
        JSONObject line = StandinBackend.shared().find("cart", "userId", "wsp2");
        assertEquals("w301", line.getString("goodsId"));
        assertEquals(1, line.getInt("quantity"));

        // SpecialStoreActivity is opened directly by name and must list 职工食堂.
        assertEquals(SpecialStoreActivity.class, runner.step("open:.ui.expecial.SpecialStoreActivity").getClass());
        WalletJobTest.shows(runner, "职工食堂");
    }
}
