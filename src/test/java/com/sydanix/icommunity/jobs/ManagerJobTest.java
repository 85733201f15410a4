/*
 * Covers the property manager's jobs under 物业管理 for the seed user (userId 1): commenting on a
 * bulletin, reports by text with a gallery picture and by voice, a refused report, public repairs
 * by text and by voice, and an advice. open() logs in, opens 物业管理 and runs the given steps, so
 * most tests pass their whole form as one list. Each test then checks the screen's texts and the
 * record stored in StandinBackend, found by the content typed or by submitType "1" for voice.
 * Voice steps hold the record button for 3000 ms.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.DateUtils;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.homePage.manager.advice.AdviceActivity;
import com.sydanix.icommunity.ui.homePage.manager.bulletin.BulletinEvaluateActivity;
import com.sydanix.icommunity.ui.homePage.manager.repair.RepairDetailActivity;
import com.sydanix.icommunity.ui.homePage.manager.report.AddReportActivity;
import com.sydanix.icommunity.ui.homePage.manager.report.ReportDetailActivity;
import com.sydanix.icommunity.ui.homePage.voice.VoiceDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/** The property manager's jobs from the start: read a bulletin and comment on it, report, ask for a repair, advise. */
@RunWith(RobolectricTestRunner.class)
public class ManagerJobTest {

