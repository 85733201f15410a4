/*
 * Drives XListView with synthetic touch gestures under Robolectric and counts the onRefresh and
 * onLoadMore calls its listener gets. setUp gives each test a fresh list with two rows and a
 * counting listener. drag lays the list out at 480 by 800, then sends a down, ten moves and an up,
 * so each test controls the pull distance and direction.
 */
package com.sydanix.corelib.widget.xlistview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    private XListView listView;
    /**
     * JUnit builds a new instance for each test, so both counts start at zero and hold only that
     * test's drags.
     */
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        listView = new XListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
    }

    /** Lays the list out, then drags one finger from fromY to toY and lifts it. */
    private void drag(float fromY, float toY) {
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        listView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move adds a tenth of the distance: from 100 to 700 the moves reach 160, 220 and
            // so on up to 700, 10 ms apart, all sharing the down time t.
            listView.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        // The up comes at 110 ms, after the last move at 100 ms, and ends the gesture the listener
        // counts are checked against.
        listView.onTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullingDownFarEnoughRefreshes() {
        drag(100, 700);
        assertEquals(1, refreshes);
        assertEquals(0, loads);
    }

    @Test
    public void pullingUpAtTheBottomLoadsMore() {
        // Load-more is enabled first; the drag from 700 to 100 must then call onLoadMore once and
        // onRefresh never.
        listView.setPullLoadEnable(true);
        drag(700, 100);
        assertEquals(1, loads);
        assertEquals(0, refreshes);
    }

    @Test
    public void noLoadMoreOnceDisabled() {
        listView.setPullLoadEnable(false);
        drag(700, 100);
        assertEquals(0, loads);
    }

    @Test
    public void stopAllLetsTheNextPullRefreshAgain() {
        drag(100, 700);
        // stopAll comes between the two pulls, and the second drag must count again, bringing
        // refreshes to 2.
        listView.stopAll();
        drag(100, 700);
        assertEquals(2, refreshes);
    }
}
