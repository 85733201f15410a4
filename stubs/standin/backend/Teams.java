// Part of the stand-in backend: the teams (user groups). The groups are the "userGroup" table's; their people the
// "groupUser" table's (one row per group and user: status 0 in the group, 1 applying, 2 refused or put out;
// category 0 the owner, 1 a manager, 2 a member; a nickname of their own in the group); their stores the
// "groupStore" table's (groupId, storeId of the "store" table). A user's groups are those it is in; the others are
// offered to join.
package standin.backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Teams {

    private final StandinBackend backend;

    private Teams(StandinBackend backend) {
        this.backend = backend;
    }

    static void register(StandinBackend backend) {
        final Teams teams = new Teams(backend);
        backend.on("user-group!listGroup", teams::listGroup);
        backend.on("user-group!showGroupInfo", teams::groupInfo);
        backend.on("user-group!updataGroupInfo", call -> {
            JSONObject group = backend.find("userGroup", "groupId", call.param("groupId"));
            if (group == null) {
                return StandinBackend.Reply.fail("团体不存在");
            }
            group.put("notice", call.param("notice"));
            return StandinBackend.Reply.ok("修改成功", group);
        });
        backend.on("user-group!addUserToGroup", teams::join);
        backend.on("user-group!listGroupUser", call -> StandinBackend.page(teams.people(call.param("groupId"), 0), call));
        backend.on("user-group!listAddGroupInfo", call -> StandinBackend.page(teams.people(call.param("groupId"), 1), call));
        backend.on("user-group!listStore", call -> StandinBackend.page(teams.stores(call.param("groupId")), call));
        backend.on("user-group!searchGroup", call -> {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject group : backend.table("userGroup")) {
                if (group.optString("groupName").contains(call.param("searchName") == null ? "" : call.param("searchName"))) {
                    found.add(group);
                }
            }
            return StandinBackend.page(found, call);
        });
        backend.on("user-group!searchStoreByLike", call -> {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject store : backend.table("store")) {
                if (store.optString("storeName").contains(call.param("searchName") == null ? "" : call.param("searchName"))) {
                    found.add(teamStore(store));
                }
            }
            return StandinBackend.page(found, call);
        });
        backend.on("user-group!showUserInfo", call -> {
            JSONObject person = teams.person(call.param("groupBuyId"), call.param("userId"));
            return person == null ? StandinBackend.Reply.fail("团员不存在") : teams.topLevel(StandinBackend.Reply.ok("", person), person);
        });
        // the nickname's screen: shown (the group named as groupBuyId) and saved (as groupId, with the nickname)
        backend.on("user-group!showUpdateNickName", call -> {
            String groupId = call.param("groupId") != null ? call.param("groupId") : call.param("groupBuyId");
            JSONObject person = teams.person(groupId, call.param("userId"));
            if (person == null) {
                return StandinBackend.Reply.fail("团员不存在");
            }
            if (call.param("nickname") == null) {
                return teams.topLevel(StandinBackend.Reply.ok("", person), person);
            }
            person.put("nickname", call.param("nickname"));
            return StandinBackend.Reply.ok("修改成功", person);
        });
        backend.on("user-group!updateCategory", call -> {
            JSONObject person = teams.person(call.param("groupId"), call.param("userId"));
            if (person == null) {
                return StandinBackend.Reply.fail("团员不存在");
            }
            person.put("category", Integer.parseInt(call.param("category")));
            return StandinBackend.Reply.ok("设置成功", person);
        });
        backend.on("user-group!updateUserStateInGroup", call -> {
            JSONObject person = teams.person(call.param("groupId"), call.param("userId"));
            if (person == null) {
                return StandinBackend.Reply.fail("申请不存在");
            }
            boolean wasIn = person.optInt("status") == 0;
            person.put("status", Integer.parseInt(call.param("status")));
            return StandinBackend.Reply.ok(person.getInt("status") == 0 ? "已通过" : wasIn ? "已移出" : "已拒绝", person);
        });
        backend.on("user-group!searchUserByPhone", teams::addByPhone);
    }

    /** userInGroup: the groups the user is in; otherGroup: the rest. */
    private StandinBackend.Reply listGroup(StandinBackend.Call call) throws Exception {
        JSONArray in = new JSONArray();
        JSONArray other = new JSONArray();
        for (JSONObject group : backend.table("userGroup")) {
            JSONObject person = person(group.optString("groupId"), call.param("userId"));
            (person != null && person.optInt("status") == 0 ? in : other).put(group);
        }
        return StandinBackend.Reply.ok("", "").put("userInGroup", in).put("otherGroup", other);
    }

    /** gv: the group; cs: how many stores it has; sigv: the stores. */
    private StandinBackend.Reply groupInfo(StandinBackend.Call call) throws Exception {
        JSONObject group = backend.find("userGroup", "groupId", call.param("groupId"));
        if (group == null) {
            return StandinBackend.Reply.fail("团体不存在");
        }
        List<JSONObject> stores = stores(group.optString("groupId"));
        return StandinBackend.Reply.ok("", "").put("gv", group).put("cs", stores.size()).put("sigv", new JSONArray(stores));
    }

    /** The user asks to join: an applicant until a manager passes it. */
    private StandinBackend.Reply join(StandinBackend.Call call) throws Exception {
        JSONObject user = backend.find("user", "userId", call.param("userId"));
        if (user == null || backend.find("userGroup", "groupId", call.param("groupId")) == null) {
            return StandinBackend.Reply.fail("团体不存在");
        }
        JSONObject person = person(call.param("groupId"), call.param("userId"));
        if (person != null && person.optInt("status") == 0) {
            return StandinBackend.Reply.fail("您已在该团体中");
        }
        if (person != null && person.optInt("status") == 1) {
            return StandinBackend.Reply.fail("已申请，请等待审核");
        }
        if (person != null) {
            backend.table("groupUser").remove(person);
        }
        backend.table("groupUser").add(newPerson(call.param("groupId"), user, 1));
        return StandinBackend.Reply.ok("申请已提交，请等待审核", "");
    }

    /** A manager adds the user of the phone number to the group. */
    private StandinBackend.Reply addByPhone(StandinBackend.Call call) throws Exception {
        JSONObject user = backend.find("user", "userPhone", call.param("userPhone"));
        if (user == null) {
            return StandinBackend.Reply.fail("该手机号未注册");
        }
        JSONObject person = person(call.param("groupId"), user.optString("userId"));
        if (person != null && person.optInt("status") == 0) {
            return StandinBackend.Reply.fail("该用户已在团体中");
        }
        if (person != null) {
            person.put("status", 0);
        } else {
            backend.table("groupUser").add(newPerson(call.param("groupId"), user, 0));
        }
        return StandinBackend.Reply.ok("添加成功", "");
    }

    private JSONObject newPerson(String groupId, JSONObject user, int status) throws Exception {
        return new JSONObject().put("groupUserId", backend.newId()).put("groupId", groupId)
                .put("userId", user.optString("userId")).put("nickname", user.optString("nickname"))
                .put("icon", user.optString("iconUrl")).put("userPhone", user.optString("userPhone"))
                .put("createTime", StandinBackend.now())
                .put("category", 2).put("status", status);
    }

    private JSONObject person(String groupId, String userId) {
        for (JSONObject person : backend.table("groupUser")) {
            if (person.optString("groupId").equals(groupId) && person.optString("userId").equals(userId)) {
                return person;
            }
        }
        return null;
    }

    /** The group's people of the status (0 in the group, 1 applying). */
    private List<JSONObject> people(String groupId, int status) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject person : backend.table("groupUser")) {
            if (person.optString("groupId").equals(groupId) && person.optInt("status") == status) {
                rows.add(person);
            }
        }
        return rows;
    }

    /** The group's stores as the team screens read them: storeName, icon, info. */
    private List<JSONObject> stores(String groupId) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject link : backend.table("groupStore")) {
            JSONObject store = backend.find("store", "storeId", link.optString("storeId"));
            if (link.optString("groupId").equals(groupId) && store != null) {
                rows.add(teamStore(store));
            }
        }
        return rows;
    }

    private static JSONObject teamStore(JSONObject store) throws Exception {
        return new JSONObject().put("storeId", store.optString("storeId")).put("storeName", store.optString("storeName"))
                .put("icon", store.optString("storeIcon")).put("info", store.optString("storeDynamic"));
    }

    /** The screens that read the record from the reply itself get its keys beside success and msg. */
    private StandinBackend.Reply topLevel(StandinBackend.Reply reply, JSONObject record) {
        for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
            String key = keys.next();
            reply.put(key, record.opt(key));
        }
        return reply;
    }
}
