/*
 * Checks the booking-time rules of ShopOpenTimeJsonViewModel on a shop built from a fixed server
 * time, open at 12:00, 12:30 and 18:00, with chosen days closed. The tests ask the model which
 * moments can be booked and on which day its calendar starts. The calendar day comes from feeding
 * the model's first available open times, converted by DishOrderUtils, back into
 * getFirstAvailableDateAfterToday.
 */
package com.rallefen.pmh.model.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import unnamed.DishOrderUtils;

/** The booking rule: a table is booked on a day the shop opens, in one of its times, from 30 minutes after the server's time. */
public class ShopOpenTimeJsonViewModelTest {

    /** Open at 12:00, 12:30 and 18:00, except on the days (counted from the server's today) given as closed. */
    private static ShopOpenTimeJsonViewModel shop(String serverTime, Integer... closedDays) {
        ShopOpenTimeJsonViewModel shop = new ShopOpenTimeJsonViewModel();
        shop.setServerCurrentTime(serverTime);
        List<List<ShopOpenTimeModel>> times = new ArrayList<List<ShopOpenTimeModel>>();
        times.add(Arrays.asList(period("Lunch", "12:00", "12:30"), period("Dinner", "18:00")));
        // One empty list is added after the periods list for each closed day, so with no closed
        // days only the periods list is set.
        for (int i = 0; i < closedDays.length; i++) {
            times.add(new ArrayList<ShopOpenTimeModel>());
        }
        shop.setOpenTimes(times);
        // Closed days are offsets from the server's today: with the server on 2024-03-06, shop(t,
        // 2) closes 2024-03-08.
        shop.setChangeLimitDays(new ArrayList<Integer>(Arrays.asList(closedDays)));
        return shop;
    }

    private static ShopOpenTimeModel period(String name, String... points) {
        ShopOpenTimeModel m = new ShopOpenTimeModel();
        m.setName(name);
        m.setTimePoint(new ArrayList<String>(Arrays.asList(points)));
        return m;
    }

    /**
     * Returns the offset of the day the calendar starts on, where 0 is the server's today and 1 is
     * tomorrow.
     */
    private static int firstBookableDay(ShopOpenTimeJsonViewModel shop) {
        return shop.getFirstAvailableDateAfterToday(shop.getServerCurrentTime(),
                DishOrderUtils.convertToOpenTimeViews(shop.getFirstAvailableOpenTimes()));
    }

    @Test
    public void aTimeIsBookableOnlyInTheShopsTimesOnAnOpenDayFromHalfAnHourAhead() {
        // At 11:40 the earliest bookable moment is 12:10, so 12:30 (50 minutes ahead) passes and
        // 12:00 (20 minutes ahead) fails.
        ShopOpenTimeJsonViewModel shop = shop("2024-03-06 11:40:00", 2);
        assertTrue(shop.isThisTimeOrderable("2024-03-06 12:30:00"));
        assertFalse("less than 30 minutes ahead", shop.isThisTimeOrderable("2024-03-06 12:00:00"));
        assertFalse("not one of its times", shop.isThisTimeOrderable("2024-03-06 13:00:00"));
        assertFalse("a closed day", shop.isThisTimeOrderable("2024-03-08 18:00:00"));
        assertFalse("passed", shop.isThisTimeOrderable("2024-03-05 18:00:00"));
        assertTrue(shop.isThisTimeOrderable("2024-03-07 12:00:00"));
    }

    @Test
    public void theCalendarStartsTodayWhileATimeIsLeftElseOnTheNextOpenDay() {
        assertEquals(0, firstBookableDay(shop("2024-03-06 11:40:00")));
        // At 17:40 the last time, 18:00, is only 20 minutes ahead, so today has nothing left and
        // the start moves to offset 1.
        assertEquals("the last time is less than 30 minutes ahead", 1, firstBookableDay(shop("2024-03-06 17:40:00")));
        // With offset 1 closed as well, the search passes over tomorrow and lands on offset 2.
        assertEquals("tomorrow is closed", 2, firstBookableDay(shop("2024-03-06 17:40:00", 1)));
        assertEquals("today is closed", 1, firstBookableDay(shop("2024-03-06 11:40:00", 0)));
    }
}
