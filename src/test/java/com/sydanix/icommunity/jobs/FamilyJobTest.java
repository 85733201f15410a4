/*
 * Drives the family-member screens through AppRunner steps and checks both what the screen lists
 * and the household records in StandinBackend's shared tables. members() reaches MemberActivity
 * through CommunityJobTest.start, and addMember fills the add form from that screen. Most tests
 * then read the household table by a key to confirm a change was stored or refused. Step strings
 * name a view id after "tap:" or "type:" and a visible text after "tapText:". The last test logs
 * in as another user and walks to the screen by itself.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.mine.member.AddMemberActivity;
import com.sydanix.icommunity.ui.mine.member.MemberActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/** Keeping the family: the members of the houses the user owns, adding one, removing one, passing an applicant. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobTest {

    /**
     * Fails at once if the two steps do not end on MemberActivity, so a later failure points at
     * the job rather than at the route there.
     */
    private static AppRunner members() throws Exception {
        AppRunner runner = CommunityJobTest.start("tapText:物业管理", "tap:tv_member");
        assertEquals(MemberActivity.class, runner.top().getClass());
        return runner;
    }

    /**
     * Returns the first household record whose key holds the value; the tests take a null result
     * as proof that nothing was saved.
     */
    private static JSONObject household(String key, String value) throws Exception {
        return StandinBackend.shared().find("household", key, value);
    }

    private static void addMember(AppRunner runner, String house, String phone, String name) throws Exception {
        // The steps follow the form's order: house, category 家属, phone, name, sex 男, then
        // header_right_ll submits. For a house the user may not add to, the form stays open.
        for (String step : new String[] {"tap:add_btn", "tap:select_community_tv", "tapText:" + house,
                "tap:category_tv", "tapText:家属", "type:phone_et=" + phone, "type:name_et=" + name, "tap:sex_tv",
                "tapText:男", "tap:header_right_ll"}) {
            runner.step(step);
        }
    }

    @Test
    public void addingAMemberListsItUnderTheHouse() throws Exception {
        AppRunner runner = members();
        addMember(runner, "榕城花园 2栋2单元301", "13800000109", "郑小军");
        assertEquals(MemberActivity.class, runner.top().getClass());
        // Passing texts() as the message prints the whole screen when the name is missing.
        assertTrue(runner.texts().toString(), runner.texts().contains("郑小军"));
        JSONObject member = household("userPhone", "13800000109");
        // h12 is the house id stored for the house picked above by its label.
        assertEquals("h12", member.getString("houseId"));
        assertEquals(UserInfo.STATUS_AUTH_SUCCESS, member.getInt("authStatus"));
    }

    @Test
    public void onlyAVerifiedOwnerMayAddMembers() throws Exception {
        AppRunner runner = members();
        addMember(runner, "金山花园 5栋1单元808", "13800000108", "郑小燕");
        // Still being on the form means the submit was refused; the assertNull below confirms no
        // household row was written for the phone.
        assertEquals(AddMemberActivity.class, runner.top().getClass());
        assertEquals("您还不是该房屋的认证业主，不能添加成员", ShadowToast.getTextOfLatestToast());
        assertNull(household("userPhone", "13800000108"));
    }

    @Test
    public void removingAMemberTakesItOffTheList() throws Exception {
        AppRunner runner = members();
        assertTrue(runner.texts().toString(), runner.texts().contains("郑小雨"));
        // header_right_ll is tapped before the member is picked and again after the toast, and the
        // list is checked only after the second tap.
        runner.step("tap:header_right_ll");
        runner.step("tapText:郑小雨");
        runner.step("tap:confirm_tv");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        runner.step("tap:header_right_ll");
        assertEquals(MemberActivity.class, runner.top().getClass());
        assertFalse(runner.texts().toString(), runner.texts().contains("郑小雨"));
        assertNull(household("householdId", "jc3"));
    }

    @Test
    public void passingAnApplicantFromItsDetailVerifiesIt() throws Exception {
        AppRunner runner = members();
        runner.step("tapText:吴租客");
        assertTrue(runner.texts().toString(), runner.texts().contains("2099-12-31"));
        runner.step("tap:tv_check_pass");
        assertEquals(MemberActivity.class, runner.top().getClass());
        // The member's status is expected two texts after its name in texts(), so a layout that
        // reorders the row's texts breaks this index.
        int row = runner.texts().indexOf("吴租客");
        assertEquals(runner.texts().toString(), "已认证", runner.texts().get(row + 2));
        assertEquals(UserInfo.STATUS_AUTH_SUCCESS, household("householdId", "jc4").getInt("authStatus"));
    }

    @Test
    public void aMemberWhoOwnsNoHouseSeesNoData() throws Exception {
        AppRunner.saveLogin("13800000302", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tapText:物业管理");
        assertEquals(MemberActivity.class, runner.step("tap:tv_member").getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("暂无数据"));
    }
}
