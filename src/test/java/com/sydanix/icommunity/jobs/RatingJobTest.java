/*
 * Rates handled reports, repairs and advice as a household user and checks the stored status,
 * score and comment in StandinBackend. rate() carries one rating from the 物业管理 hub: open an
 * entry's list, open a row, tap 评价, type and submit, then reopen the row to see the comment on its
 * detail. record() finds a row by the rule that each table's id field is the table name plus Id.
 * The fourth test opens EvaluateRepairActivity directly with a repair id instead of going through
 * the hub.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.MainTabActivity;
import com.sydanix.icommunity.ui.homePage.manager.repair.EvaluateRepairActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/**
 * Rating a handled fault report, repair and advice from the start, as the seed's household of another user category
 * (13800000401): the detail's 评价 leads to the rating, which the stand-in keeps and the detail then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingJobTest {

    /**
     * The row is tapped a second time after the toast so that the comment is checked on the
     * detail, where a kept rating must show.
     */
    private static AppRunner rate(String entry, String row, String comment) throws Exception {
        AppRunner.saveLogin("13800000401", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tapText:物业管理");
        runner.step("tapText:" + entry);
        runner.step("tapText:" + row);
        runner.step("tapText:评价");
        runner.step("type:et_comm_eva=" + comment);
        runner.step("tap:tv_comm_eva_finish");
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        runner.step("tapText:" + row);
        assertTrue(runner.texts().toString(), runner.texts().contains(comment));
        return runner;
    }

    private static JSONObject record(String table, String id) throws Exception {
        // For example record("report", "t1r") looks for the row whose reportId is t1r.
        return StandinBackend.shared().find(table, table + "Id", id);
    }

    @Test
    public void ratesAHandledReport() throws Exception {
        rate("举报", "广场舞音响太吵", "处理及时");
        assertEquals(3, record("report", "t1r").getInt("status"));
        // rate() types only a comment and touches no score, yet the stored score must be 5.
        assertEquals(5, record("report", "t1r").getInt("score"));
        assertEquals("处理及时", record("report", "t1r").getString("evaluate"));
    }

    @Test
    public void ratesAHandledRepair() throws Exception {
        rate("物业报修", "厨房水管漏水", "师傅很专业");
        assertEquals(4, record("repair", "t1p").getInt("status"));
        assertEquals("师傅很专业", record("repair", "t1p").getString("evaluate"));
    }

    @Test
    public void ratesAHandledRepairOnTheEvaluationScreen() throws Exception {
        AppRunner.saveLogin("13800000401", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        assertEquals(EvaluateRepairActivity.class,
                runner.step("open:.ui.homePage.manager.repair.EvaluateRepairActivity?repairId=t2p1").getClass());
        runner.step("type:content_et=灯修好了");
        // Submitting closes the evaluation screen, leaving MainTabActivity on top.
        assertEquals(MainTabActivity.class, runner.step("tapText:提交").getClass());
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(5, record("repair", "t2p1").getInt("score"));
        assertEquals("灯修好了", record("repair", "t2p1").getString("evaluate"));
        assertEquals(4, record("repair", "t2p1").getInt("status"));
    }

    @Test
    public void ratesAHandledAdvice() throws Exception {
        rate("投诉建议", "建议增设快递柜", "期待快递柜");
        assertEquals(3, record("advice", "t1a").getInt("status"));
        assertEquals("期待快递柜", record("advice", "t1a").getString("evaluate"));
    }
}
