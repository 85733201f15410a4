/*
 * Publishes an offer from a store's board: the seed user opens 好货小铺 from the 商城 tab's online
 * stores and submits HaveGoodsActivity's form twice. The first submit, with a title only, must be
 * refused and leave nothing in msgBoard. The second, with details, must save the offer under store
 * w1 and the user's phone and return to ShopDetailActivity.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.shopping.store.HaveGoodsActivity;
import com.sydanix.icommunity.ui.shopping.store.ShopDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/** 我有货: a store that takes offers (好货小铺) opens the offer form, whose offer the stand-in keeps. */
@RunWith(RobolectricTestRunner.class)
public class HaveGoodsJobTest {

    @Test
    public void anOfferIsLeftOnTheStoresBoard() throws Exception {
        AppRunner.saveLogin("13800000000", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tapText:商城");
        runner.step("tap:rb_store_online");
        assertEquals(ShopDetailActivity.class, runner.step("tapText:好货小铺").getClass());
        assertEquals(HaveGoodsActivity.class, runner.step("tap:tv_to_board").getClass());

        runner.step("type:goods_title_et=自家种的蜜柚");
        runner.step("tap:confirm_publish_tv");
        assertEquals("请输入货物详情!", ShadowToast.getTextOfLatestToast());
        // The title is unique to this test, so a null find shows that the refused submit wrote
        // nothing.
        assertNull(StandinBackend.shared().find("msgBoard", "title", "自家种的蜜柚"));

        runner.step("type:goods_details_et=平和蜜柚二十个，可送到店里");
        runner.step("tap:confirm_publish_tv");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(ShopDetailActivity.class, runner.top().getClass());
        // The offer is found by the title typed above.
        JSONObject offer = StandinBackend.shared().find("msgBoard", "title", "自家种的蜜柚");
        assertEquals("w1", offer.getString("storeId"));
        assertEquals("13800000000", offer.getString("userPhone"));
    }
}
