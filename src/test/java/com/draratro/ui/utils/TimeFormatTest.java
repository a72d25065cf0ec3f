/*
 * Checks TimeFormat.getRelativeElapsedString for a future time, a past time and an equal time,
 * each against one fixed now, using the application context.
 */
package com.draratro.ui.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The time left on a tile reads as hours and minutes, singular where the count is one. */
@RunWith(RobolectricTestRunner.class)
public class TimeFormatTest {

    private static final long MINUTE = 60 * 1000L;

    @Test
    public void remainingTimeInHoursAndMinutes() {
        Context context = RuntimeEnvironment.getApplication();
        // Any fixed base works here, because only the offsets from it decide the expected strings.
        long now = 1_000_000_000L;

        // 90 minutes splits into 1 hour and 30 minutes, with "hour" singular. 135 minutes splits
        // into 2 hours and 15 minutes.
        assertEquals("In 1 hour 30 minutes", TimeFormat.getRelativeElapsedString(context, now, now + 90 * MINUTE));
        assertEquals("In 2 hours 15 minutes", TimeFormat.getRelativeElapsedString(context, now, now + 135 * MINUTE));
        // A time before now reads with "ago", and a time equal to now reads "Just ended".
        assertEquals("5 minutes ago", TimeFormat.getRelativeElapsedString(context, now, now - 5 * MINUTE));
        assertEquals("Just ended", TimeFormat.getRelativeElapsedString(context, now, now));
    }
}
