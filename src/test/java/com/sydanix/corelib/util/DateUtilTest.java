/*
 * Checks that DateUtil formats dates by pattern and that getDateText turns a timestamp of the form
 * yyyy-MM-dd HH:mm:ss into "今天" or "昨天" plus the time for today or yesterday, into the bare date
 * for another year, and leaves unreadable text as it is.
 */
package com.sydanix.corelib.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilTest {

    /**
     * Builds input in the timestamp form getDateText reads.
     */
    private static String serverTime(Calendar c) {
        return DateUtil.getDateStr(c.getTime(), "yyyy-MM-dd HH:mm:ss");
    }

    @Test
    public void getDateStrFollowsThePattern() {
        Calendar c = Calendar.getInstance();
        c.set(2018, Calendar.MARCH, 7, 9, 5, 30);
        // Fields are zero-padded, and the seconds are dropped when the pattern ends at minutes.
        assertEquals("2018-03-07 09:05", DateUtil.getDateStr(c.getTime(), "yyyy-MM-dd HH:mm"));
        assertEquals("2018-03-07", DateUtil.getDateStr(c.getTime(), "yyyy-MM-dd"));
    }

    @Test
    public void getDateTextNamesTodayAndYesterday() {
        Calendar c = Calendar.getInstance();
        assertEquals("今天 " + DateUtil.getDateStr(c.getTime(), "HH:mm"), DateUtil.getDateText(serverTime(c)));
        c.add(Calendar.DAY_OF_YEAR, -1);
        // One day back must give the "昨天" prefix with the same hour and minute.
        assertEquals("昨天 " + DateUtil.getDateStr(c.getTime(), "HH:mm"), DateUtil.getDateText(serverTime(c)));
    }

    @Test
    public void getDateTextShowsTheDateOfAnotherYear() {
        // A timestamp from another year shows the date alone, with no time.
        assertEquals("2015-06-01", DateUtil.getDateText("2015-06-01 08:00:00"));
    }

    @Test
    public void getDateTextKeepsTextItCannotRead() {
        // Text that does not parse is returned unchanged.
        assertEquals("刚刚", DateUtil.getDateText("刚刚"));
    }
}
