/*
 * Checks an online store's screens through AppRunner for a user prepared by StoresJobTest.mallTab,
 * reading the shared StandinBackend where the result is stored. openBookStore switches to the
 * online stores and opens 榕城书屋, the starting screen of both tests. One test checks a goods item's
 * video, the store info popup and licence, and adding the store as a favourite; the other searches
 * the store's goods and clears the field to list them all. ReflectionHelpers reads private fields
 * of a view and of the activity where the screen has no text to check.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.ui.shopping.search.InnerSearchActivity;
import com.sydanix.icommunity.ui.shopping.store.ShopClientActivity;
import com.sydanix.icommunity.ui.shopping.store.ShopDetailActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;
import standin.backend.StandinBackend;

/** An online store from the 商城 tab: goods with a video, the store's info, kept as a favourite, its goods searched. */
@RunWith(RobolectricTestRunner.class)
public class OnlineStoreJobTest {

    /** The test's own user on the 商城 tab's online stores, in 榕城书屋. */
    private static AppRunner openBookStore(String userId, String phone) throws Exception {
        // mallTab prepares the given user on the 商城 tab; shows checks the store's name is listed
        // before it is tapped.
        AppRunner runner = StoresJobTest.mallTab(userId, phone);
        runner.step("tap:rb_store_online");
        WalletJobTest.shows(runner, "榕城书屋");
        assertEquals(ShopDetailActivity.class, runner.step("tapText:榕城书屋").getClass());
        return runner;
    }

    @Test
    public void goodsShowTheirVideoTheStoreItsInfoAndItIsKeptAsAFavourite() throws Exception {
        StandinBackend backend = StandinBackend.shared();
        AppRunner runner = openBookStore("v65", "13800000605");
        runner.step("tapText:闽都风物纪录片");
        assertEquals(View.VISIBLE, runner.top().findViewById(R.id.video_ll).getVisibility());
        // The player's URL is a private field read by reflection; only its suffix is checked, so
        // any host prefix passes.
        String video = ReflectionHelpers.getField(runner.top().findViewById(R.id.jcv_video_player), "url");
        assertTrue(video, video.endsWith("/files/seed/v301.mp4"));
        runner.step("tap:tv_detail_back");

        // Tapping the store header opens a popup holding the hours, minimum order, delivery fee,
        // phone and address, with fees shown to two decimals.
        runner.step("tap:ll_shop_top");
        assertTrue(runner.popupTexts().toString(), runner.popupTexts().containsAll(Arrays.asList("营业时间: 08:30-22:00",
                "起送 ¥20.00", "配送 ¥5.00", "联系电话: 0591-87650063", "五四路110号")));
        // The licence opens in ShopClientActivity with its image URL passed as the url extra.
        assertEquals(ShopClientActivity.class, runner.step("tap:pop_iv_licence").getClass());
        assertTrue(runner.top().getIntent().getStringExtra("url").endsWith("/files/seed/cover.png"));
        runner.step("back");
        runner.step("tap:pop_rl_shop_msg");

        runner.step("tap:cb_shop_collect");
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The favourite is confirmed in the backend: the storeCollect record for store v3 must
        // belong to this test's user.
        assertEquals("v65", backend.find("storeCollect", "storeId", "v3").getString("userId"));
    }

    @Test
    public void aSearchInTheStoreFindsItsGoodsAndTheEmptiedFieldListsThemAll() throws Exception {
        AppRunner runner = openBookStore("v66", "13800000606");
        assertEquals(InnerSearchActivity.class, runner.step("tap:search_rl_shop").getClass());
        // The result lists 牛皮笔记本 but not the store's 钢笔, so the search filters rather than lists
        // everything.
        runner.step("type:search_et_input=笔记本");
        runner.step("tap:tv_do_search");
        WalletJobTest.shows(runner, "牛皮笔记本");
        assertFalse(runner.texts().toString(), runner.texts().contains("钢笔"));

        runner.step("type:search_et_input=咖啡");
        runner.step("tap:tv_do_search");
        // Up to five follow() calls until the old result leaves the screen; the assert below fails
        // if it never does.
        for (int i = 0; i < 5 && runner.texts().contains("牛皮笔记本"); i++) {
            runner.follow();
        }
        assertFalse(runner.texts().toString(), runner.texts().contains("牛皮笔记本"));

        // the emptied field lists all the store's goods: the first two fill the screen
        runner.step("type:search_et_input=");
        // No search tap is needed: clearing the field alone brings the full list back, and the
        // adapter's count of 3 covers the item that is off screen.
        WalletJobTest.shows(runner, "闽都风物纪录片");
        assertTrue(runner.texts().toString(), runner.texts().contains("牛皮笔记本"));
        assertEquals(3, ((ListView) runner.top().findViewById(R.id.lv_inner_search)).getAdapter().getCount());

        // closed, the search lets go of the cart's events
        Object adapter = ReflectionHelpers.getField(runner.top(), "searchAdapter");
        // The adapter was captured while the search screen was on top; after back it must no
        // longer be registered on the default EventBus.
        runner.step("back");
        assertFalse(EventBus.getDefault().isRegistered(adapter));
    }
}
