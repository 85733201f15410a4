// Part of the stand-in backend: the 我的 tab's account, wallet and points. The balances are the user record's
// (accountAmount in cents, accountPoint, cashCoupon in cents); the wallet's records are the user's rows of the
// "tradeRecord" table. The point missions are the "pointMission" table's (a user's state of one, finished or its award
// received, the "userPointMission" table's); the daily sign-in keeps one "signIn" record per user and day and adds the
// sign-in mission's points to the user's accountPoint, with their row of the points' detail (see Points).
package standin.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Mine {

    private static final String[] MISSIONS = {"inviteFriend", "signIn", "propertyFee", "property", "neighborInfo"};

    static void register(StandinBackend backend) {
        backend.on("account!accountInfo", call -> {
            JSONObject user = backend.find("user", "userId", call.param("userId"));
            if (user == null) {
                return StandinBackend.Reply.fail("用户不存在");
            }
            return StandinBackend.Reply.ok("", wallet(user)
                    .put("cashCouponUsed", user.optInt("cashCouponUsed"))
                    .put("curDiscount", user.optString("curDiscount"))
                    .put("toNextDiscount", user.optInt("toNextDiscount"))
                    .put("nextDiscount", user.optString("nextDiscount"))
                    .put("nextAgainDiscount", user.optString("nextAgainDiscount")));
        });
        backend.on("wallet!walletInfo", call -> {
            JSONObject user = backend.find("user", "userId", call.param("userId"));
            return user == null ? StandinBackend.Reply.fail("用户不存在") : StandinBackend.Reply.ok("", wallet(user));
        });
        // the balance's records: the user's trade records, newest first
        backend.on("wallet!listWelfareCouponRecord", call -> {
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (JSONObject record : backend.table("tradeRecord")) {
                if (record.optString("userId").equals(call.param("userId"))) {
                    mine.add(record);
                }
            }
            return StandinBackend.page(mine, call);
        });
        backend.on("point!listPointMission", call -> {
            JSONObject data = new JSONObject();
            for (String key : MISSIONS) {
                JSONObject mission = new JSONObject(backend.find("pointMission", "missionKey", key).toString());
                JSONObject state = Points.missionState(backend, call.param("userId"), key);
                if (state != null) {
                    mission.put("isFinish", state.getInt("isFinish"));
                }
                if (key.equals("signIn")) {
                    mission.put("isFinish", signed(backend, call.param("userId"), 0) != null ? 2 : 0);
                }
                data.put(key, mission);
            }
            return StandinBackend.Reply.ok("", data);
        });
        backend.on("sign-in!listSignIn", call -> {
            JSONObject today = signed(backend, call.param("userId"), 0);
            JSONObject last = today != null ? today : signed(backend, call.param("userId"), -1);
            JSONObject rule = backend.find("pointMission", "missionKey", "signIn");
            return StandinBackend.Reply.ok("", new JSONObject()
                    .put("isTodaySigned", today != null ? 1 : 0)
                    .put("continuousSignedDay", last == null ? 0 : last.getInt("continuousSignedDay"))
                    .put("ruleInfo", rule.optString("ruleInfo"))
                    .put("signedInfo", today == null ? "" : today.getString("signedInfo")));
        });
        backend.on("sign-in!signIn", call -> {
            String userId = call.param("userId");
            JSONObject user = backend.find("user", "userId", userId);
            if (user == null) {
                return StandinBackend.Reply.fail("用户不存在");
            }
            if (signed(backend, userId, 0) != null) {
                return StandinBackend.Reply.fail("今天已经签到过了");
            }
            JSONObject yesterday = signed(backend, userId, -1);
            int days = yesterday == null ? 1 : yesterday.getInt("continuousSignedDay") + 1;
            JSONObject mission = backend.find("pointMission", "missionKey", "signIn");
            int point = mission.getInt("point");
            user.put("accountPoint", user.optInt("accountPoint") + point);
            Points.detail(backend, user, mission.optString("pointTitle"), 0, point);
            JSONObject record = new JSONObject()
                    .put("signInId", backend.newId())
                    .put("userId", userId)
                    .put("signDate", day(0))
                    .put("point", point)
                    .put("continuousSignedDay", days)
                    .put("signedInfo", "已连续签到" + days + "天，获得" + point + "积分");
            backend.table("signIn").add(record);
            return StandinBackend.Reply.ok("签到成功", record);
        });
    }

    /** The user's balances as the wallet shows them: the account balance is accountAmount. */
    private static JSONObject wallet(JSONObject user) throws Exception {
        return new JSONObject()
                .put("accountId", user.getString("userId"))
                .put("amount", user.optInt("accountAmount"))
                .put("welfareCoupon", user.optInt("accountAmount"))
                .put("point", user.optInt("accountPoint"))
                .put("cashCoupon", user.optInt("cashCoupon"))
                .put("rewardAmount", user.optInt("rewardAmount"));
    }

    /** The user's sign-in of the day (0 today, -1 yesterday), or null. */
    private static JSONObject signed(StandinBackend backend, String userId, int offset) {
        for (JSONObject record : backend.table("signIn")) {
            if (record.optString("userId").equals(userId) && record.optString("signDate").equals(day(offset))) {
                return record;
            }
        }
        return null;
    }

    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }
}
