/*
 * Runs group-buy orders from the 商城 tab: groupBuyDetail logs in the seed user (userId 1) and opens
 * one product's detail, and confirm fills the delivery form and submits it. From there a test
 * either launches a new group or joins an open one by its leader's name. It then pays from the
 * balance on PayActivity and reads groupBuyOrder by delivery address and groupBuyRecord by
 * recordId. Each test types its own flat, 501, 502 or 503, so its order is found apart from the
 * others'. The last test fills a group between opening the form and submitting it.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.homePage.scanpay.ScanPayResultActivity;
import com.sydanix.icommunity.ui.pay.PayActivity;
import com.sydanix.icommunity.ui.shopping.onlineGroup.ConfirmGroupActivity;
import com.sydanix.icommunity.ui.shopping.onlineGroup.SpellGroupActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/** Group buys, from the store tab's group page to the payment from the balance. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobTest {

    /** The returning seed user on the detail of the seed's group buy, reached from the store tab. */
    private static AppRunner groupBuyDetail() throws Exception {
        AppRunner.saveLogin("13800000000", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tapText:商城");
        runner.step("tap:rb_store_group");
        runner.step("tapText:赣南脐橙 5斤装");
        return runner;
    }

    /** Fills the order form (delivery to the given address in building 1) and confirms it. */
    private static void confirm(AppRunner runner, String address) throws Exception {
        // All fields are set before tv_confirm_order. The picked area is joined to the typed
        // address in the stored deliveryAddress, e.g. 榕城花园1号楼 + 3单元501.
        runner.step("type:et_group_name=林晓明");
        runner.step("type:et_group_phone=13800000000");
        runner.step("tap:rl_group_area");
        runner.step("tapText:榕城花园1号楼");
        runner.step("type:et_group_address=" + address);
        runner.step("tap:tv_confirm_order");
    }

    private static JSONObject record(String table, String key, String value) throws Exception {
        return StandinBackend.shared().find(table, key, value);
    }

    @Test
    public void launchingAGroupOrdersTheGoodsAndOpensAGroupWithTheUserInIt() throws Exception {
        AppRunner runner = groupBuyDetail();
        runner.step("tap:rl_group_buy");
        runner.step("tap:tv_launch_group");
        confirm(runner, "3单元501");

        assertEquals(PayActivity.class, runner.top().getClass());
        // 39.90元 is the amount the pay screen shows for this order.
        assertTrue(runner.texts().toString(), runner.texts().contains("39.90元"));
        runner.step("tap:confirm_btn"); // the welfare row: from the balance
        assertEquals(ScanPayResultActivity.class, runner.top().getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("支付成功"));
        JSONObject order = record("groupBuyOrder", "deliveryAddress", "榕城花园1号楼3单元501");
        // joinCategory "1" marks the order that opened the group in this test.
        assertEquals("1", order.getString("joinCategory"));
        assertTrue(order.getBoolean("paid"));
        JSONObject group = record("groupBuyRecord", "recordId", order.getString("recordId"));
        // The new group holds only the seed user "1" and still needs 2 more.
        assertEquals("[\"1\"]", group.getJSONArray("userList").toString());
        assertEquals(2, group.getInt("needNumber"));
    }

    @Test
    public void joiningAnOpenGroupTakesOneOfItsPlaces() throws Exception {
        AppRunner runner = groupBuyDetail();
        runner.step("tapText:邻居小陈");
        assertEquals(SpellGroupActivity.class, runner.top().getClass());
        // r1 needs 2 before the join; after it needNumber drops to 1 and "1" is appended after the
        // member "2" already in userList.
        assertTrue(runner.texts().toString(), runner.texts().contains("还差2人"));
        runner.step("tap:tv_join_group");
        confirm(runner, "3单元502");

        assertEquals(PayActivity.class, runner.top().getClass());
        runner.step("tap:confirm_btn");
        JSONObject order = record("groupBuyOrder", "deliveryAddress", "榕城花园1号楼3单元502");
        assertTrue(order.getBoolean("paid"));
        assertEquals("r1", order.getString("recordId"));
        JSONObject group = record("groupBuyRecord", "recordId", "r1");
        assertEquals("[\"2\",\"1\"]", group.getJSONArray("userList").toString());
        assertEquals(1, group.getInt("needNumber"));
    }

    @Test
    public void aGroupThatFilledMeanwhileRefusesTheOrder() throws Exception {
        AppRunner runner = groupBuyDetail();
        runner.step("tapText:邻居老王");
        runner.step("tap:tv_join_group");
        // another neighbour takes the last place while the form is filled in
        JSONObject group = record("groupBuyRecord", "recordId", "r2");
        // Appending user 5 and setting needNumber 0 and status 1 on the found record fills r2
        // after its form has opened and before confirm submits.
        group.getJSONArray("userList").put("5");
        group.put("needNumber", 0).put("status", 1);
        confirm(runner, "3单元503");

        // The order is refused on the form itself: the app stays on ConfirmGroupActivity, and no
        // order exists for flat 503.
        assertEquals(ConfirmGroupActivity.class, runner.top().getClass());
        assertEquals("该团已满员或已结束", ShadowToast.getTextOfLatestToast());
        assertNull(record("groupBuyOrder", "deliveryAddress", "榕城花园1号楼3单元503"));
    }
}
