// Part of the stand-in backend: the lucky draw and the points beyond Mine's sign-in. A lucky draw ("luckyDraw" table,
// by luckyId) gives its prize once per user ("luckyDrawRecord"), adds its points to the user's accountPoint and marks
// the user's register lucky draw taken.
package standin.backend;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

class Points {

    static void register(final StandinBackend backend) {
        backend.on("lucky-draw!luckyDraw", call -> luckyDraw(backend, call));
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
                .put("point", draw.optInt("point"))
                .put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        JSONObject reward = backend.find("registerReward", "userId", user.optString("userId"));
        if (reward != null) {
            reward.getJSONObject("registerLuckyDraw").put("isGet", 1);
        }
        return StandinBackend.Reply.ok("", new JSONObject().put("title", draw.optString("title"))
                .put("content", draw.optString("content")).put("unit", draw.optString("unit")));
    }
}
