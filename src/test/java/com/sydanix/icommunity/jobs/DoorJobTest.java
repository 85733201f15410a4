package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.homePage.door.OpenDoorActivity;
import com.sydanix.icommunity.ui.homePage.door.OpenRecordActivity;
import com.sydanix.icommunity.ui.mine.relation.VisitCodeActivity;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandinBackend;

/** The doors: opening one over Bluetooth with the password the stand-in hands out, its record, a visitor pass. */
@RunWith(RobolectricTestRunner.class)
public class DoorJobTest {

    private static final String EAST_GATE = "0A1B2C3D4E5F607182";

    /** The seed user on the home tab; the start's ad, when shown, counts down longer than one follow() waits. */
    private static AppRunner home() throws Exception {
        AppRunner.saveLogin("13800000000", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        return runner;
    }

    /** The seed user on the open-door screen, with the community's two doors in range (the east gate's lock takes 8888). */
    private AppRunner openDoorScreen() throws Exception {
        System.setProperty("rfble.doors", EAST_GATE + "=8888,0A1B2C3D4E5F607183=6666");
        AppRunner runner = home();
        assertEquals(OpenDoorActivity.class, runner.step("tapText:智能开门").getClass());
        return runner;
    }

    @Test
    public void openingADoorLeavesARecordShownInTheOpenRecords() throws Exception {
        AppRunner runner = openDoorScreen();
        int records = StandinBackend.shared().table("openDoorRecord").size();
        runner.step("tapText:榕城花园东门");
        runner.step("tap:btn_door_open");
        assertEquals("开门成功", ShadowToast.getTextOfLatestToast());
        assertEquals(records + 1, StandinBackend.shared().table("openDoorRecord").size());
        JSONObject record = StandinBackend.shared().table("openDoorRecord").get(0);
        assertEquals(EAST_GATE, record.getString("code"));
        assertEquals("1", record.getString("householdId"));

        assertEquals(OpenRecordActivity.class, runner.step("tapText:开门记录").getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("榕城花园东门"));
        assertTrue(runner.texts().toString(), runner.texts().contains("住户:林晓明 13800000000"));
    }

    @Test
    public void aDoorTheHouseholdMayNotOpenIsRefusedAndNotRecorded() throws Exception {
        AppRunner runner = openDoorScreen();
        int records = StandinBackend.shared().table("openDoorRecord").size();
        runner.step("tapText:榕城花园2号楼单元门");
        runner.step("tap:btn_door_open");
        assertEquals("您没有该门的开门权限", ShadowToast.getTextOfLatestToast());
        assertEquals(records, StandinBackend.shared().table("openDoorRecord").size());
    }

    @Test
    public void aVisitorPassForAChosenDoorShowsItsCode() throws Exception {
        AppRunner runner = home();
        runner.step("tapText:物业管理");
        runner.step("tap:tv_visitor");
        runner.step("tapText:榕城花园东门");
        runner.step("tap:rl_pick_time");
        // from a minute ahead (the start may not have passed when the picker closes) to 23:59, turned on the picker's
        // four wheels (start hour, start minute, end hour, end minute)
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MINUTE, 1);
        runner.step("wheel:timepicker=" + now.get(Calendar.HOUR_OF_DAY) + " " + now.get(Calendar.MINUTE) + " 23 59");
        runner.step("tap:tv_finish");
        runner.step("tap:tv_visitor_share");
        runner.step("type:et_visitor_name=王五");
        runner.step("type:et_visitor_phone=13900000001");
        runner.step("tap:visitor_confirm_tv");

        JSONObject grant = StandinBackend.shared().table("tempGrant").get(0);
        assertEquals("13900000001", grant.getString("visitorPhone"));
        assertEquals(EAST_GATE + ",", grant.getString("code"));
        assertTrue(grant.getString("endTime").endsWith(" 23:59"));
        assertEquals(VisitCodeActivity.class, runner.step("tap:tv_share_barcode").getClass());
        assertEquals(grant.getString("passCode"), runner.top().getIntent().getStringExtra(VisitCodeActivity.CODE_URL));
        List<String> texts = runner.texts();
        assertTrue(texts.toString(), texts.contains("13800000000"));
    }
}
