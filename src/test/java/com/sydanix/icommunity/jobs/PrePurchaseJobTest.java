/*
 * Walks the next-day pre-purchase path and checks the rows it leaves in StandinBackend: the store
 * page opened directly with storeId w4, goods w401 added, an order confirmed and paid from the
 * balance, and the order then listed under 预约管理. The second test raises the goods' minAmount above
 * its stock and checks that adding it is refused with a toast and writes no cart row. Both tests
 * read or change seed rows shared through StandinBackend.shared(), so the stock is read before
 * acting and the changed minAmount is put back in a finally block.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.ui.MainTabActivity;
import com.sydanix.icommunity.ui.mine.address.DeliveryAddressActivity;
import com.sydanix.icommunity.ui.pay.PayActivity;
import com.sydanix.icommunity.ui.shopping.order.ConfirmNextDayOrderActivity;
import com.sydanix.icommunity.ui.shopping.prePurchase.MyPrePurchaseOrderActivity;
import com.sydanix.icommunity.ui.shopping.prePurchase.NextDayModuleActivity;
import com.sydanix.icommunity.ui.shopping.prePurchase.PreSalesWebActivity;
import com.sydanix.icommunity.ui.shopping.prePurchase.StoreMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/**
 * Pre-purchase: the property store's home page (the host opens it with the store's id), the pre-sale page of its
 * scrolling text, next-day goods ordered to an address picked from the list, delivered at a time chosen, paid from the
 * balance, and listed in 我的 → 预约管理.
 */
@RunWith(RobolectricTestRunner.class)
public class PrePurchaseJobTest {

    @Test
    public void nextDayGoodsAreOrderedPaidAndListedAsPrePurchases() throws Exception {
        StandinBackend backend = StandinBackend.shared();
        // The address row has isDefault 0, so the confirm screen has no address preset and the
        // test must pick it from DeliveryAddressActivity.
        backend.table("address").add(new JSONObject().put("addressId", "w6a").put("userId", "w6u").put("name", "林小姐")
                .put("phone", "13900000076").put("address", "榕城花园6号楼602").put("isDefault", 0));
        // Stock is read before ordering so the later check can expect exactly one unit less,
        // whatever number the seed holds.
        int stock = backend.find("goods", "goodsId", "w401").optInt("inventory");
        AppRunner runner = WalletJobTest.mineTab("w6u", "13800000704", 10000, 0, 0);

        // step returns the activity on top after the action, which is how each assert checks which
        // screen was reached.
        assertEquals(StoreMainActivity.class, runner.step("open:.ui.shopping.prePurchase.StoreMainActivity?storeId=w4").getClass());
        WalletJobTest.shows(runner, "物业优选");
        WalletJobTest.shows(runner, "土鸡蛋");
        // the scrolling text's ad opens its page (under the host, the ticker's text comes up every other turn)
        WalletJobTest.shows(runner, "今日下单，次日送达");
        assertEquals(PreSalesWebActivity.class, runner.step("tapText:今日下单，次日送达").getClass());
        // The web view must have loaded the ad's content field as its URL; the expected value is
        // read from the storeAds row w4b, not written out.
        assertEquals(backend.find("storeAds", "storeAdsId", "w4b").getString("content"),
                shadowOf((WebView) runner.top().findViewById(R.id.wv_web)).getLastLoadedUrl());
        assertEquals(StoreMainActivity.class, runner.step("back").getClass());
        assertEquals(NextDayModuleActivity.class, runner.step("tap:ll_recommend_goods").getClass());
        runner.step("tap:iv_goods_add");
        // One unit shows ¥18.00, the same 1800 cents later taken from the 10000 balance.
        WalletJobTest.shows(runner, "¥18.00");
        assertEquals(ConfirmNextDayOrderActivity.class, runner.step("tap:tv_detail_commit").getClass());
        // no default address: the address is picked from the list, as a person does
        assertEquals(DeliveryAddressActivity.class, runner.step("tap:address_rl").getClass());
        assertEquals(ConfirmNextDayOrderActivity.class, runner.step("tapText:榕城花园6号楼602").getClass());
        WalletJobTest.shows(runner, "榕城花园6号楼602");
        runner.step("tap:rl_delivery_time");
        // The delivery time dialog is confirmed as it opens, with no slot chosen; the stored
        // deliveryTime is then expected to end with 09:00-12:00.
        runner.step("tap:tv_delivery_time_confirm");
        assertEquals(PayActivity.class, runner.step("tap:confirm_submit_tv").getClass());
        runner.step("tap:confirm_btn");
        WalletJobTest.shows(runner, "支付成功");

        // The order is looked up by the user id this test alone creates, then its status, delivery
        // time, the balance and the stock are checked.
        JSONObject order = backend.find("presaleOrder", "userId", "w6u");
        assertEquals(1, order.getInt("status"));
        assertTrue(order.getString("deliveryTime"), order.getString("deliveryTime").endsWith("09:00-12:00"));
        assertEquals(10000 - 1800, backend.find("user", "userId", "w6u").getInt("accountAmount"));
        assertEquals(stock - 1, backend.find("goods", "goodsId", "w401").getInt("inventory"));

        // back to the mine tab, where 预约管理 lists it
        assertEquals(StoreMainActivity.class, runner.step("back").getClass());
        assertEquals(MainTabActivity.class, runner.step("back").getClass());
        assertEquals(MyPrePurchaseOrderActivity.class, runner.step("tap:rl_turn_reserve").getClass());
        WalletJobTest.shows(runner, "土鸡蛋");
        WalletJobTest.shows(runner, "预购中");
        // The order must vanish on the failed tab and come back on the on-going tab, so the list
        // filters by the order's state rather than showing it on every tab.
        runner.step("tap:rb_order_failed_buy");
        assertFalse(runner.texts().toString(), runner.texts().contains("土鸡蛋"));
        runner.step("tap:rb_order_on_going");
        WalletJobTest.shows(runner, "土鸡蛋");
    }

    @Test
    public void aNextDayGoodsWhoseMinimumIsAboveItsStockIsNotAdded() throws Exception {
        StandinBackend backend = StandinBackend.shared();
        JSONObject goods = backend.find("goods", "goodsId", "w401");
        int stock = goods.optInt("inventory");
        int min = goods.optInt("minAmount");
        // minAmount is set one above the stock, so even the smallest quantity that may be added
        // already exceeds what is left.
        goods.put("minAmount", stock + 1);
        try {
            AppRunner runner = WalletJobTest.mineTab("w7u", "13800000705", 10000, 0, 0);
            runner.step("open:.ui.shopping.prePurchase.StoreMainActivity?storeId=w4");
            assertEquals(NextDayModuleActivity.class, runner.step("tap:ll_recommend_goods").getClass());
            runner.step("tap:iv_goods_add");
            // The toast quotes the remaining stock, which was read from the row before minAmount
            // was changed.
            assertEquals("库存不足,剩余数量" + stock, ShadowToast.getTextOfLatestToast());
            assertNull(backend.find("cart", "userId", "w7u"));
        } finally {
            // The goods row is shared with the other tests, so minAmount is restored even when an
            // assert above fails.
            goods.put("minAmount", min);
        }
    }
}
