// Part of the stand-in backend: a property user's wallet (user category 2): property points and the property fee
// balance, the user record's propertyPoint and propertyAmount (cents). Their records are the user's rows of
// "propertyPoint" (category 0-2 in, 3 out) and "propertyAmount" (category 0, 3 in; others out), listed by the generic
// property-store!listPropertyPoint and listpropertyAmount. Points go to another user by phone (userInfo, then
// pointReGift) or become fee balance at the rate of the "propertyExchangeRule" record (pointExchangePropertyFee).
package standin.backend;

import org.json.JSONObject;

class PropertyWallet {

    static void register(final StandinBackend backend) {
        backend.on("property-store!walletInfo", call -> {
            JSONObject user = backend.find("user", "userId", call.param("userId"));
            return user == null ? StandinBackend.Reply.fail("用户不存在") : StandinBackend.Reply.ok("", new JSONObject()
                    .put("propertyPoint", user.optInt("propertyPoint")).put("propertyAmount", user.optInt("propertyAmount")));
        });
        backend.on("property-store!userInfo", call -> RedGold.userInfo(backend, call));
        backend.on("property-store!pointReGift",
                call -> RedGold.transfer(backend, call, "point", "propertyPoint", "积分不足", PropertyWallet::pointRecord, 3, 2));
        backend.on("property-store!exchangeRule", call -> {
            JSONObject rule = backend.table("propertyExchangeRule").isEmpty() ? null : backend.table("propertyExchangeRule").get(0);
            return rule == null ? StandinBackend.Reply.fail("暂无置换规则") : StandinBackend.Reply.ok("", rule);
        });
        backend.on("property-store!pointExchangePropertyFee", call -> {
            JSONObject user = backend.find("user", "userId", call.param("userId"));
            JSONObject rule = backend.table("propertyExchangeRule").isEmpty() ? null : backend.table("propertyExchangeRule").get(0);
            int point = StandinBackend.intParam(call, "point", 0);
            int amount = StandinBackend.intParam(call, "amount", 0);
            if (user == null || rule == null || point <= 0) {
                return StandinBackend.Reply.fail("置换失败");
            }
            if (point * 100 / Integer.parseInt(rule.getString("exchangeRate")) != amount) {
                return StandinBackend.Reply.fail("置换金额有误");
            }
            if (user.optInt("propertyPoint") < point) {
                return StandinBackend.Reply.fail("积分不足");
            }
            user.put("propertyPoint", user.optInt("propertyPoint") - point);
            user.put("propertyAmount", user.optInt("propertyAmount") + amount);
            pointRecord(backend, user, 3, "置换", "积分置换物业费", point);
            backend.table("propertyAmount").add(0, new JSONObject().put("propertyAmountId", backend.newId())
                    .put("userId", user.getString("userId")).put("content", "积分置换物业费").put("category", 0)
                    .put("categoryText", "置换").put("amount", amount).put("createTime", StandinBackend.now()));
            return StandinBackend.Reply.ok("置换成功", "");
        });
    }

    private static void pointRecord(StandinBackend backend, JSONObject user, int category, String typeText, String content,
                                    int point) throws Exception {
        backend.table("propertyPoint").add(0, new JSONObject().put("propertyPointId", backend.newId())
                .put("userId", user.getString("userId")).put("content", content).put("category", category)
                .put("typeText", typeText).put("point", point).put("createTime", StandinBackend.now()));
    }
}
