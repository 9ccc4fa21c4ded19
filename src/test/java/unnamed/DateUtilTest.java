/*
 * A plain JUnit test with no Robolectric runner; it covers splitting times into parts, minute and
 * day arithmetic, comparisons, and checking typed birthdays.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The date helpers the booking and order screens format and compare times with.
 */
public class DateUtilTest {

    @Test
    public void partsAndArithmetic() {
        assertEquals("2024-03-01", DateUtil.getDatePart("2024-03-01 18:30:00"));
        assertEquals("18:30", DateUtil.getTimePart("2024-03-01 18:30:00"));
        // 23:40 plus 30 minutes rolls the date over to 00:10 on the next day.
        assertEquals("over midnight", "2024-03-02 00:10:00",
                DateUtil.addMinutes("2024-03-01 23:40:00", 30, "yyyy-MM-dd HH:mm:ss"));
        // The time is parsed without seconds and written back with ":00".
        assertEquals("2024-03-01 12:10:00", DateUtil.formatCalendar(
                DateUtil.parseDate("2024-03-01 12:10", "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm:ss"));
        // From 2024-02-28 to 2024-03-01 passes the leap day, which makes 2 days; the count is
        // positive even though the later date comes first.
        assertEquals(2, DateUtil.daysBetween("2024-03-01", "2024-02-28", "yyyy-MM-dd"));
    }

    @Test
    public void comparisons() {
        String f = "yyyy-MM-dd HH:mm:ss";
        // isNotBefore includes equal times, while isAfter below is strict.
        assertTrue("equal counts as not before", DateUtil.isNotBefore("2024-03-01 12:00:00", "2024-03-01 12:00:00", f));
        assertFalse(DateUtil.isNotBefore("2024-03-01 11:59:59", "2024-03-01 12:00:00", f));
        assertFalse("strictly after", DateUtil2.isAfter("2024-03-01 12:00:00", "2024-03-01 12:00:00", f));
        assertTrue(DateUtil2.isAfter("2024-03-01 12:00:01", "2024-03-01 12:00:00", f));
    }

    @Test
    public void birthdayInput() {
        assertTrue(DateUtil2.isValidDate("1990-02-28"));
        // February 30 is rejected, not rolled over into March.
        assertFalse("no such day", DateUtil2.isValidDate("1990-02-30"));
        assertFalse(DateUtil2.isValidDate("1990-02-28x"));
        // The short form accepts one-digit months and days, and convertDateFormat pads them to two
        // digits.
        assertTrue(DateUtil2.isValidShortDate("1990-2-8"));
        assertEquals("1990-02-08", DateUtil2.convertDateFormat("1990-2-8", "yyyy-M-d", "yyyy-MM-dd"));
    }
}
