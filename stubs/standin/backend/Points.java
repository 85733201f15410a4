// Part of the stand-in backend: the lucky draw and the points beyond Mine's sign-in. A lucky draw ("luckyDraw" table,
// by luckyId) gives its prize once per user ("luckyDrawRecord"), adds its points to the user's accountPoint and marks
// the user's register lucky draw taken. The points rules are the "pointRule" table's (one per ruleKey, the sign-in's
// finished once the user signed in today); the points mall's goods are the "pointGoods" table's (isPop 1: hot, listed
// in full by the generic listPointGoods); a redeem takes the goods' points from the user's accountPoint and one from
// its inventory, and keeps an "exchangeRecord" and a "pointDetail" row (both listed by the generic list actions, by
// userId); myPoint is the user's accountPoint. A point mission's award (Mine lists the missions) is received once the
// user finished it ("userPointMission": isFinish 1 finished, 2 its award received): its points added.
package standin.backend;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

class Points {

    static void register(final StandinBackend backend) {
        backend.on("lucky-draw!luckyDraw", call -> luckyDraw(backend, call));
        backend.on("point!listPointRule", call -> {
            JSONObject data = new JSONObject();
            for (JSONObject rule : backend.table("pointRule")) {
                JSONObject shown = new JSONObject(rule.toString()).put("isFinish", 0);
                if (rule.optString("ruleKey").equals("signIn") && signedToday(backend, call.param("userId"))) {
                    shown.put("isFinish", 1);
                }
                data.put(rule.optString("ruleKey"), shown);
            }
            return StandinBackend.Reply.ok("", data);
        });
        backend.on("point!listPopPointGoods", call -> {
            JSONArray hot = new JSONArray();
            for (JSONObject goods : backend.table("pointGoods")) {
                if (goods.optInt("isPop") == 1) {
                    hot.put(goods);
                }
            }
            return StandinBackend.Reply.ok("", hot);
        });
        backend.on("point!pointGoodsDetail", call -> {
            JSONObject goods = backend.find("pointGoods", "goodsId", call.param("goodsId"));
            return goods == null ? StandinBackend.Reply.fail("商品不存在") : StandinBackend.Reply.ok("", goods);
        });
        backend.on("point!exchange", call -> exchange(backend, call));
        backend.on("point!receivePointMissionAward", call -> receiveAward(backend, call));
        backend.on("point!myPoint", call -> {
            JSONObject user = backend.find("user", "userId", call.param("userId"));
            return user == null ? StandinBackend.Reply.fail("用户不存在")
                    : StandinBackend.Reply.ok("", new JSONObject().put("point", user.optInt("accountPoint")));
        });
    }

    /** A redeem: the goods' points from the user's, one from its inventory; its record and the points' detail kept. */
    private static StandinBackend.Reply exchange(StandinBackend backend, StandinBackend.Call call) throws Exception {
        JSONObject user = backend.find("user", "userId", call.param("userId"));
        JSONObject goods = backend.find("pointGoods", "goodsId", call.param("goodsId"));
        if (user == null || goods == null) {
            return StandinBackend.Reply.fail("商品不存在");
        }
        if (goods.optInt("inventory") <= 0) {
            return StandinBackend.Reply.fail("库存不足");
        }
        if (user.optInt("accountPoint") < goods.optInt("point")) {
            return StandinBackend.Reply.fail("积分不足");
        }
        user.put("accountPoint", user.optInt("accountPoint") - goods.optInt("point"));
        goods.put("inventory", goods.optInt("inventory") - 1);
        String now = StandinBackend.now();
        JSONObject record = new JSONObject().put("exchangeRecordId", backend.newId()).put("userId", user.optString("userId"))
                .put("goodsId", goods.optString("goodsId")).put("goodsName", goods.optString("name"))
                .put("pointAmount", goods.optInt("point")).put("result", "兑换成功").put("statusText", "待领取")
                .put("createTime", now);
        record.put("orderNum", "P" + record.getString("exchangeRecordId"));
        backend.table("exchangeRecord").add(0, record);
        detail(backend, user, "兑换" + goods.optString("name"), 1, goods.optInt("point"));
        return StandinBackend.Reply.ok("兑换成功", record);
    }

