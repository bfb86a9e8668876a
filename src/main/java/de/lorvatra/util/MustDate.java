package de.lorvatra.util;

import java.sql.Date;

public class MustDate
{
	/**
	 * True when both dates fall on the same calendar day; two nulls count as equal.
	 */
	public static boolean isEqualDayRegardlessTime(Date a, Date b)
	{
		if(a == null || b == null)
		{
			return a == b;
		}
		return a.toLocalDate().equals(b.toLocalDate());
	}
}
