/*
 * Plain JUnit checks of StringUtils' static helpers, run without Robolectric.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The input checks of the login, booking and order forms, the price display and the request verify string.
 */
public class StringUtilsTest {

    @Test
    public void formChecks() {
        // A valid number is 11 digits starting with 1; null is rejected rather than throwing.
        assertTrue(StringUtils.isMobileNumber("13812345678"));
        assertFalse("ten digits", StringUtils.isMobileNumber("1381234567"));
        assertFalse("must start with 1", StringUtils.isMobileNumber("23812345678"));
        assertFalse(StringUtils.isMobileNumber(null));

        assertTrue(StringUtils.isEmpty(null));
        assertFalse("a space is not empty", StringUtils.isEmpty(" "));
        assertTrue("but it is blank", StringUtils.isBlank(" "));

        // Letters from Latin and Chinese script both pass, but a digit fails the name.
        assertTrue(StringUtils.isValidName("Li\u5f20"));
        assertFalse(StringUtils.isValidName("Li3"));
        assertTrue(StringUtils.isNumeric("12"));
        // Only digits count as numeric, so a decimal point fails.
        assertFalse(StringUtils.isNumeric("1.5"));
    }

    @Test
    public void pricesLoseTrailingZeros() {
        // "2.0" becomes "2" and "12.50" becomes "12.5", while a whole "100" keeps its zeros.
        assertEquals("2", StringUtils.formatNumber("2.0"));
        assertEquals("12.5", StringUtils.formatNumber("12.50"));
        assertEquals("100", StringUtils.formatNumber("100"));
        // A unit suffix after the number survives the trimming.
        assertEquals("8/portion", StringUtils.formatNumber("8.00/portion"));
        // 3 × 12.5 = 37.5, rounded to two places and shown without a trailing zero.
        assertEquals("37.5", StringUtils.formatNumber(String.valueOf(StringUtils.round(2, 3 * 12.5))));
        // The string overload rounds 0.335 up to 0.34.
        assertEquals("0.34", StringUtils.round(2, "0.335"));
    }

    @Test
    public void verifyStringDependsOnDataAndKey() {
        // The result is 16 characters long and the key may be null. The same data gives the same
        // string, and changing one digit or the key changes it.
        String sign = StringUtils.buildVerifyString("PMH13812345678", null);
        assertEquals(16, sign.length());
        assertEquals(sign, StringUtils.buildVerifyString("PMH13812345678", null));
        assertNotEquals(sign, StringUtils.buildVerifyString("PMH13812345679", null));
        assertNotEquals(sign, StringUtils.buildVerifyString("PMH13812345678", "other"));
    }
}
