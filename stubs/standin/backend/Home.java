// Part of the stand-in backend: what the start and the home tab ask beyond the generic actions. The home page's
// banner ads with the community's bulletins, its recommended stores, the user's unread counts, the latest app
// version and the user's register and cash rewards, each answered from the records.
package standin.backend;

import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Home {

    private final StandinBackend backend;

    private Home(StandinBackend backend) {
        this.backend = backend;
    }

    static void register(StandinBackend backend) {
        final Home home = new Home(backend);
        backend.on("home-page!listAdsAndBulletin", new StandinBackend.Action() {
            @Override
            public StandinBackend.Reply handle(StandinBackend.Call call) throws Exception {
                return home.adsAndBulletins(call);
            }
        });
        backend.on("home-page!listRecommend", new StandinBackend.Action() {
            @Override
            public StandinBackend.Reply handle(StandinBackend.Call call) {
                return StandinBackend.Reply.ok("", home.inCommunity("store", call));
            }
        });
        backend.on("message-notice!ownerUnreadCount", new StandinBackend.Action() {
            @Override
            public StandinBackend.Reply handle(StandinBackend.Call call) throws Exception {
                return home.unread(call);
            }
        });
        backend.on("app-version!fetchLastOwnerAppVersion", new StandinBackend.Action() {
            @Override
            public StandinBackend.Reply handle(StandinBackend.Call call) {
                return home.lastVersion();
            }
        });
        backend.on("user!registerRewardNew", new StandinBackend.Action() {
            @Override
            public StandinBackend.Reply handle(StandinBackend.Call call) throws Exception {
                return home.registerReward(call);
            }
        });
        backend.on("user!findRewardAmount", new StandinBackend.Action() {
            @Override
            public StandinBackend.Reply handle(StandinBackend.Call call) {
                JSONObject reward = RedGold.unclaimed(backend, call.param("userId"));
                return reward == null ? StandinBackend.Reply.fail("暂无现金奖励") : StandinBackend.Reply.ok("", reward);
            }
        });
    }

    /** data = {ads: the ads of the call's category, bulletins: the community's bulletins}. */
    private StandinBackend.Reply adsAndBulletins(StandinBackend.Call call) throws Exception {
        JSONArray ads = new JSONArray();
        for (JSONObject record : backend.table("ads")) {
            if (StandinBackend.matches(record, call.params)) {
                ads.put(record);
            }
        }
        return StandinBackend.Reply.ok("", new JSONObject().put("ads", ads).put("bulletins", inCommunity("bulletin", call)));
    }

    /** The records of the table in the call's community (records that name none belong to every community). */
    private JSONArray inCommunity(String table, StandinBackend.Call call) {
        Map<String, String> community = Collections.singletonMap("communityId",
                call.param("communityId") == null ? "" : call.param("communityId"));
        JSONArray rows = new JSONArray();
        for (JSONObject record : backend.table(table)) {
            if (StandinBackend.matches(record, community)) {
                rows.put(record);
            }
        }
        return rows;
    }

    /** The user's unread messages, and advices, repairs and reports with news unread, in the community. */
    private StandinBackend.Reply unread(StandinBackend.Call call) throws Exception {
        JSONObject counts = new JSONObject()
                .put("unreadAmount", unreadCount("message", call))
                .put("adviceCount", unreadCount("advice", call))
                .put("repairCount", unreadCount("repair", call))
                .put("reportCount", unreadCount("report", call));
        return StandinBackend.Reply.ok("", counts);
    }

    private int unreadCount(String table, StandinBackend.Call call) {
        int count = 0;
        for (JSONObject record : backend.table(table)) {
            if (record.optString("userId").equals(call.param("userId")) && record.optInt("isRead", 1) == 0
                    && StandinBackend.matches(record, call.params)) {
                count++;
            }
        }
        return count;
    }

    /** The version of highest versionCode; a reply without data when none is published. */
    private StandinBackend.Reply lastVersion() {
        JSONObject last = null;
        for (JSONObject record : backend.table("appVersion")) {
            if (last == null || record.optInt("versionCode") > last.optInt("versionCode")) {
                last = record;
            }
        }
        return last == null ? new StandinBackend.Reply().put("success", true).put("msg", "")
                : StandinBackend.Reply.ok("", last);
    }

    /** The user's register reward and lucky draw; allFinish 1 once both are taken, or when the user has none. */
    private StandinBackend.Reply registerReward(StandinBackend.Call call) throws Exception {
        JSONObject record = backend.find("registerReward", "userId", call.param("userId"));
        if (record == null) {
            return StandinBackend.Reply.ok("", new JSONObject().put("allFinish", 1));
        }
        JSONObject reward = record.getJSONObject("registerReward");
        JSONObject luckyDraw = record.getJSONObject("registerLuckyDraw");
        int allFinish = reward.optInt("isGet") == 1 && luckyDraw.optInt("isGet") == 1 ? 1 : 0;
        return StandinBackend.Reply.ok("", new JSONObject().put("allFinish", allFinish)
                .put("registerReward", reward).put("registerLuckyDraw", luckyDraw));
    }
}
