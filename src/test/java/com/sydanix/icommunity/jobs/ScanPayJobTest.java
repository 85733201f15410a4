/*
 * Pays a merchant through the scan flow, with the scanner's result supplied through the
 * zbar.scan.result system property, then checks the balance, scanOrder and tradeRecord rows in
 * StandinBackend. The property is set before launch and cleared after the test so no later test
 * reads the code. The amount is typed as key events on the screen's keyboard view and paid with
 * the 福利 option.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydanix.corelib.util.DES3;
import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.homePage.scanpay.ScanPayActivity;
import com.sydanix.icommunity.ui.homePage.scanpay.ScanPayResultActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.StandinBackend;

/** Paying a merchant: 扫一扫 on the home tabs, the merchant's QR code (the seed's u1sn), an amount typed, paid from the balance. */
@RunWith(RobolectricTestRunner.class)
public class ScanPayJobTest {

    private AppRunner runner;

    /** The camera reads nothing more. */
    @After
    public void close() {
        // The property lives for the whole JVM; left set, a later scan in another test would read
        // this merchant's code again.
        System.clearProperty("zbar.scan.result");
    }

    @Test
    public void aMerchantsCodeIsPaidFromTheBalance() throws Exception {
        // The scanned text is the JSON {"SN":"u1sn"} encoded with DES3 and ScanPayActivity's own
        // KEY, so the screen can decode it to the seed merchant.
        System.setProperty("zbar.scan.result", DES3.encode("{\"SN\":\"u1sn\"}", ScanPayActivity.KEY));
        StandinBackend backend = StandinBackend.shared();
        AccountJobTest.account("u11u", "13800000507").put("accountAmount", 5000);
        AppRunner.saveLogin("13800000507", "123456");
        runner = new AppRunner();
        runner.launch();
        runner.step("tap:tv_scanner");
        assertTrue(runner.popupTexts().toString(), runner.popupTexts().contains("付款码"));
        assertEquals(ScanPayActivity.class, runner.step("tapText:扫一扫").getClass());
        WalletJobTest.shows(runner, "邻家便利店");
        // These four key events type the amount that the screen then shows as 12.5.
        for (String key : new String[]{"49", "50", "58", "53"}) {
            runner.step("key:scan_kv=" + key);
        }
        WalletJobTest.shows(runner, "12.5");
        // Key -6 opens the payment popup, which must list ¥12.50 and 微信 before the pay type is
        // changed.
        runner.step("key:scan_kv=-6");
        assertTrue(runner.popupTexts().toString(), runner.popupTexts().containsAll(Arrays.asList("¥12.50", "微信")));
        runner.step("tap:tv_pay_type");
        runner.step("tap:rb_flj");
        assertTrue(runner.popupTexts().toString(), runner.popupTexts().contains("福利"));
        assertEquals(ScanPayResultActivity.class, runner.step("tap:tv_go_pay").getClass());
        WalletJobTest.shows(runner, "支付成功");
        // 12.50 yuan is 1250 cents, so the 5000 balance becomes 3750.
        assertEquals(5000 - 1250, backend.find("user", "userId", "u11u").getInt("accountAmount"));
        JSONObject order = backend.find("scanOrder", "userId", "u11u");
        assertTrue(order.getBoolean("paid"));
        // The trade record is found by the order's orderId and must carry the merchant's name.
        assertEquals("邻家便利店", backend.find("tradeRecord", "orderId", order.getString("orderId")).getString("name"));
    }
}
