/*
 * Books a badminton slot at 榕城体育馆 as the seed user and pays it from the balance. It also checks
 * that a slot someone else takes in the meantime is refused. todaysSlots brings each test to the
 * same slot list, and the assertions read venueAppointment and venueOrder rows from
 * StandinBackend.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.homePage.scanpay.ScanPayResultActivity;
import com.sydanix.icommunity.ui.pay.PayActivity;
import com.sydanix.icommunity.ui.shopping.store.VenueDetailInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/** Venue bookings, from the store tab's booking page to the payment from the balance. */
@RunWith(RobolectricTestRunner.class)
public class VenueJobTest {

    /** The returning seed user on today's slots of the seed's badminton courts, reached from the store tab. */
    private static AppRunner todaysSlots() throws Exception {
        // Saved seed login first, then the store tab's booking list, the venue, the sport and the
        // slot page, in that order.
        AppRunner.saveLogin("13800000000", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tapText:商城");
        runner.step("tap:rb_store_appoint");
        runner.step("tapText:榕城体育馆");
        runner.step("tapText:羽毛球");
        runner.step("tap:appoint_now_tv");
        return runner;
    }

    @Test
    public void bookingASlotHoldsItAndPayingConfirmsIt() throws Exception {
        AppRunner runner = todaysSlots();
        runner.step("tapItem:recyclerView_r=0"); // 9:00, court 1
        // The selection counter must show one slot before the order is confirmed.
        assertTrue(runner.texts().toString(), runner.texts().contains("已选场次(1)"));
        runner.step("tap:confirm_order_tv");

        assertEquals(PayActivity.class, runner.top().getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("40.00元"));
        // Confirming holds the slot before payment: the row for time 9 belongs to user 1 for court
        // number 1, with status 0.
        JSONObject slot = StandinBackend.shared().find("venueAppointment", "times", "9");
        assertEquals("1", slot.getString("userId"));
        assertEquals(1, slot.getInt("number"));
        assertEquals(0, slot.getInt("status"));
        runner.step("tap:confirm_btn"); // the welfare row: from the balance
        assertEquals(ScanPayResultActivity.class, runner.top().getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("支付成功"));
        // Payment marks the slot's order paid; slot is the row fetched before paying and is not
        // read again, and its status must now be 2.
        assertTrue(StandinBackend.shared().find("venueOrder", "orderId", slot.getString("orderId")).getBoolean("paid"));
        assertEquals(2, slot.getInt("status"));
    }

    @Test
    public void aSlotBookedMeanwhileIsRefused() throws Exception {
        AppRunner runner = todaysSlots();
        runner.step("tapItem:recyclerView_r=3"); // 10:00, court 2
        // another resident books it while this one looks
        String slotId = "v1_" + runner.top().getIntent().getStringExtra("day") + "_10_2";
        StandinBackend.shared().table("venueAppointment").add(new JSONObject().put("venueId", slotId).put("userId", "2"));
        // Confirming must find the other resident's booking and refuse.
        runner.step("tap:confirm_order_tv");

        assertEquals(VenueDetailInfoActivity.class, runner.top().getClass());
        assertEquals("该场次已被预订，请重新选择", ShadowToast.getTextOfLatestToast());
        // No row for this slot may belong to anyone but user 2, so the refused attempt left no
        // booking of its own.
        for (JSONObject booking : StandinBackend.shared().table("venueAppointment")) {
            assertTrue(booking.toString(), !slotId.equals(booking.getString("venueId")) || booking.getString("userId").equals("2"));
        }
    }
}
