// Part of the stand-in backend: the property manager's actions beyond the generic ones. The categories of reports,
// advices and repairs and the community's repair items; the household's reports, repairs and advices (listed by
// status, "null" for all; added unhandled, with the uploaded pictures, or the recording and its timeLength, as their
// medias); comments on a bulletin; the household's rating of a handled record (its score and text kept, the record
// then rated: report and advice status 3, repair status 4).
package standin.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Manager {

    static void register(final StandinBackend backend) {
        backend.on("category!reportCategory", call -> StandinBackend.Reply.ok("", new JSONArray(backend.table("reportCategory"))));
        backend.on("category!adviceCategory", call -> StandinBackend.Reply.ok("", new JSONArray(backend.table("adviceCategory"))));
        backend.on("repair!listRepairItem", call -> StandinBackend.Reply.ok("", new JSONArray(matching(backend, "repairItem", call.params))));
        for (final String noun : new String[]{"report", "repair", "advice"}) {
            String name = Character.toUpperCase(noun.charAt(0)) + noun.substring(1);
            backend.on(noun + "!list" + name, call -> list(backend, noun, call));
            backend.on(noun + "!add" + name, call -> add(backend, noun, call));
        }
        backend.on("evaluation!saveEvaluation", call -> comment(backend, call));
        backend.on("report!evaluateReport", call -> evaluate(backend, "report", 3, call));
        backend.on("advice!evaluateAdvice", call -> evaluate(backend, "advice", 3, call));
        backend.on("repair!evaluate", call -> evaluate(backend, "repair", 4, call));
    }

    private static List<JSONObject> matching(StandinBackend backend, String table, Map<String, String> params) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject record : backend.table(table)) {
            if (StandinBackend.matches(record, params)) {
                rows.add(record);
            }
        }
        return rows;
    }

    /** The household's records of the status asked ("null": any), paged by start and limit. */
    private static StandinBackend.Reply list(StandinBackend backend, String noun, StandinBackend.Call call) {
        Map<String, String> filter = new HashMap<String, String>();
        filter.put("creatorId", call.param("creatorId"));
        if (!"null".equals(call.param("status"))) {
            filter.put("status", call.param("status"));
        }
        List<JSONObject> all = matching(backend, noun, filter);
        return StandinBackend.page(all, call);
    }

    /** A new record, unhandled, named by its category (and repair item), its pictures (or recording) as medias. */
    private static StandinBackend.Reply add(StandinBackend backend, String noun, StandinBackend.Call call) throws Exception {
        JSONObject record = new JSONObject();
        StandinBackend.fill(record, call);
        JSONArray medias = record.has("data") ? (JSONArray) record.remove("data") : new JSONArray();
        for (int i = 0; call.param("timeLength") != null && i < medias.length(); i++) {
            medias.getJSONObject(i).put("timeLength", Long.parseLong(call.param("timeLength")));
        }
        record.put("medias", medias);
        JSONObject category = backend.find(noun + "Category", "value", call.param("category"));
        record.put("categoryText", category == null ? "" : category.optString("text"));
        JSONObject item = backend.find("repairItem", "itemId", call.param("itemId"));
        if (item != null) {
            record.put("itemName", item.optString("name"));
        }
        record.put(noun + "Id", backend.newId());
        record.put("createTime", StandinBackend.now());
        record.put("status", 1).put("statusText", "未处理");
        backend.table(noun).add(0, record);
        return StandinBackend.Reply.ok("提交成功", record);
    }

    /** A user's comment on the record refId names; a bulletin counts its comments. */
    private static StandinBackend.Reply comment(StandinBackend backend, StandinBackend.Call call) throws Exception {
        JSONObject user = backend.find("user", "userId", call.param("userId"));
        if (user == null) {
            return StandinBackend.Reply.fail("用户不存在");
        }
        JSONObject record = new JSONObject();
        StandinBackend.fill(record, call);
        record.put("evaluationId", backend.newId());
        record.put("userNickname", user.optString("nickname")).put("userIconUrl", user.optString("iconUrl"));
        record.put("createTime", StandinBackend.now());
        record.put("subEvaluationCount", 0).put("isStop", 0);
        backend.table("evaluation").add(0, record);
        JSONObject bulletin = backend.find("bulletin", "bulletinId", call.param("refId"));
        if (bulletin != null) {
            bulletin.put("evaluated", bulletin.optInt("evaluated") + 1);
        }
        return StandinBackend.Reply.ok("评论成功", record);
    }

    /** The rating of a handled record: its score (CommEva's "score", or "evaluateScore") and text. */
    private static StandinBackend.Reply evaluate(StandinBackend backend, String noun, int rated,
            StandinBackend.Call call) throws Exception {
        JSONObject record = backend.find(noun, noun + "Id", call.param(noun + "Id"));
        if (record == null) {
            return StandinBackend.Reply.fail("记录不存在");
        }
        String score = call.param("score") != null ? call.param("score") : call.param("evaluateScore");
        record.put("score", Integer.parseInt(score)).put("evaluate", call.param("evaluate"));
        record.put("status", rated).put("statusText", "已评价");
        return StandinBackend.Reply.ok("评价成功", record);
    }
}
