/*
 * Follows the city the app locates and offers. The community switch screen shows 福州市 and nearby
 * communities with their distances, and the community picker lists that city's communities.
 * CityChooserActivity searches by characters or by whole pinyin and keeps the picked city as a
 * recent one. Both tests start as the same saved user.
 */
package com.sydanix.icommunity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydanix.icommunity.AppRunner;
import com.sydanix.icommunity.ui.homePage.community.SwitchCommunityActivity;
import com.sydanix.icommunity.ui.mine.community.SelectCommunityActivity;
import com.sydanix.icommunity.widget.city.City;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The city where the app stands: located (the location stand-in stands in 福州市), its communities, and picked from the
 * chooser's lists.
 */
@RunWith(RobolectricTestRunner.class)
public class CityJobTest {

    @Test
    public void theLocatedCityIsFuzhouWithItsCommunitiesNearAndItCanBePicked() throws Exception {
        AppRunner.saveLogin("13800000303", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        assertEquals(SwitchCommunityActivity.class, runner.step("tap:tv_home_community").getClass());
        List<String> near = runner.texts();
        assertTrue(near.toString(), near.contains("福州市"));
        // The distance is the second text after the community's name. If the name were missing,
        // indexOf would give -1 and index 1 would be read, so the message prints the whole list.
        assertEquals(near.toString(), "721m", near.get(near.indexOf("榕城花园") + 2));

        runner.step("tap:manage_tv");
        runner.step("tap:add_btn");
        assertEquals(SelectCommunityActivity.class, runner.step("tap:select_community_tv").getClass());
        assertTrue(runner.texts().toString(), runner.texts().containsAll(List.of("福州市", "榕城花园", "金山花园", "鼓山苑")));

        // The chooser is opened directly by its class name rather than through a control on the
        // community form.
        runner.step("open:.widget.city.CityChooserActivity");
        // the chooser's list shows its rows: the hot cities' grid, then the cities by letter
        List<String> chooser = runner.texts();
        assertTrue(chooser.toString(), chooser.containsAll(List.of("热门城市", "上海", "重庆", "北京市")));
        runner.step("type:search_et=福州");
        // Picking a search result shows its name as a toast and puts it first in
        // City.getRecentCity.
        runner.step("tapText:福州市");
        assertEquals("福州市", ShadowToast.getTextOfLatestToast());
        assertEquals("福州市", City.getRecentCity(RuntimeEnvironment.getApplication()).get(0).getName());
        runner.step("open:.widget.city.CityChooserActivity");
        chooser = runner.texts();
        // Opened again, the chooser places the picked city right after the 最近访问的城市 heading.
        assertEquals(chooser.toString(), "福州市", chooser.get(chooser.indexOf("最近访问的城市") + 1));
    }

    @Test
    public void aCityIsFoundByItsWholePinyin() throws Exception {
        AppRunner.saveLogin("13800000303", "123456");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.step("open:.widget.city.CityChooserActivity");
        runner.step("type:search_et=fuzhou");
        // The exact list means the pinyin search leaves one result, 福州市, besides the back text and
        // the typed query.
        assertEquals(List.of("返回", "fuzhou", "福州市"), runner.texts());
    }
}
