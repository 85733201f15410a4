/*
 * Checks the property manager hub reached by tapping 物业管理 as the seed user: the place of its menu
 * entries among the screen texts, that 我的小区 opens the user's community, and that the bulletin page
 * splits notices and activities onto two tabs. hub() is the common start of both tests.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.homePage.manager.PropertyManagerActivity;
import com.sydanix.icommunity.ui.homePage.manager.bulletin.BulletinActivity;
import com.sydanix.icommunity.ui.mine.community.CommunityActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The property manager hub from the start: its menu from the stand-in, its fixed entries, the bulletins of each kind. */
@RunWith(RobolectricTestRunner.class)
public class PropertyHubJobTest {

    /**
     * A login is saved before launch so the app opens signed in on the home tab, where 物业管理 is
     * tapped.
     */
    private static AppRunner hub() throws Exception {
        AppRunner.saveLogin("13800000000", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tapText:物业管理");
        return runner;
    }

    @Test
    public void theMenuComesFromTheStandInAndOpensItsScreens() throws Exception {
        AppRunner runner = hub();
        assertEquals(PropertyManagerActivity.class, runner.top().getClass());
        // the menu's entries (the seed's), then the nine fixed entries with their words
        assertTrue(runner.texts().toString(), runner.texts().subList(0, 7).containsAll(Arrays.asList(
                "物业缴费", "我的小区", "举报", "物业报修", "投诉建议")));
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList(
                "访客", "成员管理", "社区公告", "小区邻居")));
        assertEquals(CommunityActivity.class, runner.step("tapText:我的小区").getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("榕城花园 3栋1单元502"));
    }

    @Test
    public void theBulletinsOfEachKindHaveTheirPage() throws Exception {
        AppRunner runner = hub();
        assertEquals(BulletinActivity.class, runner.step("tap:tv_bulletin").getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("小区停水通知"));
        // Each tab must show its own bulletin and not the other kind's, proving the page filters
        // by kind when rb_bulletin_activity is tapped.
        assertFalse(runner.texts().toString(), runner.texts().contains("端午节社区活动报名"));
        runner.step("tap:rb_bulletin_activity");
        assertTrue(runner.texts().toString(), runner.texts().contains("端午节社区活动报名"));
        assertFalse(runner.texts().toString(), runner.texts().contains("小区停水通知"));
    }
}
