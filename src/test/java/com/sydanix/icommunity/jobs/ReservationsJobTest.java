/*
 * Seeds one paid venue booking and one dinner booking for a fresh user in StandinBackend, opens
 * ReserveOrderActivity directly and checks that both bookings appear with their store names and
 * state words. The venue line is expected to join the row's categoryText, day, the hour from times
 * and the court from number.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.shopping.order.ReserveOrderActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.StandinBackend;

/** 预定管理 (nothing in the app starts it: the host opens it): the user's venue and meal bookings. */
@RunWith(RobolectricTestRunner.class)
public class ReservationsJobTest {

    @Test
    public void theUsersVenueAndMealBookingsAreListed() throws Exception {
        StandinBackend backend = StandinBackend.shared();
        // a venue slot booked and paid (as Venue's confirmOrder and the payment leave it), and a dinner booked
        backend.table("venueAppointment").add(new JSONObject().put("appointmentId", "w5v").put("orderId", "w5o")
                .put("venueId", "v1_2024-06-02_20_1").put("day", "2024-06-02").put("times", 20).put("number", 1)
                .put("userId", "w5u").put("userPhone", "13800000703").put("storeName", "榕城体育馆")
                .put("categoryText", "羽毛球").put("appointmentTime", "2024-06-02").put("category", 1).put("status", 2)
                .put("createTime", "2024-06-01 09:00:00"));
        // The dinner row goes into canteenAppointment with status 0, a different state from the
        // venue row's 2, so two state words are expected on the one list.
        backend.table("canteenAppointment").add(new JSONObject().put("appointmentId", "w5c").put("userId", "w5u")
                .put("storeId", "w2").put("storeName", "职工食堂").put("category", 0).put("status", 0).put("mealtime", 1)
                .put("count", 1).put("appointmentTime", "2024-05-31").put("info", "晚餐 1位")
                .put("createTime", "2024-05-31 16:00:00"));
        // Signs in as w5u with zero balances; w5u owns both rows added above.
        AppRunner runner = WalletJobTest.mineTab("w5u", "13800000703", 0, 0, 0);
        assertEquals(ReserveOrderActivity.class, runner.step("open:.ui.shopping.order.ReserveOrderActivity").getClass());
        WalletJobTest.shows(runner, "榕城体育馆");
        WalletJobTest.shows(runner, "预约成功");
        // times 20 must read as 20:00 and number 1 as 1号场 in the venue line.
        WalletJobTest.shows(runner, "羽毛球 2024-06-02 20:00 1号场");
        WalletJobTest.shows(runner, "职工食堂");
        WalletJobTest.shows(runner, "预约等待通知");
    }
}
