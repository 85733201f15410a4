// Part of the stand-in backend: red gold, the user's reward balance (the user record's rewardAmount, in cents).
// A red packet waiting for a user is its "cashReward" record with isGet 0 (user!findRewardAmount tells the first, the
// home tab's popup shows it); user!receiveReward adds its amount to the balance. The balance's records are the user's
// rows of "rewardRecord" (listed by the generic wallet!listRewardRecord): category 0 received, 2 given, 3 got.
// A transfer to a phone finds the user (user-reward!userInfo) and moves the amount (user-reward!transfer).
package standin.backend;

import org.json.JSONObject;

class RedGold {

    static void register(final StandinBackend backend) {
        backend.on("user!receiveReward", call -> {
            JSONObject user = backend.find("user", "userId", call.param("userId"));
            JSONObject reward = unclaimed(backend, call.param("userId"));
            if (user == null || reward == null) {
                return StandinBackend.Reply.fail("暂无可领取的红包");
            }
            reward.put("isGet", 1);
            user.put("rewardAmount", user.optInt("rewardAmount") + reward.optInt("amount"));
            record(backend, user, 0, "领取红包", reward.optString("title"), reward.optInt("amount"));
            return StandinBackend.Reply.ok("领取成功", reward);
        });
        backend.on("user-reward!userInfo", call -> userInfo(backend, call));
        backend.on("user-reward!transfer", call -> transfer(backend, call, "amount", "rewardAmount", "余额不足", RedGold::record, 2, 3));
    }

    /** The user of the call's phone, who a transfer goes to. */
    static StandinBackend.Reply userInfo(StandinBackend backend, StandinBackend.Call call) throws Exception {
        JSONObject user = backend.find("user", "userPhone", call.param("userPhone"));
        return user == null ? StandinBackend.Reply.fail("该手机号未注册")
                : StandinBackend.Reply.ok("", new JSONObject().put("userId", user.getString("userId")));
    }

    /** A row of a user's records of a balance: its category, the category's text, what it was and the amount. */
    interface Record {
        void add(StandinBackend backend, JSONObject user, int category, String text, String content, int amount) throws Exception;
    }

    /**
     * Moves the call's amount (the param named) of the user records' key from the user to the transferUserId's, with a
     * record for each: category given for the user, got for the other.
     */
    static StandinBackend.Reply transfer(StandinBackend backend, StandinBackend.Call call, String param, String key,
                                         String lacking, Record record, int given, int got) throws Exception {
        JSONObject user = backend.find("user", "userId", call.param("userId"));
        JSONObject to = backend.find("user", "userId", call.param("transferUserId"));
        int amount = StandinBackend.intParam(call, param, 0);
        if (user == null || to == null || amount <= 0) {
            return StandinBackend.Reply.fail("转让失败");
        }
        if (user == to) {
            return StandinBackend.Reply.fail("不能转让给自己");
        }
        if (user.optInt(key) < amount) {
            return StandinBackend.Reply.fail(lacking);
        }
        user.put(key, user.optInt(key) - amount);
        to.put(key, to.optInt(key) + amount);
        record.add(backend, user, given, "转让", "转让给" + to.optString("userPhone"), amount);
        record.add(backend, to, got, "转入", user.optString("userPhone") + "转让", amount);
        return StandinBackend.Reply.ok("转让成功", "");
    }

    /** The user's first red packet not claimed yet, or null. */
    static JSONObject unclaimed(StandinBackend backend, String userId) {
        for (JSONObject reward : backend.records("cashReward", "userId", userId)) {
            if (reward.optInt("isGet") == 0) {
                return reward;
            }
        }
        return null;
    }

    private static void record(StandinBackend backend, JSONObject user, int category, String categoryText, String info,
                               int amount) throws Exception {
        backend.table("rewardRecord").add(0, new JSONObject().put("rewardRecordId", backend.newId())
                .put("userId", user.getString("userId")).put("orderId", "").put("info", info).put("category", category)
                .put("categoryText", categoryText).put("amount", amount).put("houseInfo", "").put("createTime", StandinBackend.now()));
    }
}
