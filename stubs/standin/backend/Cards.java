// Part of the stand-in backend: utility cards (水电卡). The cards on sale are the "card" table's (listed and shown by
// the generic user-card!listCard and cardDetail). Buying one makes an order in "cardOrder" (user-card!confirmOrder),
// paid as every order is (see Pay); once paid, the user gets the card: a "userCardAccount" record holding the card's
// quantity (residual). A user's cards are listed while usable (residual left, expiry not passed) or expired
// (listExpiryCardByUserId); their use is the user's rows of "cardConsumeRecord".
package standin.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Cards {

    static void register(final StandinBackend backend) {
        Pay.orders("cardOrder", order -> {
            JSONObject card = backend.find("card", "cardId", order.getString("cardId"));
            card.put("sellCount", card.optInt("sellCount") + 1);
            backend.table("userCardAccount").add(0, new JSONObject().put("userCardAccountId", backend.newId())
                    .put("userId", order.getString("userId")).put("cardId", card.getString("cardId"))
                    .put("name", card.optString("name")).put("storeName", card.optString("storeName"))
                    .put("iconUrl", card.optString("iconUrl")).put("residual", card.optInt("quantity"))
                    .put("unit", card.optString("unit")).put("businessInfo", card.optString("businessInfo"))
                    .put("phone", card.optString("phone")).put("applicableStore", card.optString("applicableStore"))
                    .put("address", card.optString("address")).put("ruleInfo", card.optString("ruleInfo"))
                    .put("expiryDate", new SimpleDateFormat("yyyy-MM-dd")
                            .format(new Date(System.currentTimeMillis() + 365L * 86400000L))));
        });
        backend.on("user-card!confirmOrder", call -> {
            JSONObject card = backend.find("card", "cardId", call.param("cardId"));
            if (card == null || backend.find("user", "userId", call.param("userId")) == null) {
                return StandinBackend.Reply.fail("卡券不存在");
            }
            JSONObject order = new JSONObject().put("orderId", backend.newId()).put("userId", call.param("userId"))
                    .put("cardId", card.getString("cardId")).put("storeName", card.optString("storeName"))
                    .put("orderAmount", card.optInt("price")).put("realAmount", card.optInt("price"))
                    .put("isSupportWelfare", 1).put("type", 1).put("paid", false).put("createTime", StandinBackend.now());
            backend.table("cardOrder").add(order);
            return StandinBackend.Reply.ok("", order);
        });
        backend.on("user-card!listCardByUserId", call -> StandinBackend.page(cards(backend, call.param("userId"), false), call));
        backend.on("user-card!listExpiryCardByUserId", call -> StandinBackend.page(cards(backend, call.param("userId"), true), call));
        backend.on("user-card!userCardAccountDetail", call -> {
            JSONObject account = backend.find("userCardAccount", "userCardAccountId", call.param("userCardAccountId"));
            return account == null ? StandinBackend.Reply.fail("卡券不存在") : StandinBackend.Reply.ok("", account);
        });
        backend.on("user-card!listCardConsumeRecordByUserId",
                call -> StandinBackend.page(backend.records("cardConsumeRecord", "userId", call.param("userId")), call));
    }

    /** The user's cards, usable (residual left and expiry not passed) or else expired. */
    static List<JSONObject> cards(StandinBackend backend, String userId, boolean expired) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject account : backend.table("userCardAccount")) {
            boolean usable = account.optInt("residual") > 0 && account.optString("expiryDate").compareTo(today) >= 0;
            if (account.optString("userId").equals(userId) && usable != expired) {
                mine.add(account);
            }
        }
        return mine;
    }
}
