package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.LuckyPocketActivity;
import com.sydanix.icommunity.ui.homePage.news.PocketWebActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.StandinBackend;

/**
 * The register lucky draw from the start, as the seed's new user with the draw not taken (13800000402): the home tab
 * shows the rewards' popup, 马上抽奖 leads on; the draw (LuckyPocketActivity, as the host opens it) adds its points
 * once, and a draw taken says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyDrawJobTest {

    @Test
    public void theRewardPopupLeadsToTheDrawWhichGivesItsPointsOnce() throws Exception {
        AppRunner.saveLogin("13800000402", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        assertTrue(runner.popupTexts().toString(), runner.popupTexts().containsAll(Arrays.asList("注册奖励", "注册抽奖", "最高50积分", "马上抽奖")));
        assertEquals(PocketWebActivity.class, runner.step("tapText:马上抽奖").getClass());

        assertEquals(LuckyPocketActivity.class, runner.step("open:.ui.LuckyPocketActivity?luckyId=tk1").getClass());
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("恭喜您抽中", "20", "积分")));
        assertEquals(30, StandinBackend.shared().find("user", "userId", "t2").getInt("accountPoint"));

        Activity taken = runner.step("open:.ui.LuckyPocketActivity?luckyId=tk1");
        assertTrue(runner.popupTexts().toString(), runner.popupTexts().contains("您已经抽过奖了"));
        assertEquals(30, StandinBackend.shared().find("user", "userId", "t2").getInt("accountPoint"));
        runner.step("tapText:确定");
        assertTrue(taken.isFinishing());
    }
}
