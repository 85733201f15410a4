/*
 * Drives the mine tab's point missions under Robolectric and checks both the screen texts and the
 * user and signIn rows in StandinBackend. Each test signs in, taps 每日签到 or a mission, then reads
 * the rows to see how many points were added and when. day() gives the dates that the signIn rows
 * are written with and compared to, always relative to the current clock, so the tests do not
 * depend on a fixed calendar day.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.format.DateUtils;

import com.sydanix.icommunity.AppRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/** The points from the 我的 tab: the daily sign-in of the point missions adds the mission's points for real. */
@RunWith(RobolectricTestRunner.class)
public class PointsJobTest {

    /**
     * Formats now plus offset whole days as yyyy-MM-dd in the default time zone; offset is
     * multiplied by the long DAY_IN_MILLIS, so the sum is long math, and day(0) is today while
     * day(-1) is yesterday.
     */
    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * DateUtils.DAY_IN_MILLIS));
    }

    @Test
    public void theDailySignInAddsItsPoints() throws Exception {
        AppRunner runner = WalletJobTest.mineTab("jp1", "13800000921", 0, 20, 0);
        runner.step("tapText:每日签到");
        runner.step("tap:do_sign_tv");
        WalletJobTest.shows(runner, "签到成功");
        WalletJobTest.shows(runner, "已连续签到1天，获得5积分");
        WalletJobTest.shows(runner, "已完成");
        // 25 is the 20 passed to mineTab plus the 5 points the toast reported, so the sign-in
        // really changed accountPoint.
        assertEquals(25, StandinBackend.shared().find("user", "userId", "jp1").getInt("accountPoint"));
        assertEquals(day(0), StandinBackend.shared().find("signIn", "userId", "jp1").getString("signDate"));
    }

    @Test
    public void aSignInTheDayAfterOneContinuesTheRun() throws Exception {
        // A signIn row dated yesterday with a run of 3; the later toast reports a run of 4, so a
        // sign-in on the next day continues from continuousSignedDay instead of restarting at 1.
        StandinBackend.shared().table("signIn").add(new JSONObject().put("signInId", "jp2s").put("userId", "jp2")
                .put("signDate", day(-1)).put("point", 5).put("continuousSignedDay", 3).put("signedInfo", ""));
        AppRunner runner = WalletJobTest.mineTab("jp2", "13800000922", 0, 0, 0);
        runner.step("tapText:每日签到");
        runner.step("tap:do_sign_tv");
        WalletJobTest.shows(runner, "已连续签到4天，获得5积分");
        // The user starts with 0 points, so the expected 5 shows only this sign-in's points were
        // added, not points for each day of the run.
        assertEquals(5, StandinBackend.shared().find("user", "userId", "jp2").getInt("accountPoint"));
    }

    @Test
    public void aFinishedMissionsAwardAddsItsPointsOnce() throws Exception {
        AppRunner.saveLogin("13800000450", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tapText:我的");
        WalletJobTest.shows(runner, "可领取");
        runner.step("tapText:缴物业费");
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        WalletJobTest.shows(runner, "已完成");
        assertTrue(runner.texts().toString(), !runner.texts().contains("可领取"));
        assertEquals(30, StandinBackend.shared().find("user", "userId", "t2m").getInt("accountPoint"));
        // The second tap on the finished mission must leave the total at 30, so the award is paid
        // just once.
        runner.step("tapText:缴物业费");
        assertEquals(30, StandinBackend.shared().find("user", "userId", "t2m").getInt("accountPoint"));
    }
}
