// Part of the stand-in backend: the user's reservations (预定管理). Meal bookings at a canteen are the
// "canteenAppointment" table's (category 0; mealtime 0 lunch, 1 dinner); venue bookings are Venue's
// "venueAppointment" records (category 1). user-appointment!listAppointmentByUserId lists both, newest first.
// The special users' one-click dinner (user-appointment!oneClickOrder) books today's dinner at the user's canteen
// (the store named by the user's canteenStoreId) or shows the booking made.
package standin.backend;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Reservations {

    static void register(StandinBackend backend) {
        backend.on("user-appointment!listAppointmentByUserId", call -> {
            List<JSONObject> mine = backend.records("canteenAppointment", "userId", call.param("userId"));
            for (JSONObject booking : backend.records("venueAppointment", "userId", call.param("userId"))) {
                // a venue booking as the list shows it: what was booked, and when
                mine.add(new JSONObject(booking.toString()).put("mealtime", booking.optInt("mealtime"))
                        .put("info", booking.optString("categoryText") + " " + booking.optString("day") + " "
                                + booking.optInt("times") + ":00 " + booking.optInt("number") + "号场"));
            }
            mine.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
            return StandinBackend.page(mine, call);
        });
        backend.on("user-appointment!oneClickOrder", call -> {
            JSONObject user = backend.find("user", "userId", call.param("userId"));
            JSONObject store = user == null ? null : backend.find("store", "storeId", user.optString("canteenStoreId"));
            if (store == null) {
                return StandinBackend.Reply.fail("暂无可预定的食堂");
            }
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            JSONObject booking = null;
            for (JSONObject b : backend.table("canteenAppointment")) {
                if (b.optString("userId").equals(user.optString("userId")) && b.optString("appointmentTime").equals(today)
                        && b.optInt("mealtime") == 1) {
                    booking = b;
                }
            }
            if (booking == null && "1".equals(call.param("isAppointment"))) {
                booking = new JSONObject().put("appointmentId", backend.newId()).put("userId", user.optString("userId"))
                        .put("storeId", store.optString("storeId")).put("storeName", store.optString("name"))
                        .put("category", 0).put("status", 0).put("statusText", "预约等待通知").put("mealtime", 1)
                        .put("count", 1).put("appointmentTime", today).put("info", "晚餐 1位")
                        .put("appointmentName", call.param("appointmentName"))
                        .put("appointmentPhone", call.param("appointmentPhone")).put("remark", "")
                        .put("createTime", StandinBackend.now());
                backend.table("canteenAppointment").add(0, booking);
            }
            if (booking == null) {
                return StandinBackend.Reply.ok("", new JSONObject().put("hasAppointmented", 0));
            }
            return StandinBackend.Reply.ok("预定成功", new JSONObject(booking.toString()).put("hasAppointmented", 1));
        });
    }
}
