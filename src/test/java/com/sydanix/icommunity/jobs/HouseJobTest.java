/*
 * Checks the houses of user 13800000301: first a house's detail opened from 物业管理, then that house
 * deleted and the effect on the user's record. The detail check reads the screen's texts and the
 * item count of its RecyclerView. The delete check reads household s1b and user s1 from
 * StandinBackend, then returns to CommunityActivity to see only the other house listed.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.ui.mine.community.CommunityActivity;
import com.sydanix.icommunity.ui.mine.community.CommunityDetailActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/** My houses from 物业管理: a house's detail, and a house deleted from the list. */
@RunWith(RobolectricTestRunner.class)
public class HouseJobTest {

    @Test
    public void aHousesDetailShowsItsHouseholdAndADeletedHouseLeavesTheList() throws Exception {
        // the stand-in's user of these jobs: an owner in 榕城花园 and a tenant in 鼓山苑
        AppRunner.saveLogin("13800000301", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tapText:物业管理");
        runner.step("tap:tv_house");
        assertEquals(CommunityDetailActivity.class, runner.step("tapText:鼓山苑 2栋1单元101").getClass());
        List<String> detail = runner.texts();
        // containsAll passes whatever order these texts take on the screen.
        assertTrue(detail.toString(), detail.containsAll(List.of("租客", "鼓山苑", "2栋", "1单元", "101", "陈思远", "男")));
        // One household row is listed for this house: the user as its tenant.
        assertEquals(1, ((RecyclerView) runner.top().findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        runner.step("back");
        // header_right_ll is tapped here to start the delete and again below, where it leads back
        // to CommunityActivity.
        runner.step("tap:header_right_ll");
        runner.step("tapText:鼓山苑");
        runner.step("tap:confirm_tv");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(runner.texts().toString(), runner.texts().contains("鼓山苑"));
        assertNull(StandinBackend.shared().find("household", "householdId", "s1b"));
        JSONObject user = StandinBackend.shared().find("user", "userId", "s1");
        // After s1b is deleted, the user's houseIds keeps only "s1" and communityIds only "1".
        assertEquals("s1", user.getString("houseIds"));
        assertEquals("1", user.getString("communityIds"));

        assertEquals(CommunityActivity.class, runner.step("tap:header_right_ll").getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("榕城花园 4栋1单元601"));
        assertFalse(runner.texts().toString(), runner.texts().contains("鼓山苑 2栋1单元101"));
    }
}
