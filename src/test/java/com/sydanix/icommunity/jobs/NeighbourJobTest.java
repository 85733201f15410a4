/*
 * Checks the invite-neighbours pages and the neighbour board through AppRunner for one seeded
 * user, reading the shared StandinBackend to confirm each change. The first test sets a remark on
 * an invited friend, views the inviter, and checks the invite code's URL and its square image. The
 * second posts twice, likes and unlikes a post, comments and replies, then deletes the post and
 * checks that its comments go with it. record and comments query the backend directly, so the
 * asserts see the server's state as well as the screen.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.ui.homePage.neighbours.InteractionDetailActivity;
import com.sydanix.icommunity.ui.homePage.neighbours.NeighbourActivity;
import com.sydanix.icommunity.ui.mine.relation.RelationDetailActivity;
import com.sydanix.icommunity.ui.mine.relation.VisitCodeActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/** Neighbours: the friends a user invited and their inviter (我的 › 邀请邻居), and the neighbour board (邻里互动). */
@RunWith(RobolectricTestRunner.class)
public class NeighbourJobTest {

    /** The stand-in's user of these jobs (陈思远, invited by 王丽, who invited 黄小梅), on the home tab. */
    private static AppRunner start() throws Exception {
        // The login is saved before launch so the app opens signed in on the home tab.
        AppRunner.saveLogin("13800000301", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        return runner;
    }

    /**
     * Looks up one backend record by a field value; the deletion check below expects null once the
     * record is gone.
     */
    private static JSONObject record(String table, String key, String value) throws Exception {
        return StandinBackend.shared().find(table, key, value);
    }

    /** The comments of the post, newest first, as the stand-in holds them. */
    private static List<JSONObject> comments(String infoId) throws Exception {
        // Filters the whole evaluation table on each call, so the polling loops below see comments
        // as they arrive; Stream.toList returns an unmodifiable list.
        return StandinBackend.shared().table("evaluation").stream().filter(e -> e.optString("refId").equals(infoId)).toList();
    }

    @Test
    public void invitedFriendsTheirRemarkTheInviterAndTheInviteCode() throws Exception {
        AppRunner runner = start();
        runner.step("tapText:我的");
        runner.step("tapText:邀请邻居");
        // Phones are masked to their last four digits; 1个好友 counts this user's own invitees, and
        // the second name and number are the inviter's.
        assertTrue(runner.texts().toString(), runner.texts().containsAll(List.of("黄小梅", "*******0303", "1个好友", "王丽", "*******0302")));

        assertEquals(RelationDetailActivity.class, runner.step("tapText:黄小梅").getClass());
        assertTrue(runner.texts().toString(), runner.texts().containsAll(List.of("黄小梅", "设置备注", "¥5.00")));
        // The remark is checked three ways: the toast, the detail screen, and the remark field of
        // relation s2 in the backend.
        runner.step("tap:ll_do_remark");
        runner.step("type:et_remark=小梅");
        runner.step("tap:tv_remark_confirm");
        assertEquals("备注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(runner.texts().toString(), runner.texts().contains("小梅"));
        assertEquals("小梅", record("relation", "relationId", "s2").getString("remark"));
        runner.step("back");
        // Back on the list the remark replaces the friend's name instead of appearing beside it.
        assertTrue(runner.texts().toString(), runner.texts().contains("小梅") && !runner.texts().contains("黄小梅"));

        runner.step("tap:ll_visitor_msg");
        assertTrue(runner.texts().toString(), runner.texts().containsAll(List.of("邀请人详情", "王丽")));
        runner.step("back");
        runner.step("tap:ll_add_friends");
        assertEquals(VisitCodeActivity.class, runner.step("tap:tv_share_barcode").getClass());
        // The share URL carries the signed-in user's phone as the invite parameter.
        assertTrue(runner.top().getIntent().getStringExtra("url").endsWith("/invite?phone=13800000301"));
        ImageView code = runner.top().findViewById(R.id.iv_visit_code);
        // The height must be positive, so the view has been laid out; the bitmap's width must then
        // equal that height, so the code is drawn to the view's size.
        assertTrue(code.getMeasuredHeight() > 0);
        assertEquals(code.getMeasuredHeight(), ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void postTwoLikeAndUnlikeCommentReplyAndDeleteOnesOwn() throws Exception {
        AppRunner runner = start();
        assertEquals(NeighbourActivity.class, runner.step("tapText:邻里互动").getClass());
        // a neighbour's post has no delete control for this user
        runner.step("tapText:闲置婴儿推车出售，九成新，可小区内自提。");
        // The later delete of this user's own post relies on rl_neighbour_del being shown only for
        // one's own posts.
        assertEquals(View.GONE, runner.top().findViewById(R.id.rl_neighbour_del).getVisibility());
        runner.step("back");
        // Each pass opens the compose screen, types the text and submits it, so the board ends
        // with the later post above the earlier one.
        for (String post : new String[] {"书架送人，先到先得", "周末一起去爬鼓山"}) {
            runner.step("tap:iv_neib_add");
            runner.step("type:et_comment=" + post);
            runner.step("tap:header_right_ll");
        }
        assertEquals(NeighbourActivity.class, runner.top().getClass());
        List<String> board = runner.texts();
        assertTrue(board.toString(), board.indexOf("周末一起去爬鼓山") < board.indexOf("书架送人，先到先得"));
        JSONObject climb = record("neighborInfo", "content", "周末一起去爬鼓山");
        // s1 is this user's id in the backend, so the new post is stored as theirs.
        assertEquals("s1", climb.getString("userId"));

        // The first praise box on the board belongs to the newest post, so these taps add s1 to
        // praiseUserIds of the climb record and then remove it.
        runner.step("tap:cb_neighbours_praise");
        assertEquals("[\"s1\"]", climb.getJSONArray("praiseUserIds").toString());
        assertTrue(((CheckBox) runner.top().findViewById(R.id.cb_neighbours_praise)).isChecked());
        runner.step("tap:cb_neighbours_praise");
        assertEquals(0, climb.getJSONArray("praiseUserIds").length());
        assertFalse(((CheckBox) runner.top().findViewById(R.id.cb_neighbours_praise)).isChecked());

        assertEquals(InteractionDetailActivity.class, runner.step("tapText:周末一起去爬鼓山").getClass());
        String infoId = climb.getString("infoId");
        runner.step("type:et_comment=算我一个");
        runner.step("tap:rl_conmment");
        // Up to five follow() calls give the delayed send time to reach the backend; the loop
        // stops as soon as a comment is stored.
        for (int i = 0; i < 5 && comments(infoId).isEmpty(); i++) {
            runner.follow(); // the screen sends a comment once the text has stood for 3 s
        }
        // The second text is stored as a reply to the first comment, as the parentId asserts below
        // show.
        runner.step("tap:ll_write_del");
        runner.step("type:et_comment=七点东门集合");
        runner.step("tap:rl_conmment");
        for (int i = 0; i < 5 && comments(infoId).size() < 2; i++) {
            runner.follow();
        }
        // One more follow() lets the screen redraw with both comments before its texts are read.
        runner.follow();
        // Index 1 is the earlier comment, with an empty parentId, and index 0 is the reply whose
        // parentId is that comment's evaluationId.
        JSONObject comment = comments(infoId).get(1);
        JSONObject reply = comments(infoId).get(0);
        assertEquals("", comment.getString("parentId"));
        assertEquals(comment.getString("evaluationId"), reply.getString("parentId"));
        List<String> detail = runner.texts();
        // On screen the comment comes before its reply, the reverse of the table's order; the >= 0
        // check requires the comment to be shown at all.
        assertTrue(detail.toString(), detail.indexOf("算我一个") >= 0 && detail.indexOf("算我一个") < detail.indexOf("七点东门集合"));

        runner.step("tap:rl_neighbour_del");
        // Confirming the dialog deletes the post and returns to the board; the backend loses the
        // post and all its comments while the other post stays.
        assertEquals(NeighbourActivity.class, runner.step("tapText:确定").getClass());
        assertFalse(runner.texts().toString(), runner.texts().contains("周末一起去爬鼓山"));
        assertNull(record("neighborInfo", "infoId", infoId));
        assertTrue(comments(infoId).isEmpty());
        assertNotNull(record("neighborInfo", "content", "书架送人，先到先得"));
    }
}
