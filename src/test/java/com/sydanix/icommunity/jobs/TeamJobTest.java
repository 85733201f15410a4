/*
 * Checks the team screens as the seed user, opening each by name through start and reading the
 * result on screen and in StandinBackend's groupUser and userGroup rows. person finds one
 * membership by group and user, and most tests use it to read back what a step wrote. Going by the
 * steps that tap a group's name and then check its id, tq1 is shown as 榕城花园跑步团 and tq2 as 亲子读书会.
 * Some screens are opened with query-style parameters such as groupId or userId instead of being
 * reached by taps.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.homePage.team.MemberInfoActivity;
import com.sydanix.icommunity.ui.homePage.team.StoreAddActivity;
import com.sydanix.icommunity.ui.homePage.team.TeamInfoActivity;
import com.sydanix.icommunity.ui.homePage.team.TeamMemberActivity;
import com.sydanix.icommunity.ui.homePage.team.TeamStoreActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/**
 * The teams (团体会员, as the host opens TeamVipActivity and the screens nothing in the app starts) as the seed user, the
 * owner of 榕城花园跑步团: a group, its members and stores, its notice, joining another, passing an applicant and
 * adding a member by phone.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamJobTest {

    /**
     * Logs in with the saved seed credentials, launches, then opens the screen named by the
     * argument, which may carry ?-parameters after the name.
     */
    private static AppRunner start(String open) throws Exception {
        AppRunner.saveLogin("13800000000", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("open:" + open);
        return runner;
    }

    /**
     * Scans groupUser in table order and returns the first row whose groupId and userId both
     * match, or null; getString throws on a row lacking either key.
     */
    private static JSONObject person(String groupId, String userId) throws Exception {
        for (JSONObject person : StandinBackend.shared().table("groupUser")) {
            if (person.getString("groupId").equals(groupId) && person.getString("userId").equals(userId)) {
                return person;
            }
        }
        return null;
    }

    @Test
    public void aGroupItsMembersAndStores() throws Exception {
        AppRunner runner = start(".ui.homePage.team.TeamVipActivity");
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("榕城花园跑步团", "亲子读书会")));
        assertEquals(TeamInfoActivity.class, runner.step("tapText:榕城花园跑步团").getClass());
        // The group's founding date and its count of 2 stores show on its info page.
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("建团时间:2024-03-01", "共2家")));
        runner.step("tap:tv_team_member");
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("跑团团长", "群主", "郑建国")));
        assertEquals(MemberInfoActivity.class, runner.step("tapText:郑建国").getClass());
        // The joining time is compared exactly, \b characters included.
        assertTrue(runner.texts().toString(), runner.texts().contains("入团时间\b\b2024-03-05 08:00:00"));
        runner.step("back");
        runner.step("back");
        assertEquals(TeamStoreActivity.class, runner.step("tap:rl_team_store").getClass());
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("邻家便利店", "鲜果时光")));
    }

    /**
     * The added member copies jc's row in tq1, which must exist, and takes its own ids; it is
     * inserted at index 0 so it is listed first.
     */
    @Test
    public void putsAMemberOutOfTheGroup() throws Exception {
        // a member of its own, first in the list: once put out, it is listed no more
        StandinBackend.shared().table("groupUser").add(0, new JSONObject(person("tq1", "jc").toString())
                .put("groupUserId", "tu9").put("userId", "jc9").put("nickname", "林小雨"));
        AppRunner runner = start(".ui.homePage.team.TeamVipActivity");
        runner.step("tapText:榕城花园跑步团");
        runner.step("tap:tv_team_member");
        runner.step("tapText:林小雨");
        runner.step("tap:tv_shot_out");
        assertEquals("已移出", ShadowToast.getTextOfLatestToast());
        // Putting a member out keeps the row and sets its status to 2 instead of deleting it.
        assertEquals(2, person("tq1", "jc9").getInt("status"));
    }

    @Test
    public void editsTheNoticeAndAsksToJoinAnotherGroup() throws Exception {
        AppRunner runner = start(".ui.homePage.team.TeamVipActivity");
        runner.step("tapText:榕城花园跑步团");
        runner.step("tap:tv_turn_notice");
        runner.step("type:et_team_notice=本周六改到西门集合");
        // Saving the notice returns to TeamInfoActivity and writes the notice to the group's
        // userGroup row.
        assertEquals(TeamInfoActivity.class, runner.step("tap:header_right_ll").getClass());
        assertEquals("本周六改到西门集合", StandinBackend.shared().find("userGroup", "groupId", "tq1").getString("notice"));
        runner.step("back");
        // Reopening the group must show the saved notice.
        runner.step("tapText:榕城花园跑步团");
        assertTrue(runner.texts().toString(), runner.texts().contains("本周六改到西门集合"));

        runner.step("back");
        runner.step("tapText:亲子读书会");
        runner.step("tap:tv_team_join");
        assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        // Asking to join tq2 adds a row for user 1 with status 1, the state the toast reports as
        // awaiting review.
        assertEquals(1, person("tq2", "1").getInt("status"));
    }

    @Test
    public void editsAMembersNickname() throws Exception {
        AppRunner runner = start(".ui.homePage.team.TeamVipActivity");
        runner.step("tapText:榕城花园跑步团");
        runner.step("tap:tv_team_member");
        // The nickname editor is opened directly, with the group and member given as parameters.
        runner.step("open:.ui.homePage.team.NickEditActivity?groupId=tq1&userId=s2");
        runner.step("type:et_edit_name=晨跑小王");
        // 完成 saves and returns to the member list, and the row takes the new nickname.
        assertEquals(TeamMemberActivity.class, runner.step("tapText:完成").getClass());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("晨跑小王", person("tq1", "s2").getString("nickname"));
        runner.step("back");
        runner.step("tap:tv_team_member");
        assertTrue(runner.texts().toString(), runner.texts().contains("晨跑小王"));
    }

    @Test
    public void searchesTheStoresToAdd() throws Exception {
        AppRunner runner = start(".ui.homePage.team.TeamVipActivity");
        runner.step("tapText:榕城花园跑步团");
        runner.step("tap:rl_team_store");
        assertEquals(StoreAddActivity.class, runner.step("tap:header_right_ll").getClass());
        runner.step("type:et_search_only=榕城");
        // The search runs from the keyboard action rather than a button; the results hold the
        // stores matching 榕城 and leave out 鲜果时光.
        runner.step("ime:et_search_only");
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("榕城茶餐厅", "榕城书屋")));
        assertTrue(runner.texts().toString(), !runner.texts().contains("鲜果时光"));
    }

    @Test
    public void passesAnApplicantAndAddsAMemberByPhone() throws Exception {
        AppRunner runner = start(".ui.homePage.team.MemberAddActivity?groupId=tq1");
        assertTrue(runner.texts().toString(), runner.texts().contains("陈秀英"));
        // Passing the listed applicant sets t1's row in tq1 to status 0, the same value a member
        // added by phone gets below.
        runner.step("tap:tv_pass");
        assertEquals("已通过", ShadowToast.getTextOfLatestToast());
        assertEquals(0, person("tq1", "t1").getInt("status"));

        runner.step("open:.ui.homePage.team.MemberSearchActivity?groupId=tq1");
        runner.step("type:et_phone_search=13800009999");
        // An unregistered number is refused by toast before anything is added.
        runner.step("tapText:完成");
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        runner.step("type:et_phone_search=13800000402");
        // A registered number is added with header_right_ll and gets a status 0 row for t2.
        runner.step("tap:header_right_ll");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, person("tq1", "t2").getInt("status"));
    }
}
