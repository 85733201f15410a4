/*
 * Opens the 发现 tab as the seed user and checks its topics. It then opens the 邻里美食 topic and one of
 * its articles, and checks that article's title and time.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.homePage.discovery.ArticleActivity;
import com.sydanix.icommunity.ui.homePage.discovery.ArticleDetailActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 发现 tab from the start: its topics (all of them, in the pull-to-refresh scroll), a topic's articles, an article. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobTest {

    @Test
    public void readsATopicsArticle() throws Exception {
        AppRunner.saveLogin("13800000000", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("tapText:发现");
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("邻里美食", "周末去哪儿", "养花心得")));
        assertEquals(ArticleActivity.class, runner.step("tapText:邻里美食").getClass());
        assertTrue(runner.texts().toString(), runner.texts().containsAll(Arrays.asList("三分钟学会锅边糊", "鱼丸的秘密")));
        // 鼓山登山路线 must be absent, so the article list shows only the tapped topic's articles.
        assertFalse(runner.texts().toString(), runner.texts().contains("鼓山登山路线"));
        assertEquals(ArticleDetailActivity.class, runner.step("tapText:三分钟学会锅边糊").getClass());
        assertTrue(runner.texts().toString(), runner.texts().contains("三分钟学会锅边糊"));
        // The article's time is shown in full, down to the second.
        assertTrue(runner.texts().toString(), runner.texts().contains("2024-05-20 08:00:00"));
    }
}
