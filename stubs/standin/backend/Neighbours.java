// Part of the stand-in backend: neighbours. The table "relation" (relationId, parentUserId the inviter, userId the
// invited user, remark, contribution in fen, createTime): a user's friends are those they invited, their inviter the
// one who invited them. The neighbour board is the table "neighborInfo" (infoId, communityId, userId, userPhone,
// category 0 second-hand / 1 houses / 2 going out, content, medias, createTime, praiseUserIds): a post shows its
// author's nickname and icon and whether the asking user praised it. Comments are the table "evaluation" (refId the
// post or bulletin, parentId the comment replied to, "" for none, replyUserId): a list holds the comments, each with
// its first replies.
package standin.backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Neighbours {

    /** The replies a comment carries in a list; the rest are read through listSubEvaluation. */
    private static final int SHOWN_REPLIES = 5;

    static void register(StandinBackend backend) {
        backend.on("relation!listRelation", call -> {
            List<JSONObject> friends = new ArrayList<JSONObject>();
            for (JSONObject relation : backend.table("relation")) {
                if (relation.optString("parentUserId").equals(call.param("userId"))) {
                    friends.add(relation(backend, relation, "userId"));
                }
            }
            return StandinBackend.page(friends, call);
        });
        backend.on("relation!relationDetail", call -> {
            JSONObject relation = backend.find("relation", "relationId", call.param("relationId"));
            return relation == null ? StandinBackend.Reply.fail("好友不存在")
                    : StandinBackend.Reply.ok("", relation(backend, relation, "userId"));
        });
        backend.on("relation!parentDetail", call -> {
            JSONObject relation = backend.find("relation", "userId", call.param("userId"));
            return relation == null ? StandinBackend.Reply.fail("暂无邀请人")
                    : StandinBackend.Reply.ok("", relation(backend, relation, "parentUserId"));
        });
        backend.on("relation!saveRemark", call -> {
            JSONObject relation = backend.find("relation", "relationId", call.param("relationId"));
            if (relation == null) {
                return StandinBackend.Reply.fail("好友不存在");
            }
            relation.put("remark", call.param("remark"));
            return StandinBackend.Reply.ok("备注成功", "");
        });
        backend.on("relation!inviteLink", call -> {
            JSONObject user = backend.find("user", "userId", call.param("userId"));
            if (user == null) {
                return StandinBackend.Reply.fail("用户不存在");
            }
            String url = backend.baseUrl() + "/invite?phone=" + user.getString("userPhone");
            String name = user.optString("nickname");
            return StandinBackend.Reply.ok("", new JSONObject().put("msgType", "webpage").put("title", name + "邀请您加入邻居")
                    .put("description", "注册后成为" + name + "的邻居").put("content", name + "邀请您注册成为邻居：" + url)
                    .put("url", url).put("phone", ""));
        });

        backend.on("neighbor-info!listNeighborInfo", call -> {
            List<JSONObject> posts = new ArrayList<JSONObject>();
            for (JSONObject info : backend.table("neighborInfo")) {
                if (info.optString("communityId").equals(call.param("communityId"))
                        && info.optString("category").equals(call.param("category"))) {
                    posts.add(post(backend, info, call.param("userId")));
                }
            }
            return StandinBackend.page(posts, call);
        });
        backend.on("neighbor-info!addNeighborInfo", call -> {
            JSONObject info = new JSONObject()
                    .put("infoId", backend.newId())
                    .put("communityId", call.param("communityId"))
                    .put("userId", call.param("userId"))
                    .put("userPhone", call.param("userPhone"))
                    .put("category", call.param("category"))
                    .put("content", call.param("content"))
                    .put("medias", StandinBackend.medias(call.fileUrls.get("data")))
                    .put("createTime", StandinBackend.now())
                    .put("praiseUserIds", new JSONArray());
            backend.table("neighborInfo").add(0, info);
            return StandinBackend.Reply.ok("发布成功", "");
        });
        backend.on("neighbor-info!detail", call -> {
            JSONObject info = backend.find("neighborInfo", "infoId", call.param("infoId"));
            return info == null ? StandinBackend.Reply.fail("互动不存在") : StandinBackend.Reply.ok("", post(backend, info, call.param("userId")));
        });
        backend.on("neighbor-info!praise", call -> {
            JSONObject info = backend.find("neighborInfo", "infoId", call.param("infoId"));
            if (info == null) {
                return StandinBackend.Reply.fail("互动不存在");
            }
            // isPraised is the state the user saw: a praised post is unpraised, any other praised
            JSONArray kept = new JSONArray();
            JSONArray praised = info.getJSONArray("praiseUserIds");
            for (int i = 0; i < praised.length(); i++) {
                if (!praised.getString(i).equals(call.param("userId"))) {
                    kept.put(praised.getString(i));
                }
            }
            boolean praise = !"1".equals(call.param("isPraised"));
            if (praise) {
                kept.put(call.param("userId"));
            }
            info.put("praiseUserIds", kept);
            return StandinBackend.Reply.ok(praise ? "点赞成功" : "已取消点赞", "");
        });
        backend.on("neighbor-info!delete", call -> {
            JSONObject info = backend.find("neighborInfo", "infoId", call.param("infoId"));
            if (info == null) {
                return StandinBackend.Reply.fail("互动不存在");
            }
            backend.table("neighborInfo").remove(info);
            for (Iterator<JSONObject> it = backend.table("evaluation").iterator(); it.hasNext(); ) {
                if (it.next().optString("refId").equals(info.getString("infoId"))) {
                    it.remove();
                }
            }
            return StandinBackend.Reply.ok("删除成功", "");
        });

        backend.on("evaluation!listEvaluation", call -> {
            List<JSONObject> comments = new ArrayList<JSONObject>();
            for (JSONObject evaluation : backend.table("evaluation")) {
                if (evaluation.optString("refId").equals(call.param("refId")) && evaluation.optString("parentId").isEmpty()) {
                    List<JSONObject> replies = replies(backend, evaluation.getString("evaluationId"));
                    JSONObject comment = comment(backend, evaluation).put("subEvaluationCount", replies.size())
                            .put("subEvaluations", new JSONArray(replies.subList(0, Math.min(SHOWN_REPLIES, replies.size()))));
                    comments.add(comment);
                }
            }
            return StandinBackend.page(comments, call);
        });
        backend.on("evaluation!listSubEvaluation", call -> StandinBackend.page(replies(backend, call.param("evaluationId")), call));
    }

    /** The relation as the relation screens show it: the user the key names (the friend, or the inviter). */
    private static JSONObject relation(StandinBackend backend, JSONObject relation, String key) throws Exception {
        JSONObject user = backend.find("user", "userId", relation.optString(key));
        return new JSONObject()
                .put("relationId", relation.getString("relationId"))
                .put("userNickname", user == null ? "" : user.optString("nickname"))
                .put("userPhone", user == null ? "" : user.optString("userPhone"))
                .put("userIconUrl", user == null ? "" : user.optString("iconUrl"))
                .put("remark", relation.optString("remark"))
                .put("contribution", relation.optInt("contribution"))
                .put("createTime", relation.optString("createTime"));
    }

    /** A post as the board shows it to the user: its author and whether the user praised it. */
    private static JSONObject post(StandinBackend backend, JSONObject info, String userId) throws Exception {
        JSONObject user = backend.find("user", "userId", info.optString("userId"));
        JSONArray praised = info.getJSONArray("praiseUserIds");
        int isPraised = 0;
        for (int i = 0; i < praised.length(); i++) {
            if (praised.getString(i).equals(userId)) {
                isPraised = 1;
            }
        }
        return new JSONObject(info.toString())
                .put("userNickname", user == null ? "" : user.optString("nickname"))
                .put("userIconUrl", user == null ? "" : user.optString("iconUrl"))
                .put("isPraised", isPraised);
    }

    /** The replies to a comment, oldest first, each naming the user it answers. */
    private static List<JSONObject> replies(StandinBackend backend, String evaluationId) throws Exception {
        List<JSONObject> replies = new ArrayList<JSONObject>();
        for (JSONObject evaluation : backend.table("evaluation")) {
            if (evaluation.optString("parentId").equals(evaluationId)) {
                replies.add(0, comment(backend, evaluation));
            }
        }
        return replies;
    }

    private static JSONObject comment(StandinBackend backend, JSONObject evaluation) throws Exception {
        JSONObject replied = backend.find("user", "userId", evaluation.optString("replyUserId"));
        return new JSONObject(evaluation.toString()).put("replyUserNickname", replied == null ? "" : replied.optString("nickname"));
    }
}