    /** Logs in as the seed user, opens 物业管理 and takes the steps. */
    private static AppRunner open(String... steps) throws Exception {
        AppRunner.saveLogin("13800000000", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tapText:物业管理");
        // Steps run in the order given, each on the screen the step before left open.
        for (String step : steps) {
            runner.step(step);
        }
        return runner;
    }

    private static JSONObject record(String table, String key, String value) throws Exception {
        return StandinBackend.shared().find(table, key, value);
    }

    @Test
    public void readsABulletinAndCommentsOnIt() throws Exception {
        AppRunner runner = open("tapText:端午节社区活动报名");
        // Both the bulletin's title and the publishing office must show on the detail.
        assertTrue(runner.texts().toString(), runner.texts().contains("端午节社区活动报名") && runner.texts().contains("榕城花园物业服务中心"));
        runner.step("tap:evaluate_btn_ll");
        runner.step("type:et_comment=我报名参加");
        runner.step("tap:rl_conmment");
        assertEquals(BulletinEvaluateActivity.class, runner.top().getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("我报名参加"));
        JSONObject comment = record("evaluation", "content", "我报名参加");
        // refId "2" ties the comment to the bulletin opened above; userId "1" is the seed user.
        assertEquals("2", comment.getString("refId"));
        assertEquals("1", comment.getString("userId"));
    }

    @Test
    public void reportsWithAPictureFromTheGallery() throws Exception {
        // tapItem:gridview=1 picks the gallery item at index 1 and btn_ok confirms it; the one
        // picture becomes the single entry in medias checked below.
        AppRunner runner = open("tapText:举报", "tap:report_add_iv", "tap:report_write_iv",
                "tap:report_category_tv", "tapText:噪音扰民", "type:report_content_et=楼上深夜装修",
                "tap:iv_img", "tap:photo_album_tv", "tapItem:gridview=1", "tap:btn_ok", "tap:header_right_ll");
        assertTrue(runner.texts().toString(), runner.texts().contains("楼上深夜装修"));
        runner.step("tapText:楼上深夜装修");
        assertEquals(ReportDetailActivity.class, runner.top().getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("噪音扰民") && runner.texts().contains("未处理"));
        JSONObject report = record("report", "content", "楼上深夜装修");
        assertEquals("1", report.getString("creatorId"));
        assertEquals(1, report.getJSONArray("medias").length());
    }

    @Test
    public void aReportWithoutCategoryIsRefusedOnTheForm() throws Exception {
        AppRunner runner = open("tapText:举报", "tap:report_add_iv", "tap:report_write_iv",
                "type:report_content_et=没有类别的举报", "tap:header_right_ll");
        // Without a category the submit is refused and the form stays open; no report is stored
        // for the content.
        assertEquals(AddReportActivity.class, runner.top().getClass());
        assertEquals("请选择类别", ShadowToast.getTextOfLatestToast());
        assertNull(record("report", "content", "没有类别的举报"));
    }

    @Test
    public void reportsByVoice() throws Exception {
        AppRunner runner = open("tapText:举报", "tap:report_add_iv", "tap:report_voice_iv",
                "tap:voice_category_tv", "tapText:噪音扰民", "tap:header_right_ll");
        // A submit before anything is recorded is refused with this toast, and the same form is
        // used for the recording below.
        assertEquals("请录入语音内容", ShadowToast.getTextOfLatestToast());
        runner.step("hold:button=3000");
        runner.step("tap:header_right_ll");
        assertTrue(runner.texts().toString(), runner.texts().contains("语音消息"));
        runner.step("tapText:语音消息");
        assertEquals(VoiceDetailActivity.class, runner.top().getClass());
        JSONObject voice = record("report", "submitType", "1").getJSONArray("medias").getJSONObject(0);
        // The stored length must be at least the 3000 ms the button was held.
        assertTrue(voice.toString(), voice.getLong("timeLength") >= 3000);
        // The detail shows whole seconds followed by a quote mark: 3000 / 1000 gives 3", and
        // integer division makes 3999 show 3" too.
        assertTrue(runner.texts().toString(), runner.texts().contains(voice.getLong("timeLength") / 1000 + "\""));
        // The category picked before the first, refused submit is kept for the stored report.
        assertEquals("噪音扰民", record("report", "submitType", "1").getString("categoryText"));
    }

    @Test
    public void asksForARepairOfAPublicItem() throws Exception {
        // text_ll chooses the typed form and voice_ll the voice form below; appointment_time_tv
        // then tv_finish sets the appointment before header_right_ll submits.
        AppRunner runner = open("tapText:物业报修", "tap:rl_repair_public", "tap:text_ll", "tap:category_tv",
                "tapText:路灯不亮", "type:content_et=3号楼门口路灯不亮", "tap:appointment_time_tv", "tap:tv_finish",
                "tap:header_right_ll");
        // A typed public repair is listed as 公共报修· followed by its item.
        assertTrue(runner.texts().toString(), runner.texts().contains("公共报修·路灯不亮"));
        // by voice, with the item picked from the list
        for (String step : new String[] {"tap:rl_repair_public", "tap:voice_ll", "tap:voice_category_tv", "tapItem:list=0",
                "hold:button=3000", "tap:header_right_ll"}) {
            runner.step(step);
        }
        // A voice repair is listed as 公共报修·语音.
        assertTrue(runner.texts().toString(), runner.texts().contains("公共报修·语音"));
        runner.step("tapText:3号楼门口路灯不亮");
        assertEquals(RepairDetailActivity.class, runner.top().getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("未处理"));
        JSONObject repair = record("repair", "content", "3号楼门口路灯不亮");
        // The typed repair picked 路灯不亮 and is stored with itemId "2" and category "0".
        assertEquals("2", repair.getString("itemId"));
        assertEquals("0", repair.getString("category"));
        // the picker opens on tomorrow
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS));
        // Only the yyyy-MM-dd prefix is compared, so the time of day set by the picker does not
        // matter.
        assertTrue(repair.toString(), repair.getString("appointmentTime").startsWith(tomorrow));
        // The voice repair picked list index 0, which is stored as itemId "1".
        assertEquals("1", record("repair", "submitType", "1").getString("itemId"));
    }

    @Test
    public void givesAnAdvice() throws Exception {
        AppRunner runner = open("tapText:投诉建议", "tap:advice_add_iv", "tap:advice_write_iv",
                "tap:category_tv", "tapText:建议", "type:content_et=希望增加充电桩", "tap:header_right_ll");
        // After the submit the app is back on AdviceActivity with the new advice listed.
        assertEquals(AdviceActivity.class, runner.top().getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("希望增加充电桩"));
        assertNotNull(record("advice", "content", "希望增加充电桩"));
    }
}
