/*
 * Checks that MoneyUtil shows cents as yuan with two decimals, rounding half up, and that mul
 * gives the exact cent count where plain double multiplication would not.
 */
package com.sydanix.corelib.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoneyUtilTest {

    @Test
    public void format2DecimalShowsCentsAsYuanWithTwoDecimals() {
        assertEquals("6.00", MoneyUtil.format2Decimal(600));
        assertEquals("19.99", MoneyUtil.format2Decimal(1999));
        // Five cents keeps its leading zero: "0.05".
        assertEquals("0.05", MoneyUtil.format2Decimal(5));
    }

    @Test
    public void format2DecimalRoundsHalfUp() {
        // 12.5 cents is 0.125 yuan, which rounds half up to 0.13.
        assertEquals("0.13", MoneyUtil.format2Decimal(12.5));
    }

    @Test
    public void mulIsExactForYuanToCents() {
        // Plain 19.99 * 100 gives 1998.9999999999998 and 0.29 * 100 gives 28.999999999999996,
        // which int casts truncate to 1998 and 28; mul must give 1999 and 29.
        assertEquals(1999, (int) MoneyUtil.mul(19.99, 100));
        assertEquals(29, (int) MoneyUtil.mul(0.29, 100.0));
    }
}
