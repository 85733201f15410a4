/*
 * Checks isMobileNO against one accepted number starting with 13 and three rejected ones: a 12
 * prefix, ten digits and a trailing letter.
 */
package com.sydanix.icommunity.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidationUtilsTest {

    @Test
    public void mobileNumberIsElevenDigitsStartingWith13To19() {
        assertTrue(ValidationUtils.isMobileNO("13912345678"));
        assertFalse(ValidationUtils.isMobileNO("12912345678"));
        assertFalse(ValidationUtils.isMobileNO("1391234567"));
        assertFalse(ValidationUtils.isMobileNO("1391234567a"));
    }
}
