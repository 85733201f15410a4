// Part of the stand-in backend: paying a merchant by scanning its QR code. A merchant's code is a "payQrcode" record
// (sn, storeId, storeUserId); the app reads the sn from the scanned text and asks goods-order!scanningQRCode for the
// store. qrcodePaySubmitOrder prices the amount typed for the pay channel picked (0 the balance, 1 WeChat, 4 the
// balance first, then WeChat for the rest); qrcodePayConfirmOrder makes the order in "scanOrder", paid as every order
// is (see Pay). checkQrcodePaySuspendOrder tells whether the user has an order the merchant suspended (suspend true),
// unpaid. trade!cancelQrcodePay cancels an unpaid scan order (the pay code's shortfall popup, a third party's failure)
// and answers its status, CLOSED as the result screen reads it (支付失败), with the close reason's code.
package standin.backend;

import org.json.JSONObject;

class ScanPay {

    /** A scan order's status once it is closed unpaid (as a refused one is, see Merchant), and why: the user's side. */
    static final int CLOSED = 2, CLOSED_BY_USER = 1;

    static void register(final StandinBackend backend) {
        Pay.orders("scanOrder", order -> order.put("orderStatus", 1));
        backend.on("goods-order!checkQrcodePaySuspendOrder", call -> {
            boolean suspended = false;
            for (JSONObject order : backend.table("scanOrder")) {
                suspended |= order.optString("userId").equals(call.param("userId")) && order.optBoolean("suspend")
                        && !order.optBoolean("paid");
            }
            return StandinBackend.Reply.ok("", suspended);
        });
        backend.on("trade!cancelQrcodePay", call -> {
            JSONObject order = backend.find("scanOrder", "orderId", call.param("orderId"));
            if (order == null || order.optBoolean("paid")) {
                return StandinBackend.Reply.fail("订单不存在或已支付");
            }
            order.put("orderStatus", CLOSED);
            return StandinBackend.Reply.ok("订单已取消", new JSONObject().put("orderId", order.getString("orderId"))
                    .put("status", CLOSED).put("closeReason", CLOSED_BY_USER));
        });
        backend.on("goods-order!scanningQRCode", call -> {
            JSONObject code = backend.find("payQrcode", "sn", call.param("id"));
            JSONObject store = code == null ? null : backend.find("store", "storeId", code.getString("storeId"));
            if (store == null) {
                return StandinBackend.Reply.fail("无效的二维码");
            }
            return StandinBackend.Reply.ok("", new JSONObject().put("storeId", store.getString("storeId"))
                    .put("storeName", store.optString("storeName", store.optString("name")))
                    .put("storeUserId", code.getString("storeUserId")));
        });
        backend.on("goods-order!qrcodePaySubmitOrder", call -> {
            JSONObject order = price(backend, call);
            return order == null ? StandinBackend.Reply.fail("订单有误") : StandinBackend.Reply.ok("", order);
        });
        backend.on("goods-order!qrcodePayConfirmOrder", call -> {
            JSONObject order = price(backend, call);
            if (order == null) {
                return StandinBackend.Reply.fail("订单有误");
            }
            order.put("orderId", backend.newId()).put("userId", call.param("userId")).put("storeUserId", call.param("storeUserId"))
                    .put("orderStatus", 0).put("paid", false).put("createTime", StandinBackend.now());
            backend.table("scanOrder").add(order);
            return StandinBackend.Reply.ok("", order);
        });
    }

    /** The order the call's amount makes at the store, for its pay channel, or null. */
    private static JSONObject price(StandinBackend backend, StandinBackend.Call call) throws Exception {
        JSONObject store = backend.find("store", "storeId", call.param("storeId"));
        JSONObject user = backend.find("user", "userId", call.param("userId"));
        int amount = StandinBackend.intParam(call, "amount", 0);
        if (store == null || user == null || amount <= 0) {
            return null;
        }
        int channel = StandinBackend.intParam(call, "payChannel", 1);
        int balance = user.optInt("accountAmount");
        return new JSONObject().put("storeId", store.getString("storeId"))
                .put("storeName", store.optString("storeName", store.optString("name")))
                .put("orderAmount", amount).put("realAmount", amount).put("couponPreferentialAmount", 0)
                .put("storePreferentialAmount", 0).put("isSupportWelfare", 1).put("payChannel", channel)
                .put("welfareAmount", Math.min(balance, amount))
                .put("thirdpartAmount", channel == 4 ? Math.max(0, amount - balance) : channel == 0 ? 0 : amount);
    }
}
