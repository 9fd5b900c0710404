/*
 * Checks that a day number round-trips through year/month/day, through the date-string parser and
 * through the weekday helper, using a leap day.
 */
package com.velsadex.slib.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Day arithmetic that the timeline and the reminders rest on. */
@RunWith(RobolectricTestRunner.class)
public class SDateTimeTest {
    @Test
    public void dayNumbersRoundTripThroughDates() {
        int depoch = SDateTime.getDepoch(2024, 1, 29); // 29 Feb 2024, month 0-based
        assertEquals(19782, depoch);
        // getYmdNums returns a 1-based month, unlike the 0-based month that getDepoch takes.
        assertArrayEquals(new int[]{2024, 2, 29}, SDateTime.getYmdNums(depoch));
        assertEquals(depoch, SDateTime.getDepoch(SDateTime.getEpoch("2024-02-29")));
        // Month 2 with the 0-based count is March, so 1 March is one day after the leap day.
        assertEquals(depoch + 1, SDateTime.getDepoch(2024, 2, 1));
        assertEquals(4, SDateTime.getDepochWeekday(depoch)); // a Thursday
    }
}
