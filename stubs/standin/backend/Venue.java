// Part of the stand-in backend: venue bookings. The stores that take bookings, a venue's next seven days with the
// slots still free, one day's slots (one per hour and court, id "venueInfoId_day_hour_court", booked or free) and
// the booking order ("venueOrder", paid through Pay), which holds its slots (refused when one is booked already)
// until it is paid, when its bookings succeed (status 2).
package standin.backend;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

class Venue {

    /** How many days ahead, today included, a venue can be booked. */
    private static final int DAYS = 7;

    private final StandinBackend backend;

    private Venue(StandinBackend backend) {
        this.backend = backend;
    }

    static void register(StandinBackend backend) {
        final Venue venue = new Venue(backend);
        backend.on("shopping!listAppointmentStore", call -> {
            JSONArray rows = new JSONArray();
            for (JSONObject store : backend.table("appointmentStore")) {
                rows.put(Stores.withDistance(store, call));
            }
            return StandinBackend.Reply.ok("", rows).put("rows", rows).put("total", rows.length());
        });
        backend.on("user-venue!venueAppointmentInfoStatistics", venue::days);
        backend.on("user-venue!listVenueAppointmentInfo", venue::slots);
        backend.on("user-venue!confirmOrder", venue::order);
        Pay.orders("venueOrder", order -> {
            for (JSONObject booking : backend.table("venueAppointment")) {
                if (order.getString("orderId").equals(booking.optString("orderId"))) {
                    booking.put("status", 2);
                }
            }
        });
    }

    private boolean booked(String slotId) {
        return backend.find("venueAppointment", "venueId", slotId) != null;
    }

    /** rows = from day start on, at most limit of the bookable days: the date, its texts and the slots still free. */
    private StandinBackend.Reply days(StandinBackend.Call call) throws Exception {
        JSONObject venue = backend.find("venueInfo", "venueInfoId", call.param("venueInfoId"));
        if (venue == null) {
            return StandinBackend.Reply.fail("场馆不存在");
        }
        int start = Integer.parseInt(call.param("start"));
        int limit = Integer.parseInt(call.param("limit"));
        JSONArray rows = new JSONArray();
        for (int i = start; i < DAYS && i < start + limit; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, i);
            Date date = calendar.getTime();
            String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
            int free = 0;
            for (int hour = venue.getInt("beginTime"); hour < venue.getInt("endTime"); hour++) {
                for (int court = 1; court <= venue.getInt("venueCount"); court++) {
                    free += booked(venue.getString("venueInfoId") + "_" + day + "_" + hour + "_" + court) ? 0 : 1;
                }
            }
            rows.put(new JSONObject().put("day", day).put("dayText", new SimpleDateFormat("MM/dd").format(date))
                    .put("weekText", new SimpleDateFormat("E", Locale.CHINESE).format(date)).put("availableCount", free));
        }
        return StandinBackend.Reply.ok("", rows).put("rows", rows).put("total", DAYS);
    }

    /** rows = the day's slots, hour by hour and court by court; status 1 when booked. */
    private StandinBackend.Reply slots(StandinBackend.Call call) throws Exception {
        JSONObject venue = backend.find("venueInfo", "venueInfoId", call.param("venueInfoId"));
        if (venue == null) {
            return StandinBackend.Reply.fail("场馆不存在");
        }
        JSONArray rows = new JSONArray();
        for (int hour = venue.getInt("beginTime"); hour < venue.getInt("endTime"); hour++) {
            for (int court = 1; court <= venue.getInt("venueCount"); court++) {
                String slotId = venue.getString("venueInfoId") + "_" + call.param("day") + "_" + hour + "_" + court;
                rows.put(new JSONObject().put("goodsId", slotId).put("venueAppointmentInfoId", slotId)
                        .put("day", call.param("day")).put("times", hour).put("number", court)
                        .put("venuePrice", venue.getInt("venuePrice")).put("status", booked(slotId) ? 1 : 0));
            }
        }
        return StandinBackend.Reply.ok("", rows).put("rows", rows).put("total", rows.length());
    }

    /** Books the refs' slots for the user at the venue's price and keeps the order unpaid (type 2: a venue's). */
    private StandinBackend.Reply order(StandinBackend.Call call) throws Exception {
        JSONArray refs = new JSONArray(call.param("refs"));
        int amount = 0;
        for (int i = 0; i < refs.length(); i++) {
            String slotId = refs.getJSONObject(i).getString("venueId");
            JSONObject venue = backend.find("venueInfo", "venueInfoId", slotId.split("_")[0]);
            if (venue == null || booked(slotId)) {
                return StandinBackend.Reply.fail("该场次已被预订，请重新选择");
            }
            amount += venue.getInt("venuePrice");
        }
        String createTime = StandinBackend.now();
        JSONObject order = new JSONObject();
        StandinBackend.fill(order, call);
        order.put("orderId", backend.newId()).put("realAmount", amount).put("isSupportWelfare", 1).put("type", 2)
                .put("paid", false).put("createTime", createTime);
        for (int i = 0; i < refs.length(); i++) {
            JSONObject ref = refs.getJSONObject(i);
            backend.table("venueAppointment").add(new JSONObject().put("appointmentId", backend.newId())
                    .put("orderId", order.getString("orderId")).put("venueId", ref.getString("venueId"))
                    .put("day", call.param("day")).put("times", ref.getInt("times")).put("number", ref.getInt("number"))
                    .put("userId", call.param("userId")).put("userPhone", call.param("userPhone"))
                    .put("storeName", call.param("storeName")).put("categoryText", call.param("venueName"))
                    .put("appointmentTime", call.param("day")).put("category", 1).put("status", 0)
                    .put("createTime", createTime));
        }
        backend.table("venueOrder").add(0, order);
        return StandinBackend.Reply.ok("预订成功", order);
    }
}
