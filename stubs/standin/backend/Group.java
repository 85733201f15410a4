// Part of the stand-in backend: group buys beyond the generic list. A group buy's detail with its groups (records,
// each with the users in it and the places left), one group's members, the order form's areas, and the order
// ("groupBuyOrder", paid through Pay): once paid, a launching order opens a new group with the user in it and a
// joining order takes a place in its group.
package standin.backend;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

class Group {

    private final StandinBackend backend;

    private Group(StandinBackend backend) {
        this.backend = backend;
    }

    static void register(StandinBackend backend) {
        final Group group = new Group(backend);
        backend.on("group-buy!groupBuyDetail", group::detail);
        backend.on("group-buy!spellDetail", group::spell);
        backend.on("group-buy!getGroupBuyInfo", group::info);
        backend.on("group-buy!confirmOrder", group::order);
        Pay.orders("groupBuyOrder", group::paid);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** data = {groupBuy, currentTime, groupBuyRecordList: {datas: a page of its groups, total}}. */
    private StandinBackend.Reply detail(StandinBackend.Call call) throws Exception {
        JSONObject groupBuy = backend.find("groupBuy", "groupBuyId", call.param("groupBuyId"));
        if (groupBuy == null) {
            return StandinBackend.Reply.fail("团购不存在");
        }
        int start = Integer.parseInt(call.param("start"));
        int limit = Integer.parseInt(call.param("limit"));
        JSONArray datas = new JSONArray();
        int total = 0;
        for (JSONObject record : backend.table("groupBuyRecord")) {
            if (record.getString("groupBuyId").equals(groupBuy.getString("groupBuyId"))) {
                if (total >= start && datas.length() < limit) {
                    datas.put(record);
                }
                total++;
            }
        }
        return StandinBackend.Reply.ok("", new JSONObject().put("groupBuy", groupBuy)
                .put("currentTime", now("yyyy-MM-dd HH:mm:ss"))
                .put("groupBuyRecordList", new JSONObject().put("datas", datas).put("total", total)));
    }

    /** data = {currentTime, groupBuySpellDetail: the goods, the places left and one entry per member}. */
    private StandinBackend.Reply spell(StandinBackend.Call call) throws Exception {
        JSONObject record = backend.find("groupBuyRecord", "recordId", call.param("recordId"));
        if (record == null) {
            return StandinBackend.Reply.fail("该团不存在");
        }
        JSONObject groupBuy = backend.find("groupBuy", "groupBuyId", record.getString("groupBuyId"));
        JSONArray members = new JSONArray();
        JSONArray users = record.getJSONArray("userList");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = backend.find("user", "userId", users.getString(i));
            members.put(new JSONObject().put("recordId", record.getString("recordId"))
                    .put("groupBuyId", record.getString("groupBuyId")).put("userId", users.getString(i))
                    .put("userIcon", user == null ? "" : user.optString("iconUrl"))
                    .put("userNickname", user == null ? "" : user.optString("nickname"))
                    .put("endTime", record.getString("endTime")));
        }
        JSONObject spell = new JSONObject().put("name", groupBuy.getString("name"))
                .put("iconUrl", groupBuy.getString("iconUrl")).put("price", groupBuy.getInt("price"))
                .put("needNumber", record.getInt("needNumber")).put("groupBuyRecords", members);
        return StandinBackend.Reply.ok("", new JSONObject().put("currentTime", now("yyyy-MM-dd HH:mm:ss"))
                .put("groupBuySpellDetail", spell));
    }

    /** data = {earliestDate: today, groupBuy, areas: the group buy's delivery areas}. */
    private StandinBackend.Reply info(StandinBackend.Call call) throws Exception {
        JSONObject groupBuy = backend.find("groupBuy", "groupBuyId", call.param("groupBuyId"));
        if (groupBuy == null) {
            return StandinBackend.Reply.fail("团购不存在");
        }
        JSONArray areas = new JSONArray();
        for (JSONObject area : backend.table("groupBuyArea")) {
            if (area.getString("groupBuyId").equals(groupBuy.getString("groupBuyId"))) {
                areas.put(area);
            }
        }
        return StandinBackend.Reply.ok("", new JSONObject().put("earliestDate", now("yyyy-MM-dd"))
                .put("groupBuy", groupBuy).put("areas", areas));
    }

    /**
     * Keeps the order unpaid at the group buy's price; joining (joinCategory 0) is refused when the group recordId
     * is closed or holds the user already.
     */
    private StandinBackend.Reply order(StandinBackend.Call call) throws Exception {
        JSONObject groupBuy = backend.find("groupBuy", "groupBuyId", call.param("groupBuyId"));
        if (groupBuy == null) {
            return StandinBackend.Reply.fail("团购不存在");
        }
        if ("0".equals(call.param("joinCategory"))) {
            JSONObject record = backend.find("groupBuyRecord", "recordId", call.param("recordId"));
            if (record == null || record.getInt("status") != 0) {
                return StandinBackend.Reply.fail("该团已满员或已结束");
            }
            JSONArray users = record.getJSONArray("userList");
            for (int i = 0; i < users.length(); i++) {
                if (users.getString(i).equals(call.param("userId"))) {
                    return StandinBackend.Reply.fail("您已在该团中");
                }
            }
        }
        JSONObject order = new JSONObject();
        StandinBackend.fill(order, call);
        order.put("orderId", backend.newId()).put("realAmount", groupBuy.getInt("price")).put("isSupportWelfare", 1)
                .put("paid", false).put("createTime", now("yyyy-MM-dd HH:mm:ss"));
        backend.table("groupBuyOrder").add(0, order);
        return StandinBackend.Reply.ok("下单成功", order);
    }

    /** A paid order puts its user into its group (closed once full), or into a new group it opens. */
    private void paid(JSONObject order) throws Exception {
        String userId = order.getString("userId");
        if ("0".equals(order.getString("joinCategory"))) {
            JSONObject record = backend.find("groupBuyRecord", "recordId", order.getString("recordId"));
            record.getJSONArray("userList").put(userId);
            record.put("needNumber", record.getInt("needNumber") - 1);
            if (record.getInt("needNumber") == 0) {
                record.put("status", 1);
            }
            return;
        }
        JSONObject groupBuy = backend.find("groupBuy", "groupBuyId", order.getString("groupBuyId"));
        JSONObject user = backend.find("user", "userId", userId);
        JSONObject record = new JSONObject().put("recordId", backend.newId()).put("groupBuyId", groupBuy.getString("groupBuyId"))
                .put("userId", userId).put("userIcon", user == null ? "" : user.optString("iconUrl"))
                .put("userNickname", user == null ? "" : user.optString("nickname"))
                .put("needNumber", groupBuy.getInt("numberLimit") - 1).put("status", 0)
                .put("endTime", groupBuy.getString("endTime")).put("userList", new JSONArray().put(userId));
        backend.table("groupBuyRecord").add(0, record);
        order.put("recordId", record.getString("recordId"));
    }
}
