/*
 * Switches and adds communities as the user logged in with 13800000101. start() saves that login,
 * launches, and replays the given steps; user() rereads the row with userId jc, which the checks
 * expect those steps to change. The tests compare the screen shown against the curCommunityId,
 * curHouseholdId and authStatus on that row and the household rows left in
 * StandinBackend.shared().
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.data.UserInfo;
import com.sydanix.icommunity.ui.MainTabActivity;
import com.sydanix.icommunity.ui.mine.community.CommunityActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/** Picking the current community (from the home tab's title) and adding a community with its house. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobTest {

    /** The stand-in's user of these jobs (owner in 榕城花园 and 鼓山苑) on the switch-community screen. */
    static AppRunner start(String... steps) throws Exception {
        AppRunner.saveLogin("13800000101", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        // Steps run in the order given, each on whatever screen the one before it left.
        for (String step : steps) {
            runner.step(step);
        }
        return runner;
    }

    private static JSONObject user() throws Exception {
        // The row is read after the steps, so what the app wrote to the backend is visible.
        return StandinBackend.shared().find("user", "userId", "jc");
    }

    @Test
    public void switchingToAnotherOfMyCommunitiesShowsItOnTheHomeTab() throws Exception {
        // Tapping the row 鼓山苑 1栋1单元102 and confirming sets community 2 and household jc2 on the
        // user.
        AppRunner runner = start("tap:tv_home_community", "tapText:鼓山苑 1栋1单元102", "tap:confirm_tv");
        assertEquals(MainTabActivity.class, runner.top().getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("鼓山苑"));
        assertEquals("2", user().getString("curCommunityId"));
        assertEquals("jc2", user().getString("curHouseholdId"));
    }

    @Test
    public void switchingToASearchedCommunityWithoutAHouseAsksForVerification() throws Exception {
        AppRunner runner = start("tap:tv_home_community", "tap:search_tv", "type:search_et=金山", "tap:search_btn",
                "tapText:金山花园", "tap:confirm_tv");
        assertTrue(runner.texts().toString(), runner.texts().contains("金山花园"));
        assertEquals("3", user().getString("curCommunityId"));
        // A community reached by search holds no house of this user, so the user is left
        // unverified and 智能开门 answers with the verification prompt.
        assertEquals(UserInfo.STATUS_UNAUTH, user().getInt("authStatus"));
        runner.step("tapText:智能开门");
        assertTrue(runner.texts().toString(), runner.texts().contains("您选择的服务需要住户认证"));
    }

    @Test
    public void addingACommunityWithItsHouseListsItAwaitingVerification() throws Exception {
        // The form is filled in order: community, relation 家属, building, unit, door, real name and
        // sex; header_right_ll then submits it.
        AppRunner runner = start("tap:tv_home_community", "tap:manage_tv", "tap:add_btn",
                "tap:select_community_tv", "tapText:鼓山苑", "tap:select_category_tv", "tapText:家属",
                "tap:building_tv", "tapText:1栋", "tap:unit_tv", "tapText:2单元", "tap:door_number_tv", "tapText:201",
                "type:realname_et=郑建国", "tap:select_sex_tv", "tapText:男", "tap:header_right_ll");
        assertEquals(CommunityActivity.class, runner.top().getClass());
        assertEquals("提交成功，请等待认证", ShadowToast.getTextOfLatestToast());
        int row = runner.texts().indexOf("鼓山苑 1栋2单元201");
        // The status is the text right after the house's row text, here 待认证.
        assertEquals(runner.texts().toString(), "待认证", runner.texts().get(row + 1));
        JSONObject household = StandinBackend.shared().find("household", "houseId", "h23");
        assertEquals("jc", household.getString("userId"));
        // The new household h23 belongs to jc, has category 1 for the 家属 picked, and is
        // unverified.
        assertEquals(1, household.getInt("category"));
        assertEquals(UserInfo.STATUS_UNAUTH, household.getInt("authStatus"));
    }
}
