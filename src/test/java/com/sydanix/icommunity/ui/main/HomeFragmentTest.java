/*
 * Hosts HomeFragment in a bare FragmentActivity and clicks its function tiles and header views.
 * Each test checks which activity a click starts, which toast it shows or which list tab it
 * checks. Each test gets a fresh host and fragment from showHomeTab.
 */
package com.sydanix.icommunity.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.sydanix.icommunity.R;
import com.sydanix.icommunity.ui.homePage.community.SwitchCommunityActivity;
import com.sydanix.icommunity.ui.homePage.manager.PropertyManagerActivity;
import com.sydanix.icommunity.ui.homePage.news.NewsMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private FragmentActivity activity;
    private HomeFragment fragment;

    @Before
    public void showHomeTab() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new HomeFragment();
        // commitNow attaches the fragment synchronously, so getView() is not null when a test
        // starts.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
    }

    private void clickTile(int position) {
        GridView tiles = (GridView) fragment.getView().findViewById(R.id.gv_home_func);
        // Passes a null item view and uses the position as the row id too; the tile numbers in the
        // tests are adapter positions.
        tiles.performItemClick(null, position, position);
    }

    private String nextScreen() {
        // The fragment starts activities through its host, so the host's shadow records the
        // Intent; getNextStartedActivity gives null when nothing was started, which fails here
        // with a NullPointerException instead of an assertion message.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void propertyTileOpensThePropertyManager() {
        clickTile(1);
        assertEquals(PropertyManagerActivity.class.getName(), nextScreen());
    }

    @Test
    public void smartHomeTileIsNotOpenYet() {
        clickTile(2);
        assertEquals("暂未开放，敬请期待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void elderlyCareTileShowsItsListBelow() {
        // Tile 6 is expected to start no activity and instead to check the elderly care tab of the
        // list group below the tiles.
        clickTile(6);
        RadioGroup lists = (RadioGroup) fragment.getView().findViewById(R.id.rg_home_list);
        assertEquals(R.id.rb_home_age, lists.getCheckedRadioButtonId());
    }

    @Test
    public void messageEntryOpensTheNews() {
        fragment.getView().findViewById(R.id.rl_home_msg).performClick();
        assertEquals(NewsMainActivity.class.getName(), nextScreen());
    }

    @Test
    public void communityTitleOpensTheSwitch() {
        fragment.getView().findViewById(R.id.tv_home_community).performClick();
        assertEquals(SwitchCommunityActivity.class.getName(), nextScreen());
    }
}
