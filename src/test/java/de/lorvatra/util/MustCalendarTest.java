/*
 * Tests MustCalendar date arithmetic. A future date counts only the days marked open, and with no
 * open days it counts plain calendar days. The day and year differences are signed and count whole
 * years.
 */
package de.lorvatra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

class MustCalendarTest
{
	@Test
	void futureDateCountsOnlyOpenWeekdays()
	{
		// open Monday and Thursday only (index 0 = Sunday)
		boolean[] open = { false, true, false, false, true, false, false };
		// The expected date is built on its own: step forward from today to each Monday or
		// Thursday, three times. So counting starts with tomorrow, and today never counts.
		LocalDate expected = LocalDate.now();
		for(int i = 0; i < 3; i++)
		{
			do
			{
				expected = expected.plusDays(1);
			}
			while(expected.getDayOfWeek() != DayOfWeek.MONDAY && expected.getDayOfWeek() != DayOfWeek.THURSDAY);
		}
		Calendar result = MustCalendar.getFutureCalendarDate(3, open);
		assertEquals(Date.valueOf(expected), MustCalendar.getSqlDate(result));
		// no open day at all: plain calendar days
		assertEquals(Date.valueOf(LocalDate.now().plusDays(10)), MustCalendar.getSqlDate(MustCalendar.getFutureCalendarDate(10, new boolean[7])));
	}

	@Test
	void differences()
	{
		// From 27 February to 3 March 2024 is 5 days, counting the leap day. Reversing the
		// arguments gives -5.
		assertEquals(5, MustCalendar.getDiffDays(Date.valueOf("2024-02-27"), Date.valueOf("2024-03-03")));
		assertEquals(-5, MustCalendar.getDiffDays(Date.valueOf("2024-03-03"), Date.valueOf("2024-02-27")));
		// Only full years count: one day before the anniversary gives 17, and the anniversary
		// itself gives 18.
		assertEquals(17, MustCalendar.getDiffYears(Date.valueOf("2007-03-04"), Date.valueOf("2025-03-03")));
		assertEquals(18, MustCalendar.getDiffYears(Date.valueOf("2007-03-04"), Date.valueOf("2025-03-04")));
	}
}
