/*
 * Covers the 商城 tab's store listings and an offline store's page. Each test works as its own copy
 * of the seed user, made through mallTab with a distinct userId and phone. The tests steer the app
 * through AppRunner steps, read screen text and popup text, and check StandinBackend rows for
 * favourites and table bookings. The listing checks compare the order and presence of store names
 * after each sort or filter. The booking test takes its date from the clock, two days ahead, and
 * formats it in the two ways the screens show it.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.shopping.order.ReserveOrderDetailActivity;
import com.sydanix.icommunity.ui.shopping.search.SearchActivity;
import com.sydanix.icommunity.ui.shopping.store.ReserveStoreSeatsActivity;
import com.sydanix.icommunity.ui.shopping.store.ReserveUserInfoActivity;
import com.sydanix.icommunity.ui.shopping.store.ShopClassActivity;
import com.sydanix.icommunity.ui.shopping.store.ShopDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/**
 * The 商城 tab's offline stores: the list, sorted and filtered; the categories and the store search; an offline
 * store's page (goods, call, route, favourite); a table reserved there and cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresJobTest {

    /** Logs in as a user of the test's own (a copy of the seed user) and opens the 商城 tab, its offline stores first. */
    static AppRunner mallTab(String userId, String phone) throws Exception {
        // The account and its saved login come first so launch lands signed in; the runner is
        // returned already on the 商城 tab.
        AccountJobTest.account(userId, phone);
        AppRunner.saveLogin(phone, "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tapText:商城");
        return runner;
    }

    @Test
    public void offlineStoresShowTheirDistanceAndAreSortedAndFiltered() throws Exception {
        AppRunner runner = mallTab("v61", "13800000601");
        List<String> texts = runner.texts();
        assertTrue(texts.toString(), texts.contains("榕城茶餐厅") && texts.contains("悦发美容美发"));
        // Each text is compared exactly, \b characters included, so a change in these labels fails
        // the test.
        assertTrue(texts.toString(), texts.contains("距我111米") && texts.contains("销量\b210，人均\b¥45.00"));
        // indexOf gives the order on screen: the tea restaurant must be listed above the salon
        // under the default sort.
        assertTrue(texts.toString(), texts.indexOf("榕城茶餐厅") < texts.indexOf("悦发美容美发"));

        runner.step("tap:tv_general");
        // Filtering by 折扣店 keeps the salon and drops the restaurant; the category filter 美食 below
        // does the reverse.
        runner.step("tapText:折扣店");
        assertTrue(runner.texts().toString(), runner.texts().contains("悦发美容美发"));
        assertFalse(runner.texts().toString(), runner.texts().contains("榕城茶餐厅"));

        runner.step("tap:tv_category");
        runner.step("tapText:美食");
        assertTrue(runner.texts().toString(), runner.texts().contains("榕城茶餐厅"));
        assertFalse(runner.texts().toString(), runner.texts().contains("悦发美容美发"));
    }

    @Test
    public void aCategoryListsItsStoresAndTheSearchFindsStoresByTheirGoods() throws Exception {
        AppRunner runner = mallTab("v62", "13800000602");
        runner.step("tap:rb_store_online");
        // On the online side, tapping a category opens ShopClassActivity, which lists only that
        // category's stores.
        assertEquals(ShopClassActivity.class, runner.step("tapText:美食").getClass());
        WalletJobTest.shows(runner, "榕城茶餐厅");
        assertTrue(runner.texts().toString(), runner.texts().contains("距离111米"));
        assertFalse(runner.texts().toString(), runner.texts().contains("榕城书屋"));
        runner.step("tapText:榕城茶餐厅");
        // Tapping a store there shows its goods, read through popupTexts.
        assertTrue(runner.popupTexts().toString(), runner.popupTexts().contains("干炒牛河"));
        runner.step("tap:tv_back");

        assertEquals(SearchActivity.class, runner.step("tap:search_rl_class").getClass());
        runner.step("type:search_et_input=笔记本");
        // The search for 笔记本 finds the bookshop through its goods 牛皮笔记本; goods and stores without
        // a match stay off the list.
        runner.step("tap:tv_do_search");
        WalletJobTest.shows(runner, "榕城书屋");
        assertTrue(runner.texts().toString(), runner.texts().contains("牛皮笔记本"));
        assertFalse(runner.texts().toString(), runner.texts().contains("钢笔"));
        assertFalse(runner.texts().toString(), runner.texts().contains("榕城茶餐厅"));
        assertEquals(ShopDetailActivity.class, runner.step("tapText:榕城书屋").getClass());
    }

    @Test
    public void anOfflineStoresPageShowsItsGoodsAndIsKeptAsAFavourite() throws Exception {
        StandinBackend backend = StandinBackend.shared();
        AppRunner runner = mallTab("v63", "13800000603");
        // iv_store_follow opens a chooser of two map apps, and ril_pop_guide closes it before the
        // store is tapped.
        runner.step("tap:iv_store_follow");
        assertTrue(runner.popupTexts().toString(), runner.popupTexts().containsAll(Arrays.asList("百度地图", "高德地图")));
        runner.step("tap:ril_pop_guide");

        runner.step("tapText:榕城茶餐厅");
        // The store page's content is checked through popupTexts, which must hold its address, its
        // offer, a dish and that dish's price.
        List<String> page = runner.popupTexts();
        assertTrue(page.toString(), page.containsAll(Arrays.asList("五四路108号榕城花园2号楼底商", "午市套餐8折", "干炒牛河", "¥32.00", "菠萝油")));
        runner.step("tap:iv_call");
        // The call button asks first and shows the store's number; 取消 dismisses it.
        assertTrue(runner.popupTexts().toString(), runner.popupTexts().contains("呼叫:0591-87650061"));
        runner.step("tapText:取消");

        runner.step("tap:cb_collect");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The favourite row for store v1 must belong to this test's user v63.
        assertEquals("v63", backend.find("storeCollect", "storeId", "v1").getString("userId"));
        runner.step("tap:tv_back");
        // rb_collect lists only favourites, so the salon must not appear.
        runner.step("tap:rb_collect");
        assertTrue(runner.texts().toString(), runner.texts().contains("榕城茶餐厅"));
        assertFalse(runner.texts().toString(), runner.texts().contains("悦发美容美发"));

        runner.step("tapText:榕城茶餐厅");
        runner.step("tap:cb_collect");
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        // Unfavouriting removes the row, so no storeCollect row remains for v63.
        assertNull(backend.find("storeCollect", "userId", "v63"));
    }

    @Test
    public void aTableIsReservedThenCancelled() throws Exception {
        AppRunner runner = mallTab("v64", "13800000604");
        runner.step("tapText:榕城茶餐厅");
        assertEquals(ReserveStoreSeatsActivity.class, runner.step("tap:ll_reserve_seats").getClass());
        // The booking day is two days from today; it is tapped as MM-dd and shown on the order as
        // yyyy-MM-dd.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        runner.step("tapText:3位");
        runner.step("tapText:" + new SimpleDateFormat("MM-dd").format(day.getTime()));
        runner.step("tap:tv_dinner");
        assertEquals(ReserveUserInfoActivity.class, runner.step("tap:btn_reserve_sure").getClass());
        runner.step("type:et_user_name=林");
        runner.step("tap:rg_lady");
        // A ten-digit phone is refused and the form stays open; the eleven-digit one below goes
        // through.
        runner.step("type:et_user_phone=1380000060");
        runner.step("tap:btn_reserve_now");
        assertEquals(ReserveUserInfoActivity.class, runner.top().getClass());

        runner.step("type:et_user_phone=13800000604");
        assertEquals(ReserveOrderDetailActivity.class, runner.step("tap:btn_reserve_now").getClass());
        List<String> texts = runner.texts();
        // The rg_lady choice changes how the name is shown beside the phone on the order.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("待商家确认", "榕城茶餐厅", "3位",
                new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), "晚餐", "林女士 13800000604")));
        JSONObject booking = StandinBackend.shared().find("canteenAppointment", "userId", "v64");
        // The booking row stores the party of 3, and mealtime 1 for the 晚餐 chosen.
        assertEquals(3, booking.getInt("count"));
        assertEquals(1, booking.getInt("mealtime"));

        // Cancelling changes the order's status text to 取消预约 on the same page.
        runner.step("tap:btn_reserve_cancel");
        assertTrue(runner.texts().toString(), runner.texts().contains("取消预约"));
        // 预定管理 (the host opens it) shows it cancelled by the user, with its meal and count
        runner.step("open:.ui.shopping.order.ReserveOrderActivity");
        // 预定管理 must show the cancelled booking with its meal and party size together.
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("取消预约", "晚餐 3位")));
    }
}
