// Part of the stand-in backend: the merchant's side of the codes a user shows, in its plainest form. The user's pay
// code (付款码) is a number that trade!generatePayCode gives (a "payCode" record); the fee code (缴费码) and a card's
// redeem code are the QR texts the app makes itself ({WY:userId} and {KQ:userCardAccountId}, DES3 with the app's QR
// keys). collect(CODE, AMOUNT) is a merchant scanning CODE for AMOUNT (cents; for a card, its units): it charges the
// code's owner from the records (the balance, the property fee balance, the card's residual) and pushes the result
// over the push socket to the owner's session, encoded as the screen showing that code decodes it.
package standin.backend;

import com.sydanix.corelib.util.DES3;

import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONObject;

public class Merchant {

    /** The keys of the app's screens: the QR texts they make and the pushes they read. */
    static final String FEE_QRCODE_KEY = "DES3_QRCODE_KEY_PLACEHOLDER";
    static final String FEE_PUSH_KEY = "DES3_SOCKET_KEY_PLACEHOLDER";
    static final String CARD_QRCODE_KEY = "YOUR_QRCODE_DES_KEY";
    static final String CARD_PUSH_KEY = "YOUR_SOCKET_DES_KEY";

    static void register(final StandinBackend backend) {
        // a new pay code for the user and the pay channel picked: 18 digits, a bare number in the reply
        backend.on("trade!generatePayCode", call -> {
            if (backend.find("user", "userId", call.param("userId")) == null) {
                return StandinBackend.Reply.fail("用户不存在");
            }
            long code = 280000000000000000L + ThreadLocalRandom.current().nextLong(10000000000000000L);
            backend.table("payCode").add(new JSONObject().put("code", String.valueOf(code))
                    .put("userId", call.param("userId")).put("payChannel", call.param("payChannel")).put("createTime", StandinBackend.now()));
            return StandinBackend.Reply.ok("", code);
        });
    }

    /**
     * A merchant collects AMOUNT with the code: charges its owner and pushes the result to the owner's session.
     * Returns the result pushed (plain JSON); throws when the code is no user's.
     */
    public static String collect(String code, int amount) throws Exception {
        StandinBackend backend = StandinBackend.shared();
        synchronized (backend) {
            JSONObject payCode = backend.find("payCode", "code", code);
            if (payCode != null) {
                return push(backend, payCode.getString("userId"), payByCode(backend, payCode, amount), StandinBackend.DES3_KEY);
            }
            String text = decodeOrNull(code, FEE_QRCODE_KEY);
            if (text != null && text.startsWith("{WY:")) {
                String userId = text.substring(4, text.length() - 1);
                return push(backend, userId, payFee(backend, userId, amount), FEE_PUSH_KEY);
            }
            text = decodeOrNull(code, CARD_QRCODE_KEY);
            if (text != null && text.startsWith("{KQ:")) {
                JSONObject account = backend.find("userCardAccount", "userCardAccountId", text.substring(4, text.length() - 1));
                if (account != null) {
                    return push(backend, account.getString("userId"), useCard(backend, account, amount), CARD_PUSH_KEY);
                }
            }
            throw new IllegalArgumentException("no user's code: " + code);
        }
    }

    /** The pay code's payment: from the balance (channel 0, or 4 when the balance covers it), else WeChat's to pay. */
    private static JSONObject payByCode(StandinBackend backend, JSONObject payCode, int amount) throws Exception {
        String userId = payCode.getString("userId");
        int channel = Integer.parseInt(payCode.optString("payChannel", "1"));
        int balance = backend.find("user", "userId", userId).optInt("accountAmount");
        JSONObject order = new JSONObject().put("orderId", backend.newId()).put("userId", userId).put("storeName", "扫码收款")
                .put("orderAmount", amount).put("realAmount", amount).put("payChannel", channel).put("paid", false)
                .put("payCode", payCode.getString("code")).put("createTime", StandinBackend.now());
        backend.table("scanOrder").add(order);
        JSONObject result = new JSONObject().put("orderId", order.getString("orderId")).put("payChannel", channel)
                .put("realAmount", amount).put("thirdpartAmount", channel == 4 ? Math.max(0, amount - balance) : channel == 0 ? 0 : amount);
        if (channel == 1 || channel == 4 && balance < amount) {
            return result.put("status", 0);
        }
        StandinBackend.Reply reply = Pay.pay(userId, order.getString("orderId"));
        if (Boolean.TRUE.equals(reply.values.get("success"))) {
            return result.put("status", 7);
        }
        order.put("orderStatus", 2).put("closeReason", reply.values.get("msg"));
        return result.put("status", 2).put("closeReason", reply.values.get("msg"));
    }

    /** The fee code's payment from the property fee balance (category 1: paid). */
    private static JSONObject payFee(StandinBackend backend, String userId, int amount) throws Exception {
        JSONObject user = backend.find("user", "userId", userId);
        if (user == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        String orderId = backend.newId();
        JSONObject result = new JSONObject().put("orderId", orderId).put("amount", amount)
                .put("houseInfo", user.optString("curCommunityName"));
        if (user.optInt("propertyAmount") < amount) {
            return result.put("category", 2).put("categoryText", "余额不足");
        }
        user.put("propertyAmount", user.optInt("propertyAmount") - amount);
        backend.table("propertyAmount").add(0, new JSONObject().put("propertyAmountId", orderId).put("userId", userId)
                .put("content", "扫码缴物业费").put("category", 1).put("categoryText", "缴费").put("amount", amount)
                .put("createTime", StandinBackend.now()));
        return result.put("category", 1).put("categoryText", "缴费");
    }

    /**
     * The card's use: its residual goes down by the units, with a consume record and a paid scan order (status 7 done,
     * 2 refused) for the units' money value at the card's price (in cents for its quantity of units).
     */
    private static JSONObject useCard(StandinBackend backend, JSONObject account, int units) throws Exception {
        String orderId = backend.newId();
        JSONObject card = backend.find("card", "cardId", account.getString("cardId"));
        int amount = units * card.getInt("price") / card.getInt("quantity");
        JSONObject result = new JSONObject().put("orderId", orderId).put("payChannel", 0).put("realAmount", amount);
        if (account.optInt("residual") < units) {
            return result.put("status", 2).put("closeReason", "卡内余量不足");
        }
        account.put("residual", account.optInt("residual") - units);
        backend.table("cardConsumeRecord").add(0, new JSONObject().put("cardConsumeRecordId", orderId)
                .put("userId", account.getString("userId")).put("userCardAccountId", account.getString("userCardAccountId"))
                .put("name", account.optString("name")).put("iconUrl", account.optString("iconUrl"))
                .put("storeName", account.optString("storeName")).put("quantity", units).put("unit", account.optString("unit"))
                .put("createTime", StandinBackend.now()));
        backend.table("scanOrder").add(new JSONObject().put("orderId", orderId).put("userId", account.getString("userId"))
                .put("storeName", account.optString("storeName")).put("orderAmount", amount).put("realAmount", amount)
                .put("paid", true).put("orderStatus", 1).put("createTime", StandinBackend.now()));
        return result.put("status", 7);
    }

    private static String push(StandinBackend backend, String userId, JSONObject result, String key) throws Exception {
        if (backend.push() == null || !backend.push().send(userId, DES3.encode(result.toString(), key))) {
            System.out.println("[standin] no push session for " + userId);
        }
        return result.toString();
    }

    private static String decodeOrNull(String text, String key) {
        try {
            return DES3.decode(text, key);
        } catch (Exception e) {
            return null;
        }
    }
}
