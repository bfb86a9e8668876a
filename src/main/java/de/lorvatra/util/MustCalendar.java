package de.lorvatra.util;

import java.sql.Date;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

/**
 * Date arithmetic on whole days.
 */
public class MustCalendar
{
	public static Date getTodaySqlDate()
	{
		return Date.valueOf(LocalDate.now());
	}

	/**
	 * Days from a to b, positive when b is later.
	 */
	public static int getDiffDays(Date a, Date b)
	{
		return (int) ChronoUnit.DAYS.between(a.toLocalDate(), b.toLocalDate());
	}

	/**
	 * Completed years from a to b (an age when a is the birth date).
	 */
	public static int getDiffYears(Date a, Date b)
	{
		return (int) ChronoUnit.YEARS.between(a.toLocalDate(), b.toLocalDate());
	}

	/**
	 * Today moved forward by the given number of open days. regularOpenDays[i] tells whether the
	 * library opens on the weekday Calendar.DAY_OF_WEEK == i + 1 (index 0 = Sunday, 6 = Saturday);
	 * closed weekdays are skipped and not counted. Without any open day every day counts.
	 */
	public static Calendar getFutureCalendarDate(int days, boolean[] regularOpenDays)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		LocalDate today = LocalDate.now();
		calendar.set(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
		boolean anyOpen = false;
		if(regularOpenDays != null)
		{
			for(boolean open : regularOpenDays)
			{
				anyOpen |= open;
			}
		}
		for(int i = 0; i < days; i++)
		{
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			while(anyOpen && !isOpen(regularOpenDays, calendar))
			{
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
		return calendar;
	}

	private static boolean isOpen(boolean[] regularOpenDays, Calendar calendar)
	{
		int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		return index < regularOpenDays.length && regularOpenDays[index];
	}

	public static Date getFutureSqlDate(int days)
	{
		return Date.valueOf(LocalDate.now().plusDays(days));
	}

	public static Date getYearEndDate()
	{
		return Date.valueOf(LocalDate.of(LocalDate.now().getYear(), 12, 31));
	}

	public static Date getSqlDate(Calendar calendar)
	{
		return Date.valueOf(LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
	}
}
