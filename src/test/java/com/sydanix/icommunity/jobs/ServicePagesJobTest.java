/*
 * Opens three screens directly with the seed user signed in and checks one effect of each:
 * IMCommunityActivity signs EMClient in, ServiceCenterActivity's call button raises a dialog with
 * the number, and WalletActivity's 充值 answers with a not-open toast while 提现 is still listed.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hyphenate.chat.EMClient;
import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.mine.IMCommunityActivity;
import com.sydanix.icommunity.ui.mine.minefunc.ServiceCenterActivity;
import com.sydanix.icommunity.ui.mine.minefunc.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The pages nothing in the app starts (the host opens them): 客服中心 (IM), 服务中心 (the call dialog), 我的钱包. */
@RunWith(RobolectricTestRunner.class)
public class ServicePagesJobTest {

    @Test
    public void imSignsInTheServiceCentreCallsAndTheWalletShowsItsEntries() throws Exception {
        AppRunner.saveLogin("13800000000", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        assertEquals(IMCommunityActivity.class, runner.step("open:.ui.mine.IMCommunityActivity").getClass());
        // signed in to the IM service with the user's IM account
        assertEquals("im13800000000", ReflectionHelpers.getField(EMClient.getInstance(), "currentUser"));

        assertEquals(ServiceCenterActivity.class, runner.step("open:.ui.mine.minefunc.ServiceCenterActivity").getClass());
        runner.step("tap:iv_service_call");
        assertTrue(runner.popupTexts().toString(), runner.popupTexts().contains("呼叫:13900000000"));
        runner.step("tapText:取消");
        // After 取消 no popup text remains, so cancelling closes the call dialog.
        assertTrue(runner.popupTexts().toString(), runner.popupTexts().isEmpty());

        assertEquals(WalletActivity.class, runner.step("open:.ui.mine.minefunc.WalletActivity").getClass());
        runner.step("tapText:充值");
        assertEquals("暂未开放~", ShadowToast.getTextOfLatestToast());
        assertTrue(runner.texts().toString(), runner.texts().contains("提现"));
    }
}
