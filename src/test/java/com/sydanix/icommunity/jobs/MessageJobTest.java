/*
 * Drives the app through AppRunner to check the message centre and the home tab's unread badge,
 * reading the shared StandinBackend to confirm what the server stored. The first test opens two
 * unread messages of different kinds, checks each detail screen and that its record is marked
 * read, then returns home to find the badge hidden. The second adds message records to the backend
 * and broadcasts JPush intents, following the app after each so the badge counts up by one per
 * push. Both tests first save a login through start, so the app launches signed in as a user of
 * their own.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.R;
import com.sydanix.icommunity.ui.MainTabActivity;
import com.sydanix.icommunity.ui.homePage.manager.bulletin.BulletinDetailActivity;
import com.sydanix.icommunity.ui.homePage.news.NewsDetailActivity;
import com.sydanix.icommunity.ui.homePage.news.NewsMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.StandinBackend;

/** The message centre from the home tab's message entry, and the unread badge a push refreshes. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobTest {

    /**
     * Saves the phone's login with a fixed password before building and launching a fresh runner,
     * so the app opens on the home tab already signed in; each test passes its own phone, so its
     * unread state does not mix with the other test's.
     */
    private static AppRunner start(String phone) throws Exception {
        AppRunner.saveLogin(phone, "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        return runner;
    }

    /** The home tab's unread badge: its count, or "" when it is hidden. */
    private static String badge(AppRunner runner) {
        TextView unread = runner.top().findViewById(R.id.tv_home_unread);
        // A hidden badge reads as "" rather than as whatever text the view still holds, so
        // assertEquals("", ...) means no count is shown.
        return unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : "";
    }

    /**
     * Reads isRead from the backend's message record rather than the screen, so the asserts check
     * what the server saved.
     */
    private static int isRead(String messageId) throws Exception {
        return StandinBackend.shared().find("message", "messageId", messageId).getInt("isRead");
    }

    @Test
    public void aPlatformMessageAndAPropertyOneAreReadAndTheBadgeFalls() throws Exception {
        // the stand-in's user of these jobs, with a platform message and a property one unread
        AppRunner runner = start("13800000301");
        // Two unread messages are seeded for this user, so the badge starts at "2".
        assertEquals("2", badge(runner));
        assertEquals(NewsMainActivity.class, runner.step("tap:rl_home_msg").getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("邻里服务上线啦"));

        // Row 1 opens a further list for that kind of message and the title then opens its detail,
        // which is why two back steps follow to reach the message centre again.
        runner.step("tapItem:xlv_news=1");
        assertEquals(NewsDetailActivity.class, runner.step("tapText:邻里服务上线啦").getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("邻里服务上线啦"));
        // Opening the detail alone marks s1 read on the server; no follow() is needed before
        // checking.
        assertEquals(1, isRead("s1"));
        runner.step("back");
        runner.step("back");

        // Row 4 leads to the property messages, whose detail is the bulletin screen and shows the
        // property service centre's name.
        runner.step("tapItem:xlv_news=4");
        assertEquals(BulletinDetailActivity.class, runner.step("tapText:小区停水通知").getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("榕城花园物业服务中心"));
        assertEquals(1, isRead("s2"));
        runner.step("back");
        runner.step("back");
        // The third back leaves the message centre for the main tabs, where the badge must now be
        // hidden because both messages are read.
        assertEquals(MainTabActivity.class, runner.step("back").getClass());
        assertEquals("", badge(runner));

        // Opening NewsActivity directly checks that both read messages are still listed.
        runner.step("open:.ui.homePage.news.NewsActivity");
        assertTrue(runner.texts().toString(), runner.texts().contains("邻里服务上线啦") && runner.texts().contains("小区停水通知"));
    }

    @Test
    public void aPushedMessageOrNotificationRefreshesTheUnreadCount() throws Exception {
        // This user has no unread messages, so the badge starts hidden.
        AppRunner runner = start("13800000302");
        assertEquals("", badge(runner));
        // One custom message and one notification, each paired with the messageId the backend will
        // hold, so both broadcast actions are shown to refresh the count.
        String[][] pushes = {{JPushInterface.ACTION_MESSAGE_RECEIVED, "s3"}, {JPushInterface.ACTION_NOTIFICATION_RECEIVED, "s4"}};
        for (int i = 0; i < pushes.length; i++) {
            // the server keeps a new message for the user, and JPush tells the app
            StandinBackend.shared().table("message").add(new JSONObject().put("messageId", pushes[i][1]).put("userId", "s2")
                    .put("communityId", "1").put("title", "快递已到驿站").put("content", "请到东门驿站取件。")
                    .put("createTime", "2026-12-05 18:00:00").put("msgCategory", "00").put("isRead", 0));
            // The category is set to the app's package so the app's JPush receiver matches the
            // broadcast; both title extras are set so either action finds a title.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(pushes[i][0]).addCategory("com.sydanix.icommunity")
                    .putExtra(JPushInterface.EXTRA_TITLE, "快递已到驿站").putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "快递已到驿站"));
            // follow() lets the app run its refresh; on pass i the badge must read i + 1, so "1"
            // after the message and "2" after the notification.
            runner.follow();
            assertEquals(String.valueOf(i + 1), badge(runner));
        }
    }
}
