package com.sydanix.corelib.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额工具. Amounts travel in cents (分) and are shown in yuan (元).
 */
public class MoneyUtil {

    /**
     * 分转元, two decimals, rounded half up: 600 gives "6.00", 1999 gives "19.99".
     */
    public static String format2Decimal(double cents) {
        return new BigDecimal(Double.toString(cents))
                .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Exact product of two decimals, so 19.99 × 100 gives 1999.0 (plain doubles give 1998.999...).
     */
    public static double mul(double v1, double v2) {
        return new BigDecimal(Double.toString(v1))
                .multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}
