// Part of the stand-in backend: the payment of orders, shared by every area, and the property fees.
// An order is a record with orderId, userId and realAmount (fen) in a table that its area names with
// Pay.orders(table, paid); paying it moves the user's balance, sets "paid" true and calls the area's hook.
// The balance is the user's accountAmount (fen), which the wallet also shows as its welfareCoupon. Pay screens
// post: trade!walletPay (the 福利券 row: pays the whole order from the balance), goods-order!mixPay (how much the
// balance leaves to a third party), pay!walletPay (the wallet row: checks the pay password that
// pay!updatePayPassword sets, then pays from the balance), trade!checkWeixinTradeOrder, and the result screen's
// goods-order!qrcodePaySuccess.
// Alipay and WeChat are paid in their SDKs (stand-ins that never pay): no order is paid by them.
// Each payment from the balance adds the user's row to "tradeRecord" (the wallet's and the pay manager's records,
// with every amount of wallet!tradeRecordDetail). A WeChat pay code bound with trade!bindWxPay (a code of 18
// digits, the phone's validate code) is kept on the user record (wxBindStatus, wxAuthCode, wxBindTime) until
// trade!unbindWxPay; trade!checkBindStatus tells it.
package standin.backend;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Pay {

    /** What an area does to its order once it is paid (its own status fields). */
    interface Paid {
        void paid(JSONObject order) throws Exception;
    }

    private static final Map<String, Paid> ORDER_TABLES = new LinkedHashMap<String, Paid>();
    private static StandinBackend backend;

    /** Names a table of orders that the pay actions may pay, with the area's hook. */
    static synchronized void orders(String table, Paid paid) {
        ORDER_TABLES.put(table, paid);
    }

    static void register(final StandinBackend backend) {
        Pay.backend = backend;
        backend.on("trade!walletPay", call -> pay(call.param("userId"), call.param("orderId")));
        backend.on("goods-order!mixPay", call -> {
            JSONObject order = order(call.param("orderId"));
            JSONObject user = backend.find("user", "userId", call.param("userId"));
            if (order == null || user == null || order.optBoolean("paid")) {
                return StandinBackend.Reply.fail("订单不存在或已支付");
            }
            int rest = Math.max(0, order.optInt("realAmount") - user.optInt("accountAmount"));
            return StandinBackend.Reply.ok("", new JSONObject().put("thirdPartAmount", rest));
        });
        backend.on("pay!updatePayPassword", call -> {
            JSONObject user = backend.find("user", "userId", call.param("userId"));
            String password = call.param("payPassword");
            if (user == null || password == null || password.isEmpty()) {
                return StandinBackend.Reply.fail("支付密码设置失败");
            }
            user.put("payPassword", password).put("hasSetPayPwd", true);
            return StandinBackend.Reply.ok("支付密码设置成功", "");
        });
        backend.on("pay!walletPay", call -> {
            JSONObject user = backend.find("user", "userId", call.param("userId"));
            if (user == null || !user.has("payPassword")) {
                return StandinBackend.Reply.fail("尚未设置支付密码");
            }
            if (!user.getString("payPassword").equals(call.param("payPassword"))) {
                return StandinBackend.Reply.fail("支付密码错误");
            }
            return pay(call.param("userId"), call.param("refEntityId"));
        });
        backend.on("trade!checkWeixinTradeOrder", call -> {
            JSONObject order = order(call.param("orderId"));
            return order != null && order.optBoolean("paid") ? StandinBackend.Reply.ok("支付成功", order)
                    : StandinBackend.Reply.fail("订单未支付");
        });
        // the result screen after a balance payment shows the paid order
        backend.on("goods-order!qrcodePaySuccess", call -> {
            JSONObject order = order(call.param("orderId"));
            if (order == null || !order.optBoolean("paid")) {
                return StandinBackend.Reply.fail("订单未支付");
            }
            return StandinBackend.Reply.ok("支付成功", new JSONObject().put("orderId", order.getString("orderId"))
                    .put("createTime", order.optString("createTime")).put("realAmount", order.optInt("realAmount"))
                    .put("orderAmount", order.optInt("orderAmount", order.optInt("realAmount")))
                    .put("couponPreferentialAmount", order.optInt("couponPreferentialAmount"))
                    .put("storePreferentialAmount", order.optInt("storePreferentialAmount"))
                    .put("selfCommission", order.optInt("selfCommission")).put("payChannelText", "余额支付"));
        });
        registerFees(backend);
        registerBinding(backend);
    }

    /** The pay code binding and the trade records' detail. */
    private static void registerBinding(final StandinBackend backend) {
        backend.on("trade!checkBindStatus", call -> {
            JSONObject user = backend.find("user", "userId", call.param("userId"));
            if (user == null) {
                return StandinBackend.Reply.fail("用户不存在");
            }
            int wx = user.optInt("wxBindStatus");
            int ali = user.optInt("aliBindStatus");
            return StandinBackend.Reply.ok("", new JSONObject()
                    .put("wxBindStatus", wx).put("wxBindStatusText", wx == 1 ? "已绑定" : "未绑定")
                    .put("wxBindTime", user.optString("wxBindTime"))
                    .put("aliBindStatus", ali).put("aliBindStatusText", ali == 1 ? "已绑定" : "未绑定")
                    .put("aliBindTime", user.optString("aliBindTime")));
        });
        backend.on("trade!bindWxPay", call -> {
            JSONObject user = backend.find("user", "userId", call.param("userId"));
            String phone = call.param("userPhone");
            if (user == null) {
                return StandinBackend.Reply.fail("用户不存在");
            }
            if (call.param("validateCode") == null || !call.param("validateCode").equals(backend.sentCode(phone))) {
                return StandinBackend.Reply.fail("验证码错误");
            }
            if (user.optInt("wxBindStatus") == 1) {
                return StandinBackend.Reply.fail("已绑定付款码");
            }
            user.put("wxBindStatus", 1).put("wxAuthCode", call.param("authCode")).put("wxBindPhone", phone)
                    .put("wxBindTime", StandinBackend.now()).put("bindThirdpartPay", 1);
            return StandinBackend.Reply.ok("绑定成功", "");
        });
        backend.on("trade!unbindWxPay", call -> {
            JSONObject user = backend.find("user", "userId", call.param("userId"));
            if (user == null || user.optInt("wxBindStatus") != 1) {
                return StandinBackend.Reply.fail("尚未绑定付款码");
            }
            user.put("wxBindStatus", 0).put("bindThirdpartPay", 0);
            user.remove("wxAuthCode");
            user.remove("wxBindTime");
            return StandinBackend.Reply.ok("解绑成功", "");
        });
        backend.on("wallet!tradeRecordDetail", call -> {
            JSONObject record = backend.find("tradeRecord", "orderId", call.param("orderId"));
            return record == null ? StandinBackend.Reply.fail("记录不存在") : StandinBackend.Reply.ok("", record);
        });
    }

    /** Adds the user's trade record of a payment from the balance, with the amounts its detail shows. */
    static void tradeRecord(String userId, String orderId, String name, int orderAmount, int paid, String channel) throws Exception {
        backend.table("tradeRecord").add(0, new JSONObject().put("tradeRecordId", backend.newId()).put("userId", userId)
                .put("orderId", orderId).put("name", name).put("amount", paid).put("realAmount", paid)
                .put("orderAmount", orderAmount).put("storePreferentialAmount", 0)
                .put("couponPreferentialAmount", orderAmount - paid).put("userCashBack", 0)
                .put("status", 1).put("statusText", "已支付").put("payChannelText", channel)
                .put("localTradeNum", "T" + orderId).put("thirdpartTradeNum", "").put("closeReason", "")
                .put("createTime", StandinBackend.now()));
    }

    /** The order of that id in any order table, or null. */
    static synchronized JSONObject order(String orderId) {
        for (String table : ORDER_TABLES.keySet()) {
            JSONObject order = backend.find(table, "orderId", orderId);
            if (order != null) {
                return order;
            }
        }
        return null;
    }

    /** Pays the user's order from the user's balance. */
    static StandinBackend.Reply pay(String userId, String orderId) throws Exception {
        JSONObject user = backend.find("user", "userId", userId);
        JSONObject order = order(orderId);
        if (user == null || order == null || !userId.equals(order.optString("userId"))) {
            return StandinBackend.Reply.fail("订单不存在");
        }
        if (order.optBoolean("paid")) {
            return StandinBackend.Reply.fail("订单已支付");
        }
        int amount = order.optInt("realAmount");
        if (user.optInt("accountAmount") < amount) {
            return StandinBackend.Reply.fail("余额不足");
        }
        user.put("accountAmount", user.optInt("accountAmount") - amount);
        order.put("paid", true);
        tradeRecord(userId, orderId, order.has("storeName") ? order.getString("storeName")
                : order.has("feeIds") ? "物业缴费" : order.optString("name", "订单支付"),
                order.optInt("orderAmount", amount), amount, "余额支付");
        for (Map.Entry<String, Paid> entry : ORDER_TABLES.entrySet()) {
            if (backend.table(entry.getKey()).contains(order)) {
                entry.getValue().paid(order);
            }
        }
        return StandinBackend.Reply.ok("支付成功", order);
    }

    /**
     * Property fees: the table "propertyFee" (feeId, householdId, status 2 unpaid / 3 paid, feeAmount...) is
     * listed by the generic listPropertyFee; an order of fees goes into "propertyFeeOrder" and, once paid, marks
     * its fees paid.
     */
    private static void registerFees(final StandinBackend backend) {
        orders("propertyFeeOrder", order -> {
            for (String feeId : order.getString("feeIds").split(",")) {
                backend.find("propertyFee", "feeId", feeId).put("status", 3);
            }
        });
        backend.on("property-fee!propertyFeeDetail", call -> {
            JSONObject fee = backend.find("propertyFee", "feeId", call.param("feeId"));
            return fee == null ? StandinBackend.Reply.fail("账单不存在") : StandinBackend.Reply.ok("", fee);
        });
        backend.on("property-fee!submitOrder", call -> {
            JSONArray fees = unpaidFees(call.param("feeIds"));
            if (fees == null) {
                return StandinBackend.Reply.fail("账单不存在或已缴");
            }
            int amount = total(fees);
            return StandinBackend.Reply.ok("", new JSONObject().put("feeAmount", amount).put("preferentialAmount", 0)
                    .put("pointAmount", 0).put("point", 0).put("realAmount", amount));
        });
        backend.on("property-fee!confirmOrder", call -> {
            JSONArray fees = unpaidFees(call.param("feeIds"));
            if (fees == null) {
                return StandinBackend.Reply.fail("账单不存在或已缴");
            }
            int amount = total(fees);
            JSONObject order = new JSONObject().put("orderId", backend.newId()).put("userId", call.param("userId"))
                    .put("householdId", call.param("householdId")).put("feeIds", call.param("feeIds"))
                    .put("feeAmount", amount).put("preferentialAmount", 0).put("realAmount", amount).put("paid", false)
                    .put("createTime", StandinBackend.now());
            backend.table("propertyFeeOrder").add(order);
            return StandinBackend.Reply.ok("", order);
        });
    }

    private static int total(JSONArray fees) throws Exception {
        int amount = 0;
        for (int i = 0; i < fees.length(); i++) {
            amount += fees.getJSONObject(i).optInt("feeAmount");
        }
        return amount;
    }

    /** The unpaid fees of the comma-separated ids, or null when one is missing or paid. */
    private static JSONArray unpaidFees(String feeIds) {
        JSONArray fees = new JSONArray();
        for (String feeId : (feeIds == null ? "" : feeIds).split(",")) {
            JSONObject fee = backend.find("propertyFee", "feeId", feeId);
            if (fee == null || fee.optInt("status") != 2) {
                return null;
            }
            fees.put(fee);
        }
        return fees;
    }
}