    /** The user's state of the point mission (isFinish 1 finished, 2 its award received), or null. */
    static JSONObject missionState(StandinBackend backend, String userId, String missionKey) {
        for (JSONObject state : backend.table("userPointMission")) {
            if (state.optString("userId").equals(userId) && state.optString("missionKey").equals(missionKey)) {
                return state;
            }
        }
        return null;
    }

    /** The award of the user's finished missions of the category asked (none named: 0): their points added. */
    private static StandinBackend.Reply receiveAward(StandinBackend backend, StandinBackend.Call call) throws Exception {
        JSONObject user = backend.find("user", "userId", call.param("userId"));
        if (user == null) {
            return StandinBackend.Reply.fail("用户不存在");
        }
        String category = call.param("category") == null ? "0" : call.param("category");
        boolean received = false;
        for (JSONObject mission : backend.table("pointMission")) {
            JSONObject state = missionState(backend, user.optString("userId"), mission.optString("missionKey"));
            if (String.valueOf(mission.optInt("category")).equals(category) && state != null && state.optInt("isFinish") == 1) {
                user.put("accountPoint", user.optInt("accountPoint") + mission.optInt("point"));
                state.put("isFinish", 2);
                detail(backend, user, mission.optString("pointTitle"), 0, mission.optInt("point"));
                received = true;
            }
        }
        return received ? StandinBackend.Reply.ok("领取成功", "") : StandinBackend.Reply.fail("没有可领取的奖励");
    }

    /** A row of the user's points' detail: category 0 earned, 1 spent. */
    static void detail(StandinBackend backend, JSONObject user, String content, int category, int point) throws Exception {
        backend.table("pointDetail").add(0, new JSONObject().put("pointDetailId", backend.newId())
                .put("userId", user.optString("userId")).put("content", content).put("category", category)
                .put("point", point).put("createTime", StandinBackend.now()));
    }

    private static boolean signedToday(StandinBackend backend, String userId) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (JSONObject record : backend.table("signIn")) {
            if (record.optString("userId").equals(userId) && record.optString("signDate").equals(today)) {
                return true;
            }
        }
        return false;
    }

    private static StandinBackend.Reply luckyDraw(StandinBackend backend, StandinBackend.Call call) throws Exception {
        JSONObject user = backend.find("user", "userId", call.param("userId"));
        JSONObject draw = backend.find("luckyDraw", "luckyId", call.param("luckyId"));
        if (user == null || draw == null) {
            return StandinBackend.Reply.fail("抽奖活动不存在");
        }
        for (JSONObject record : backend.table("luckyDrawRecord")) {
            if (record.optString("userId").equals(user.optString("userId")) && record.optString("luckyId").equals(draw.optString("luckyId"))) {
                return StandinBackend.Reply.fail("您已经抽过奖了");
            }
        }
        user.put("accountPoint", user.optInt("accountPoint") + draw.optInt("point"));
        backend.table("luckyDrawRecord").add(new JSONObject().put("luckyDrawRecordId", backend.newId())
                .put("userId", user.optString("userId")).put("luckyId", draw.optString("luckyId"))
                .put("point", draw.optInt("point")).put("createTime", StandinBackend.now()));
        detail(backend, user, draw.optString("title"), 0, draw.optInt("point"));
        JSONObject reward = backend.find("registerReward", "userId", user.optString("userId"));
        if (reward != null) {
            reward.getJSONObject("registerLuckyDraw").put("isGet", 1);
        }
        return StandinBackend.Reply.ok("", new JSONObject().put("title", draw.optString("title"))
                .put("content", draw.optString("content")).put("unit", draw.optString("unit")));
    }
}
