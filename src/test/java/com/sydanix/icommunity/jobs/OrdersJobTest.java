/*
 * Checks the 我的 tab's order list and order screens, and a purchase for pickup, through AppRunner,
 * seeding and reading the shared StandinBackend. order builds a one-item order of 薯片 for a user,
 * adds it to the backend and returns that same object. The first test cancels an unpaid order and
 * confirms receipt of a paid one, checking the status codes and the restored stock; the second
 * buys goods for pickup, pays from the balance and opens the pickup code.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.ui.pay.PayActivity;
import com.sydanix.icommunity.ui.shopping.order.CollectCodeActivity;
import com.sydanix.icommunity.ui.shopping.order.ConfirmOrderActivity;
import com.sydanix.icommunity.ui.shopping.order.MyorderActivity;
import com.sydanix.icommunity.ui.shopping.order.NewOrderDetailActivity;
import com.sydanix.icommunity.ui.shopping.order.OrderFollowActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/**
 * My orders from the 我的 tab: the status tabs, an unpaid order cancelled, a paid one received, and its follow; goods
 * bought to pick up show their pickup code (the merchant's scan of it is the collect: step's).
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobTest {

    /** An order of the user's own at the seed store 邻家便利店: one bag of 薯片, in the status given. */
    static JSONObject order(String orderId, String userId, int status, String statusText) throws Exception {
        // paid follows the status: 0 is unpaid and any other status is paid; amounts are in fen,
        // so 800 is ¥8.00 for one bag, and the order number is the fixed prefix followed by the
        // orderId.
        JSONObject order = new JSONObject().put("orderId", orderId).put("orderNum", "20240601" + orderId)
                .put("userId", userId).put("storeId", "1").put("storeName", "邻家便利店").put("category", 0).put("type", 0)
                .put("settlementCycle", 0).put("isSupportWelfare", 1).put("orderStatus", status)
                .put("orderStatusText", statusText).put("paid", status != 0).put("goodsAmount", 800).put("realAmount", 800)
                .put("orderAmount", 800).put("deliveryFee", 0).put("firstGoodsName", "薯片").put("goodsNumber", 1)
                .put("goodsList", new JSONArray().put(new JSONObject().put("goodsId", "103").put("name", "薯片")
                        .put("price", 800).put("cartQuantity", 1)))
                .put("deliveryCategory", 0).put("name", "林小姐").put("phone", "13900000071").put("userPhone", "13900000071")
                .put("address", "榕城花园5号楼101").put("createTime", "2024-06-01 10:00:00")
                .put("goodsOrderStatuses", new JSONArray());
        // The object itself is added, so the returned reference sees later changes the backend
        // makes to it.
        StandinBackend.shared().table("order").add(order);
        return order;
    }

    @Test
    public void anUnpaidOrderIsCancelledAndAPaidOneReceivedAndFollowed() throws Exception {
        StandinBackend backend = StandinBackend.shared();
        // Status 0 (待付款) and 23 (待收货) give one order in each of those tabs.
        order("w1a", "w1u", 0, "待付款");
        order("w1b", "w1u", 23, "待收货");
        // Stock is read before cancelling so the return of one unit can be checked; optInt gives 0
        // if inventory is missing.
        int stock = backend.find("goods", "goodsId", "103").optInt("inventory");
        AppRunner runner = WalletJobTest.mineTab("w1u", "13800000700", 0, 0, 0);
        assertEquals(MyorderActivity.class, runner.step("tap:rl_turn_order").getClass());
        WalletJobTest.shows(runner, "待收货");

        // The wait-pay tab must list only the unpaid order.
        runner.step("tap:rb_order_wait_pay");
        assertTrue(runner.texts().toString(), runner.texts().contains("待付款"));
        assertFalse(runner.texts().toString(), runner.texts().contains("待收货"));
        // an unpaid order's detail offers no receipt
        assertEquals(NewOrderDetailActivity.class, runner.step("tapText:薯片等1件商品").getClass());
        WalletJobTest.shows(runner, "待付款");
        // isShown is false if the button or any parent is not visible, so the receive button is
        // absent from an unpaid order's detail.
        assertFalse(runner.top().findViewById(R.id.tv_order_confirm).isShown());
        runner.step("back");
        // Cancelling sets orderStatus to 3 and returns the order's single unit to stock.
        runner.step("tap:tv_order_del");
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(3, backend.find("order", "orderId", "w1a").getInt("orderStatus"));
        assertEquals(stock + 1, backend.find("goods", "goodsId", "103").getInt("inventory"));

        runner.step("tap:rb_order_all");
        WalletJobTest.shows(runner, "已取消");
        // On the all tab the paid order is opened by its status text; its detail shows the contact
        // phone.
        assertEquals(NewOrderDetailActivity.class, runner.step("tapText:待收货").getClass());
        WalletJobTest.shows(runner, "13900000071");
        // Confirming receipt moves the order from 23 to 24, shown as 已完成.
        runner.step("tap:tv_order_confirm");
        assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
        WalletJobTest.shows(runner, "已完成");
        assertEquals(24, backend.find("order", "orderId", "w1b").getInt("orderStatus"));

        // Opens OrderDetailActivity directly with the order id; its follow screen ends at 订单已完成.
        runner.step("open:.ui.shopping.order.OrderDetailActivity?orderId=w1b");
        assertEquals(OrderFollowActivity.class, runner.step("tap:rl_order_detail_follow").getClass());
        WalletJobTest.shows(runner, "订单已完成");
    }

    @Test
    public void goodsToPickUpShowTheirPickupCode() throws Exception {
        StandinBackend backend = StandinBackend.shared();
        // The new account gets 5000 fen, ¥50.00, so the order can be paid from the balance.
        AccountJobTest.account("w3u", "13800000702").put("accountAmount", 5000);
        AppRunner.saveLogin("13800000702", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tapText:商城");
        runner.step("tap:rb_store_online");
        runner.step("tapText:邻家便利店");
        // Two add taps put goods in the cart before the order is confirmed.
        runner.step("tap:iv_goods_add");
        runner.step("tap:iv_goods_add");
        assertEquals(ConfirmOrderActivity.class, runner.step("tap:tv_detail_commit").getClass());
        // Choosing 到店自取 stores deliveryCategory 2; once paid the order has status 23, the same
        // code as 待收货 above, yet the list shows it as 待取货.
        runner.step("tap:rl_delivery_category");
        runner.step("tapText:到店自取");
        runner.step("type:et_contact_name=林小姐");
        runner.step("type:et_contact_phone=13900000072");
        assertEquals(PayActivity.class, runner.step("tap:confirm_submit_tv").getClass());
        runner.step("tap:confirm_btn");
        WalletJobTest.shows(runner, "支付成功");
        // find by userId returns this user's order, the only one created for w3u.
        JSONObject order = backend.find("order", "userId", "w3u");
        assertEquals(2, order.getInt("deliveryCategory"));
        assertEquals(23, order.getInt("orderStatus"));

        runner.step("back");
        runner.step("tapText:我的");
        runner.step("tap:rl_turn_order");
        WalletJobTest.shows(runner, "待取货");
        // The pickup code screen shows 取货码 and a code bitmap wider than 200 px.
        assertEquals(CollectCodeActivity.class, runner.step("tap:tv_order_takecode").getClass());
        WalletJobTest.shows(runner, "取货码");
        ImageView code = runner.top().findViewById(R.id.iv_visit_code);
        assertTrue(((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() > 200);
    }
}
