// Part of the stand-in backend: what happens to a goods order (Shop's "order" table) after it is placed. Each order
// keeps its status history in goodsOrderStatuses (title, content, status, createTime), which the order's detail and
// its follow (listOrderStatus) show. An unpaid order can be cancelled (its goods go back into stock); a paid one
// waiting to be received can be confirmed received, which completes it.
package standin.backend;

import org.json.JSONArray;
import org.json.JSONObject;

class Orders {

    /** The status of a cancelled order and of a received (completed) one. */
    static final int CANCELLED = 3;
    static final int RECEIVED = 24;

    static void register(StandinBackend backend) {
        backend.on("goods-order!listOrderStatus", call -> {
            JSONObject order = backend.find("order", "orderId", call.param("orderId"));
            if (order == null) {
                return StandinBackend.Reply.fail("订单不存在");
            }
            JSONArray rows = order.optJSONArray("goodsOrderStatuses");
            rows = rows == null ? new JSONArray() : rows;
            return StandinBackend.Reply.ok("", rows).put("rows", rows).put("total", rows.length());
        });
        backend.on("goods-order!cancelOrder", call -> {
            JSONObject order = backend.find("order", "orderId", call.param("orderId"));
            if (order == null || order.optBoolean("paid") || order.optInt("orderStatus") == CANCELLED) {
                return StandinBackend.Reply.fail("订单不存在或不能取消");
            }
            JSONArray goodsList = order.optJSONArray("goodsList");
            for (int i = 0; goodsList != null && i < goodsList.length(); i++) {
                JSONObject line = goodsList.getJSONObject(i);
                JSONObject goods = backend.find("goods", "goodsId", line.optString("goodsId"));
                if (goods != null) {
                    goods.put("inventory", goods.optInt("inventory") + line.optInt("cartQuantity"));
                }
            }
            order.put("orderStatus", CANCELLED).put("orderStatusText", "已取消");
            follow(order, "订单已取消", "您已取消订单");
            return StandinBackend.Reply.ok("订单已取消", "");
        });
        backend.on("goods-order!confirmReceived", call -> {
            JSONObject order = backend.find("order", "orderId", call.param("orderId"));
            if (order == null || order.optInt("orderStatus") != 23) {
                return StandinBackend.Reply.fail("订单不存在或未到收货状态");
            }
            order.put("orderStatus", RECEIVED).put("orderStatusText", "已完成");
            follow(order, "订单已完成", "您已确认收货");
            return StandinBackend.Reply.ok("确认收货成功", "");
        });
    }

    /** Adds the order's current status to its history, with the title and content shown in its follow. */
    static void follow(JSONObject order, String title, String content) throws Exception {
        JSONArray statuses = order.optJSONArray("goodsOrderStatuses");
        if (statuses == null) {
            statuses = new JSONArray();
            order.put("goodsOrderStatuses", statuses);
        }
        statuses.put(new JSONObject().put("statusId", order.optString("orderId") + "_" + statuses.length())
                .put("orderId", order.optString("orderId")).put("status", order.optInt("orderStatus"))
                .put("title", title).put("content", content)
                .put("createTime", StandinBackend.now()));
    }
}
