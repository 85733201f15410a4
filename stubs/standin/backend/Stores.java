// Part of the stand-in backend: the mall tab's stores. Offline stores (mode 1) sorted or filtered as the tab asks,
// with their distance in metres from the user's place; store categories ("storeCategory", each store names its
// categoryId); the stores and goods a search finds; a store's goods and searches in it; favourite stores
// ("storeCollect": a user and a store); and table reservations at a store ("canteenAppointment": status 0 waits
// for the store, 1 is cancelled by the user).
package standin.backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Stores {

    private final StandinBackend backend;

    private Stores(StandinBackend backend) {
        this.backend = backend;
    }

    static void register(StandinBackend backend) {
        final Stores stores = new Stores(backend);
        backend.on("shopping!listOfflineStore", stores::offline);
        backend.on("store-category!listCategory", call -> StandinBackend.Reply.ok("", new JSONArray(backend.table("storeCategory"))));
        backend.on("store-category!listStore", stores::ofCategory);
        backend.on("shopping!search", stores::search);
        backend.on("store!goodsList", call -> StandinBackend.Reply.ok("", stores.goods(call.param("storeId"), "")));
        backend.on("store!search", call -> StandinBackend.Reply.ok("", stores.goods(call.param("storeId"), call.param("searchContent"))));
        backend.on("store!collect", stores::collect);
        backend.on("user-appointment!saveCanteenAppointment", stores::reserve);
        backend.on("user-appointment!canteenAppointmentDetail", call -> {
            JSONObject appointment = backend.find("canteenAppointment", "appointmentId", call.param("appointmentId"));
            return appointment == null ? StandinBackend.Reply.fail("预约不存在") : StandinBackend.Reply.ok("查询成功", appointment);
        });
        backend.on("user-appointment!userCancelCanteenAppointment", stores::cancel);
    }

    /**
     * Offline stores by sortCategory: 0 as listed, 1 by month sales, 2 by distance, 3 member stores, 4 discount
     * stores, 5 those of the category (-1: all), 6 the user's favourites (online ones too).
     */
    private StandinBackend.Reply offline(StandinBackend.Call call) throws Exception {
        int sort = Integer.parseInt(call.param("sortCategory"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject store : backend.table("store")) {
            boolean offline = store.optInt("mode") == 1;
            if (sort == 6 ? Shop.collected(backend, call.param("userId"), store.optString("storeId"))
                    : offline && (sort != 3 || store.optInt("storeCategory") == 0)
                    && (sort != 4 || store.optInt("storeCategory") == 1)
                    && (sort != 5 || "-1".equals(call.param("category")) || store.optString("categoryId").equals(call.param("category")))) {
                found.add(withDistance(store, call));
            }
        }
        if (sort == 1) {
            found.sort(Comparator.comparingInt((JSONObject s) -> s.optInt("monthSales")).reversed());
        } else if (sort == 2) {
            found.sort(Comparator.comparingDouble((JSONObject s) -> s.optDouble("distance")));
        }
        return StandinBackend.page(found, call);
    }

    private StandinBackend.Reply ofCategory(StandinBackend.Call call) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject store : backend.table("store")) {
            if (store.optString("categoryId").equals(call.param("categoryId"))) {
                found.add(withDistance(store, call));
            }
        }
        return StandinBackend.page(found, call);
    }

    /** Stores of the category (when named) whose name holds the words, with all their goods, or with the goods that do. */
    private StandinBackend.Reply search(StandinBackend.Call call) throws Exception {
        String words = call.param("searchContent") == null ? "" : call.param("searchContent").trim();
        String category = call.param("categoryId");
        JSONArray rows = new JSONArray();
        for (JSONObject store : backend.table("store")) {
            if (category != null && !category.isEmpty() && !category.equals(store.optString("categoryId"))) {
                continue;
            }
            JSONArray goods = goods(store.optString("storeId"), store.optString("name").contains(words) ? "" : words);
            if (store.optString("name").contains(words) || goods.length() > 0) {
                rows.put(new JSONObject(store.toString()).put("goodsList", goods));
            }
        }
        return StandinBackend.Reply.ok("", rows);
    }

    /** The store's goods whose name holds the words (all for none), each with its category's name. */
    private JSONArray goods(String storeId, String words) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject goods : backend.table("goods")) {
            if (goods.optString("storeId").equals(storeId) && goods.optString("name").contains(words == null ? "" : words.trim())) {
                JSONObject category = backend.find("goodsCategory", "categoryId", goods.optString("categoryId"));
                rows.put(new JSONObject(goods.toString()).put("categoryName", category == null ? "" : category.optString("name")));
            }
        }
        return rows;
    }

    /** isCollected is what the user had: 0 makes the store a favourite, 1 takes it off. */
    private StandinBackend.Reply collect(StandinBackend.Call call) throws Exception {
        String userId = call.param("userId");
        String storeId = call.param("storeId");
        if (backend.find("store", "storeId", storeId) == null) {
            return StandinBackend.Reply.fail("店铺不存在");
        }
        if ("0".equals(call.param("isCollected"))) {
            if (!Shop.collected(backend, userId, storeId)) {
                backend.table("storeCollect").add(new JSONObject().put("storeId", storeId).put("userId", userId)
                        .put("createTime", StandinBackend.now()));
            }
            return StandinBackend.Reply.ok("收藏成功", "");
        }
        backend.table("storeCollect").removeIf(c -> c.optString("storeId").equals(storeId) && c.optString("userId").equals(userId));
        return StandinBackend.Reply.ok("已取消收藏", "");
    }

    private StandinBackend.Reply reserve(StandinBackend.Call call) throws Exception {
        JSONObject store = backend.find("store", "storeId", call.param("storeId"));
        if (store == null || store.optInt("isAppointment") != 1) {
            return StandinBackend.Reply.fail("该店铺不支持预约");
        }
        JSONObject appointment = new JSONObject().put("appointmentId", backend.newId()).put("userId", call.param("userId"))
                .put("storeId", store.optString("storeId")).put("storeName", store.optString("name")).put("category", 0)
                .put("appointmentName", call.param("appointmentName")).put("appointmentPhone", call.param("appointmentPhone"))
                .put("appointmentTime", call.param("appointmentTime")).put("mealtime", Integer.parseInt(call.param("mealtime")))
                .put("count", Integer.parseInt(call.param("count"))).put("remark", call.param("remark"))
                .put("info", ("0".equals(call.param("mealtime")) ? "午餐 " : "晚餐 ") + call.param("count") + "位")
                .put("status", 0).put("statusText", "待商家确认")
                .put("createTime", StandinBackend.now());
        backend.table("canteenAppointment").add(0, appointment);
        return StandinBackend.Reply.ok("预约成功", appointment);
    }

    /** A reservation still waiting for the store is cancelled. */
    private StandinBackend.Reply cancel(StandinBackend.Call call) throws Exception {
        JSONObject appointment = backend.find("canteenAppointment", "appointmentId", call.param("appointmentId"));
        if (appointment == null) {
            return StandinBackend.Reply.fail("预约不存在");
        }
        if (appointment.optInt("status") != 0) {
            return StandinBackend.Reply.fail("该预约不能取消");
        }
        appointment.put("status", 1).put("statusText", "取消预约");
        return StandinBackend.Reply.ok("预约已取消", appointment);
    }

    /** A copy of the store with its distance in metres from the call's lan and lon. */
    static JSONObject withDistance(JSONObject store, StandinBackend.Call call) throws Exception {
        double lat1 = Math.toRadians(Double.parseDouble(call.param("lan")));
        double lat2 = Math.toRadians(store.optDouble("lan"));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(store.optDouble("lon") - Double.parseDouble(call.param("lon")));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return new JSONObject(store.toString()).put("distance", Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))));
    }
}
