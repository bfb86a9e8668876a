/*
 * Reduces a SQL date or a Calendar to a LocalDate day, so equals and hashCode ignore the time and
 * two values for one day match as keys.
 */
package de.lorvatra.util;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Calendar;

/**
 * A calendar day without time, usable as a key in collections.
 */
public class SimpleDate
{
	private LocalDate day;

	public SimpleDate(Date date)
	{
		day = date.toLocalDate();
	}

	public SimpleDate(Calendar calendar)
	{
		// Calendar months count from 0, LocalDate months from 1.
		day = LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
	}

	public boolean equals(Object o)
	{
		return o instanceof SimpleDate && ((SimpleDate) o).day.equals(day);
	}

	public int hashCode()
	{
		return day.hashCode();
	}

	public String toString()
	{
		return day.toString();
	}
}
