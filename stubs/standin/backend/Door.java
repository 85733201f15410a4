// Part of the stand-in backend: the doors (entrance guard). The community's door devices, the door password for a
// household that may open the door (encoded as OpenDoorActivity decodes it), the open records, and the visitor
// passes a household grants for chosen doors and a time.
package standin.backend;

import com.sydanix.corelib.util.DES3;

import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

class Door {

    /** The key text OpenDoorActivity decodes the door password with. */
    static final String DOOR_KEY = "YOUR_DOOR_KEY";

    private final StandinBackend backend;

    private Door(StandinBackend backend) {
        this.backend = backend;
    }

    static void register(StandinBackend backend) {
        final Door door = new Door(backend);
        backend.on("entrance-guard!listDevice", door::devices);
        backend.on("entrance-guard!validatePermission", door::permission);
        backend.on("entrance-guard!saveOpenDoorRecord", door::saveRecord);
        backend.on("entrance-guard!listOpenDoorRecord", door::records);
        backend.on("entrance-guard!saveOpenDoorTempGrant", door::tempGrant);
    }

    /** The doors of the community, without their passwords and households. */
    private StandinBackend.Reply devices(StandinBackend.Call call) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject record : backend.table("device")) {
            if (record.optString("communityId").equals(call.param("communityId"))) {
                JSONObject device = new JSONObject(record.toString());
                device.remove("password");
                device.remove("householdIds");
                rows.put(device);
            }
        }
        return StandinBackend.Reply.ok("", rows);
    }

    /** The door's password for a household among the door's households. */
    private StandinBackend.Reply permission(StandinBackend.Call call) throws Exception {
        JSONObject device = backend.find("device", "code", call.param("code"));
        if (device == null) {
            return StandinBackend.Reply.fail("门禁设备不存在");
        }
        if (!Arrays.asList(device.optString("householdIds").split(",")).contains(call.param("householdId"))) {
            return StandinBackend.Reply.fail("您没有该门的开门权限");
        }
        return StandinBackend.Reply.ok("验证通过", DES3.encode(device.getString("password"), DOOR_KEY));
    }

    /** A household member opened the door with the code. */
    private StandinBackend.Reply saveRecord(StandinBackend.Call call) throws Exception {
        JSONObject device = backend.find("device", "code", call.param("code"));
        if (device == null) {
            return StandinBackend.Reply.fail("门禁设备不存在");
        }
        JSONObject user = backend.find("user", "curHouseholdId", call.param("householdId"));
        JSONObject record = new JSONObject()
                .put("openDoorRecordId", backend.newId())
                .put("householdId", call.param("householdId"))
                .put("code", device.getString("code"))
                .put("deviceName", device.getString("name"))
                .put("category", 0)
                .put("householdName", user == null ? "" : user.optString("realName"))
                .put("householdPhone", user == null ? "" : user.optString("userPhone"))
                .put("createTime", StandinBackend.now());
        backend.table("openDoorRecord").add(0, record);
        return StandinBackend.Reply.ok("保存成功", record);
    }

    /** The household's records, newest first, those whose door or person holds the search text, paged. */
    private StandinBackend.Reply records(StandinBackend.Call call) {
        String search = call.param("searchContent") == null ? "" : call.param("searchContent");
        JSONArray matching = new JSONArray();
        for (JSONObject record : backend.table("openDoorRecord")) {
            if (record.optString("householdId").equals(call.param("householdId"))
                    && (record.optString("deviceName") + record.optString("householdName")
                    + record.optString("visitorName")).contains(search)) {
                matching.put(record);
            }
        }
        int start = call.param("start") == null ? 0 : Integer.parseInt(call.param("start"));
        int limit = call.param("limit") == null ? matching.length() : Integer.parseInt(call.param("limit"));
        JSONArray rows = new JSONArray();
        for (int i = start; i < matching.length() && i < start + limit; i++) {
            rows.put(matching.opt(i));
        }
        return StandinBackend.Reply.ok("", rows).put("rows", rows).put("total", matching.length());
    }

    /** A visitor pass for the chosen doors and time, with a pass code; data is what the app shares. */
    private StandinBackend.Reply tempGrant(StandinBackend.Call call) throws Exception {
        JSONObject grant = new JSONObject();
        StandinBackend.fill(grant, call);
        grant.put("tempGrantId", backend.newId());
        grant.put("passCode", String.format("%08d", new Random().nextInt(100000000)));
        grant.put("createTime", StandinBackend.now());
        backend.table("tempGrant").add(0, grant);
        JSONObject user = backend.find("user", "curHouseholdId", call.param("householdId"));
        String doors = grant.optString("deviceName").replaceAll(",$", "");
        String content = (user == null ? "" : user.optString("realName")) + "邀请您来访，" + grant.optString("beginTime")
                + "至" + grant.optString("endTime") + "可开" + doors + "，通行码：" + grant.getString("passCode");
        return StandinBackend.Reply.ok("", new JSONObject().put("msgType", "text").put("title", "访客通行证")
                .put("description", doors).put("content", content).put("url", grant.getString("passCode")));
    }
}
