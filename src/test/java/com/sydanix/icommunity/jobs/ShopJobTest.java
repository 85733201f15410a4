/*
 * Walks the online shop as the seed user: a store opened from the 商城 tab, goods added to the cart,
 * an order confirmed with a new address, paid, and found in 我的 orders. openStore gives each test
 * the same starting point. The assertions then compare StandinBackend rows before and after, so
 * balance and stock are read first and checked as differences. One test reads private fields of
 * the store screen by reflection to check EventBus registrations, and one checks the stock limit
 * on adding.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.pay.PayActivity;
import com.sydanix.icommunity.ui.shopping.order.ConfirmOrderActivity;
import com.sydanix.icommunity.ui.shopping.order.MyorderActivity;
import com.sydanix.icommunity.ui.shopping.store.ShopDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;
import standin.backend.StandinBackend;

/** The shop: from the 商城 tab into a store, goods into the cart, the order placed, paid and listed. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobTest {

    /**
     * The address typed in the form is also the key for finding the placed order afterwards,
     * through the lookup on the order's address.
     */
    private static final String ADDRESS = "榕城花园3号楼201";

    /** The seed user on the 商城 tab's online stores, in the store named. */
    private static AppRunner openStore(String name) throws Exception {
        // Logs in with the saved seed credentials, so launch needs no login steps before the tabs.
        AppRunner.saveLogin("13800000000", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tapText:商城");
        runner.step("tap:rb_store_online");
        // Fails unless tapping the store's name opens its detail page.
        assertEquals(ShopDetailActivity.class, runner.step("tapText:" + name).getClass());
        return runner;
    }

    @Test
    public void goodsBoughtForDeliveryArePaidAndListedInMyOrders() throws Exception {
        StandinBackend backend = StandinBackend.shared();
        // Balance and stock are read before buying, so the checks below need not know the seed
        // values.
        int balance = backend.find("user", "userId", "1").optInt("accountAmount");
        int stock = backend.find("goods", "goodsId", "101").optInt("inventory");
        AppRunner runner = openStore("邻家便利店");
        runner.step("tap:iv_goods_add");
        // After one add the cart bar shows the minimum order of 10.00; after the second it offers
        // 去结算, which shows the minimum is reached.
        assertTrue(runner.texts().toString(), runner.texts().contains("起送10.00元"));
        runner.step("tap:iv_goods_add");
        assertTrue(runner.texts().toString(), runner.texts().contains("去结算"));

        assertEquals(ConfirmOrderActivity.class, runner.step("tap:tv_detail_commit").getClass());
        runner.step("tap:address_rl");
        runner.step("tap:add_btn");
        runner.step("type:name_et=林小姐");
        runner.step("type:phone_et=13900000001");
        runner.step("type:address_et=" + ADDRESS);
        runner.step("tap:confirm_btn");
        // Tapping the saved address selects it for the order, and the total shown is then 15.00.
        runner.step("tapText:" + ADDRESS);
        assertTrue(runner.texts().toString(), runner.texts().contains("15.00"));
        assertEquals(PayActivity.class, runner.step("tap:confirm_submit_tv").getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("15.00元"));
        // confirm_btn on the pay screen pays the 15.00 shown.
        runner.step("tap:confirm_btn");
        assertTrue(runner.texts().toString(), runner.texts().contains("支付成功"));

        runner.step("back");
        runner.step("tapText:我的");
        assertEquals(MyorderActivity.class, runner.step("tap:rl_turn_order").getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("可乐等2件商品"));
        assertTrue(runner.texts().toString(), runner.texts().contains("待收货"));

        JSONObject order = backend.find("order", "address", ADDRESS);
        // Amounts are stored in hundredths: the 15.00 paid is 1500 here, and the balance drops by
        // the same 1500.
        assertEquals(1500, order.getInt("realAmount"));
        assertEquals(23, order.getInt("orderStatus"));
        assertEquals(balance - 1500, backend.find("user", "userId", "1").getInt("accountAmount"));
        // Two adds of goods 101 take two off its stock, and the store's cart is emptied once the
        // order is placed.
        assertEquals(stock - 2, backend.find("goods", "goodsId", "101").getInt("inventory"));
        assertEquals(null, backend.find("cart", "storeId", "1"));
    }

    @Test
    public void theCartPopupLetsGoOfTheCartsEventsWhenTheStoreCloses() throws Exception {
        AppRunner runner = openStore("邻家便利店");
        runner.step("tap:rl_go_shop_cart");
        // SCPW and popuCartAdapter are read by reflection, so renaming those fields breaks this
        // test; opening the cart must register the adapter on EventBus, and leaving the store must
        // unregister both.
        Object popup = ReflectionHelpers.getField(runner.top(), "SCPW");
        Object adapter = ReflectionHelpers.getField(popup, "popuCartAdapter");
        assertTrue(EventBus.getDefault().isRegistered(adapter));
        runner.step("back");
        assertFalse(EventBus.getDefault().isRegistered(popup));
        assertFalse(EventBus.getDefault().isRegistered(adapter));
    }

    @Test
    public void addingBeyondTheStockIsRefused() throws Exception {
        AppRunner runner = openStore("鲜果时光");
        runner.step("tap:iv_goods_add");
        runner.step("tap:iv_goods_add");
        // The second add of goods 201 is refused by toast, which reports one left, and the cart
        // line stays at quantity 1.
        assertEquals("库存不足,剩余数量1", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StandinBackend.shared().find("cart", "goodsId", "201").getInt("quantity"));
    }
}
