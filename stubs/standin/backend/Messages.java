// Part of the stand-in backend: the message centre. The table "message" (messageId, userId, communityId, title,
// content, createTime, msgCategory, refId the record it is about, linkUrl, msgFromIcon, isRead 0 / 1) holds a user's
// messages in a community; the centre shows them in four groups by msgCategory, the codes the app reads: platform
// ("00", "09", "010"), activities ("011"), interactions (comments: "03", "04") and property ("01" fees, "02"
// bulletins, "05" advice, "06" repairs, "07" reports, "08").
package standin.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Messages {

    private static final Map<String, List<String>> GROUPS = new HashMap<String, List<String>>();

    static {
        GROUPS.put("system", Arrays.asList("00", "09", "010"));
        GROUPS.put("dynamic", Arrays.asList("011"));
        GROUPS.put("interact", Arrays.asList("03", "04"));
        GROUPS.put("property", Arrays.asList("01", "02", "05", "06", "07", "08"));
    }

    static void register(StandinBackend backend) {
        backend.on("message-notice!messageHomePage", call -> {
            JSONObject home = new JSONObject();
            for (String group : GROUPS.keySet()) {
                List<JSONObject> messages = messages(backend, call, group);
                if (messages.isEmpty()) {
                    continue;
                }
                int unread = 0;
                for (JSONObject message : messages) {
                    unread += message.optInt("isRead") == 0 ? 1 : 0;
                }
                home.put(group, new JSONObject().put("lastMessage", messages.get(0).optString("title"))
                        .put("createTime", messages.get(0).optString("createTime")).put("unreadCount", unread));
            }
            return StandinBackend.Reply.ok("", home);
        });
        String[][] lists = {{"System", "system"}, {"Dynamic", "dynamic"}, {"Interact", "interact"}, {"Property", "property"}};
        for (String[] list : lists) {
            backend.on("message-notice!list" + list[0] + "Message", call -> {
                List<JSONObject> all = messages(backend, call, list[1]);
                return StandinBackend.page(all, call);
            });
        }
        for (String detail : new String[] {"messageDetail", "dynamicMessageDetail"}) {
            backend.on("message-notice!" + detail, call -> {
                JSONObject message = backend.find("message", "messageId", call.param("messageId"));
                return message == null ? StandinBackend.Reply.fail("消息不存在") : StandinBackend.Reply.ok("", message);
            });
        }
        backend.on("message-notice!readMessage", call -> {
            JSONObject message = backend.find("message", "messageId", call.param("messageId"));
            if (message == null || !message.optString("userId").equals(call.param("userId"))) {
                return StandinBackend.Reply.fail("消息不存在");
            }
            message.put("isRead", 1);
            return StandinBackend.Reply.ok("", "");
        });
    }

    /** The user's messages of the group in the call's community, the newest first. */
    private static List<JSONObject> messages(StandinBackend backend, StandinBackend.Call call, String group) {
        Map<String, String> mine = new HashMap<String, String>();
        mine.put("userId", call.param("userId"));
        mine.put("communityId", call.param("communityId") == null ? "" : call.param("communityId"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject message : backend.table("message")) {
            if (message.optString("userId").equals(call.param("userId")) && StandinBackend.matches(message, mine)
                    && GROUPS.get(group).contains(message.optString("msgCategory"))) {
                found.add(message);
            }
        }
        Collections.sort(found, (a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
        return found;
    }
}
