// Part of the stand-in backend: communities, their houses and the households living in them. The table "community"
// (communityId, name, address, city, lon, lan), "house" (houseId, communityId, building, unit, number) and
// "household" (householdId, userId, userPhone, houseId, communityId, category 0 owner / 1 family / 2 tenant,
// realName, sex, idCard, expireTime, authStatus 1 unauthorised / 2 authorised / 3 refused). A user's current
// community is the user record's curCommunityId, curCommunityName and curHouseholdId. A family member is a household
// of a house the user owns; an owner adds members and passes or refuses those who applied.
package standin.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class Community {

    private static final String[] AUTH_TEXTS = {"", "待认证", "已认证", "认证失败"};

    static void register(StandinBackend backend) {
        backend.on("community!listSwitchCommunity", call -> {
            JSONObject user = backend.find("user", "userId", call.param("userId"));
            JSONArray mine = new JSONArray();
            JSONObject current = new JSONObject().put("communityId", "");
            for (JSONObject household : households(backend, call.param("userId"))) {
                JSONObject community = view(backend, household, user);
                mine.put(community);
                if (community.getInt("isCurrent") == 1) {
                    current = community;
                }
            }
            JSONObject curCommunity = backend.find("community", "communityId", user.optString("curCommunityId"));
            if (current.getString("communityId").isEmpty() && curCommunity != null) {
                current = new JSONObject(curCommunity.toString()).put("doorNumber", "");
            }
            return StandinBackend.Reply.ok("", new JSONObject().put("myCommunityList", mine)
                    .put("nearbyCommunityList", near(backend, call, "")).put("curCommunity", current));
        });
        backend.on("community!switchCommunity", call -> {
            JSONObject user = backend.find("user", "userId", call.param("userId"));
            JSONObject household = backend.find("household", "householdId", call.param("householdId"));
            if (household != null && !household.optString("userId").equals(call.param("userId"))) {
                return StandinBackend.Reply.fail("该房屋不属于您");
            }
            user.put("curCommunityId", call.param("communityId"))
                    .put("curCommunityName", call.param("communityName"))
                    .put("curHouseholdId", household == null ? "" : household.getString("householdId"))
                    .put("authStatus", household == null ? 1 : household.getInt("authStatus"));
            return StandinBackend.Reply.ok("切换成功", "");
        });
        backend.on("community!listSearchCommunity", call -> StandinBackend.Reply.ok("", near(backend, call, call.param("communityName"))));
        backend.on("community!listCommunity", call -> {
            JSONArray all = near(backend, call, call.param("communityName"));
            int start = Integer.parseInt(call.param("start"));
            int limit = Integer.parseInt(call.param("limit"));
            JSONArray rows = new JSONArray();
            for (int i = start; i < all.length() && i < start + limit; i++) {
                rows.put(all.get(i));
            }
            return StandinBackend.Reply.ok("", rows).put("rows", rows).put("total", all.length());
        });
        backend.on("community!listBuilding", call -> StandinBackend.Reply.ok("", houses(backend, call, "building")));
        backend.on("community!listUnit", call -> StandinBackend.Reply.ok("", houses(backend, call, "unit")));
        backend.on("community!listNumber", call -> StandinBackend.Reply.ok("", houses(backend, call, "number")));
        backend.on("category!householdCategory", call -> StandinBackend.Reply.ok("", new JSONArray(backend.table("householdCategory"))));
        backend.on("community!listMyCommunity", call -> {
            JSONObject user = backend.find("user", "userId", call.param("userId"));
            JSONArray mine = new JSONArray();
            for (JSONObject household : households(backend, call.param("userId"))) {
                mine.put(view(backend, household, user));
            }
            return StandinBackend.Reply.ok("", mine);
        });
        backend.on("community!addMyCommunity", call -> {
            JSONObject user = backend.find("user", "userId", call.param("userId"));
            JSONObject house = backend.find("house", "houseId", call.param("houseId"));
            JSONObject household = new JSONObject()
                    .put("householdId", backend.newId())
                    .put("userId", call.param("userId"))
                    .put("userPhone", call.param("userPhone"))
                    .put("houseId", house.getString("houseId"))
                    .put("communityId", house.getString("communityId"))
                    .put("category", Integer.parseInt(call.param("category")))
                    .put("realName", call.param("realname"))
                    .put("sex", Integer.parseInt(call.param("sex")))
                    .put("authStatus", 1);
            if (call.fileUrls.containsKey("data")) {
                household.put("medias", new JSONArray(call.fileUrls.get("data")));
            }
            backend.table("household").add(household);
            user.put("communityIds", join(user.optString("communityIds"), house.getString("communityId")))
                    .put("houseIds", join(user.optString("houseIds"), house.getString("houseId")));
            if (user.optString("curCommunityId").isEmpty()) {
                user.put("curCommunityId", house.getString("communityId"))
                        .put("curCommunityName", backend.find("community", "communityId", house.getString("communityId")).getString("name"))
                        .put("curHouseholdId", household.getString("householdId"));
            }
            return StandinBackend.Reply.ok("提交成功，请等待认证", "");
        });

        backend.on("community!myCommunityDetail", call -> {
            JSONObject household = backend.find("household", "householdId", call.param("householdId"));
            if (household == null) {
                return StandinBackend.Reply.fail("房屋不存在");
            }
            JSONObject house = backend.find("house", "houseId", household.getString("houseId"));
            JSONArray medias = new JSONArray();
            JSONArray uploaded = household.optJSONArray("medias");
            for (int i = 0; uploaded != null && i < uploaded.length(); i++) {
                medias.put(new JSONObject().put("httpPath", uploaded.getString(i)));
            }
            return StandinBackend.Reply.ok("", member(backend, household).put("building", house.getString("building"))
                    .put("unit", house.getString("unit")).put("number", house.getString("number")).put("medias", medias));
        });
        backend.on("community!deleteMyCommunity", call -> {
            JSONObject household = backend.find("household", "householdId", call.param("householdId"));
            if (household == null) {
                return StandinBackend.Reply.fail("房屋不存在");
            }
            backend.table("household").remove(household);
            JSONObject user = backend.find("user", "userId", household.optString("userId"));
            if (user != null) {
                // the user's house and community ids (the push tags) lose those no other house of the user holds
                Set<String> houseIds = new LinkedHashSet<String>();
                Set<String> communityIds = new LinkedHashSet<String>();
                for (JSONObject left : households(backend, user.getString("userId"))) {
                    houseIds.add(left.getString("houseId"));
                    communityIds.add(left.getString("communityId"));
                }
                user.put("houseIds", String.join(",", houseIds)).put("communityIds", String.join(",", communityIds));
                if (household.getString("householdId").equals(user.optString("curHouseholdId"))) {
                    user.put("curHouseholdId", "");
                }
            }
            return StandinBackend.Reply.ok("删除成功", "");
        });

        backend.on("member!listOwnerCommunity", call -> {
            JSONObject user = backend.find("user", "userId", call.param("userId"));
            JSONArray owned = new JSONArray();
            for (JSONObject household : households(backend, call.param("userId"))) {
                if (household.optInt("category") == 0) {
                    owned.put(view(backend, household, user));
                }
            }
            return StandinBackend.Reply.ok("", owned);
        });
        backend.on("member!listMember", call -> {
            JSONArray groups = new JSONArray();
            for (JSONObject owner : households(backend, call.param("userId"))) {
                if (owner.optInt("category") != 0) {
                    continue;
                }
                JSONArray members = new JSONArray();
                for (JSONObject household : backend.table("household")) {
                    if (household.optString("houseId").equals(owner.getString("houseId")) && household != owner) {
                        members.put(member(backend, household));
                    }
                }
                groups.put(new JSONObject().put("communityId", owner.getString("communityId"))
                        .put("communityName", communityName(backend, owner)).put("members", members));
            }
            return StandinBackend.Reply.ok("", groups);
        });
        backend.on("member!HouseholdGrant", call -> {
            for (JSONObject household : households(backend, call.param("useId"))) {
                if (household.optString("houseId").equals(call.param("houseId")) && household.optInt("category") == 0
                        && household.optInt("authStatus") == 2) {
                    return StandinBackend.Reply.ok("", "");
                }
            }
            return StandinBackend.Reply.fail("您还不是该房屋的认证业主，不能添加成员");
        });
        backend.on("member!addMember", call -> {
            JSONObject owner = backend.find("household", "householdId", call.param("householdId"));
            JSONObject memberUser = backend.find("user", "userPhone", call.param("phone"));
            JSONObject household = new JSONObject()
                    .put("householdId", backend.newId())
                    .put("userId", memberUser == null ? "" : memberUser.getString("userId"))
                    .put("userPhone", call.param("phone"))
                    .put("houseId", owner.getString("houseId"))
                    .put("communityId", owner.getString("communityId"))
                    .put("category", Integer.parseInt(call.param("category")))
                    .put("realName", call.param("name"))
                    .put("sex", Integer.parseInt(call.param("sex")))
                    .put("idCard", call.param("idCard") == null ? "" : call.param("idCard"))
                    .put("expireTime", call.param("expireTime") == null ? "" : call.param("expireTime"))
                    .put("authStatus", 2);
            backend.table("household").add(household);
            return StandinBackend.Reply.ok("添加成功", "");
        });
        backend.on("member!memberDetail", call -> {
            JSONObject household = backend.find("household", "householdId", call.param("householdId"));
            return household == null ? StandinBackend.Reply.fail("成员不存在") : StandinBackend.Reply.ok("", member(backend, household));
        });
        backend.on("member!authHousehold", call -> {
            JSONObject household = backend.find("household", "householdId", call.param("householdId"));
            household.put("authStatus", Integer.parseInt(call.param("authStatus")));
            return StandinBackend.Reply.ok(household.getInt("authStatus") == 2 ? "已通过" : "已拒绝", "");
        });
        backend.on("member!deleteMember", call -> {
            JSONObject household = backend.find("household", "householdId", call.param("householdId"));
            if (household == null) {
                return StandinBackend.Reply.fail("成员不存在");
            }
            backend.table("household").remove(household);
            return StandinBackend.Reply.ok("删除成功", "");
        });
    }

    private static List<JSONObject> households(StandinBackend backend, String userId) {
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject household : backend.table("household")) {
            if (household.optString("userId").equals(userId)) {
                mine.add(household);
            }
        }
        return mine;
    }

    private static String communityName(StandinBackend backend, JSONObject household) {
        return backend.find("community", "communityId", household.optString("communityId")).optString("name");
    }

    /** A household as the community lists show it: its community, house and status. */
    private static JSONObject view(StandinBackend backend, JSONObject household, JSONObject user) throws Exception {
        JSONObject community = backend.find("community", "communityId", household.getString("communityId"));
        JSONObject house = backend.find("house", "houseId", household.getString("houseId"));
        return new JSONObject()
                .put("communityId", community.getString("communityId"))
                .put("name", community.getString("name"))
                .put("address", community.optString("address"))
                .put("householdId", household.getString("householdId"))
                .put("houseId", house.getString("houseId"))
                .put("doorNumber", house.getString("building") + house.getString("unit") + house.getString("number"))
                .put("authStatus", household.optInt("authStatus"))
                .put("realName", household.optString("realName"))
                .put("isCurrent", household.getString("householdId").equals(user.optString("curHouseholdId")) ? 1 : 0);
    }

    /** A household as the member screens show it. */
    private static JSONObject member(StandinBackend backend, JSONObject household) throws Exception {
        int category = household.optInt("category");
        JSONObject user = backend.find("user", "userId", household.optString("userId"));
        return new JSONObject()
                .put("householdId", household.getString("householdId"))
                .put("name", household.optString("realName"))
                .put("userPhone", household.optString("userPhone"))
                .put("iconUrl", user == null ? "" : user.optString("iconUrl"))
                .put("sex", household.optInt("sex"))
                .put("idCard", household.optString("idCard"))
                .put("expireTime", household.optString("expireTime"))
                .put("category", category)
                .put("categoryText", backend.find("householdCategory", "value", String.valueOf(category)).getString("text"))
                .put("authStatus", household.optInt("authStatus"))
                .put("authStatusText", AUTH_TEXTS[household.optInt("authStatus")])
                .put("communityName", communityName(backend, household));
    }

    /**
     * The communities whose name holds the text, in the call's city if it names one (with or without 市), nearest to
     * the call's place first; the user holds no authorised house through them (authStatus 1).
     */
    private static JSONArray near(StandinBackend backend, StandinBackend.Call call, String text) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        String city = call.param("city");
        for (JSONObject record : backend.table("community")) {
            if ((text == null || record.optString("name").contains(text))
                    && (city == null || city.isEmpty() || cityName(city).equals(cityName(record.optString("city"))))) {
                JSONObject community = new JSONObject(record.toString()).put("authStatus", 1);
                if (call.param("lon") != null && record.has("lon")) {
                    community.put("distance", meters(Double.parseDouble(call.param("lan")), Double.parseDouble(call.param("lon")),
                            record.getDouble("lan"), record.getDouble("lon")));
                }
                found.add(community);
            }
        }
        Collections.sort(found, (a, b) -> Double.compare(a.optDouble("distance", 0), b.optDouble("distance", 0)));
        return new JSONArray(found);
    }

    /** A city's name without the 市 the app's city list adds ("厦门市" and "厦门" are one city). */
    private static String cityName(String city) {
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    private static double meters(double lan1, double lon1, double lan2, double lon2) {
        double dLan = Math.toRadians(lan2 - lan1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLan / 2) * Math.sin(dLan / 2) + Math.cos(Math.toRadians(lan1)) * Math.cos(Math.toRadians(lan2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The community's distinct buildings, the building's units, or the unit's houses (key "number"), those holding
     * the search text.
     */
    private static JSONArray houses(StandinBackend backend, StandinBackend.Call call, String key) throws Exception {
        Set<String> seen = new LinkedHashSet<String>();
        JSONArray rows = new JSONArray();
        String search = call.param("searchContent");
        for (JSONObject house : backend.table("house")) {
            if (!house.optString("communityId").equals(call.param("communityId"))
                    || call.param("building") != null && !call.param("building").equals(house.optString("building"))
                    || call.param("unit") != null && !call.param("unit").equals(house.optString("unit"))
                    || search != null && !house.optString(key).contains(search)
                    || !seen.add(house.optString(key))) {
                continue;
            }
            rows.put(key.equals("number") ? house : new JSONObject().put(key, house.getString(key)));
        }
        return rows;
    }

    private static String join(String list, String id) {
        return list.isEmpty() ? id : list + "," + id;
    }
}
