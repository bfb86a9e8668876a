/*
 * Tests DateString under the German locale: formatting and parsing short dates, one-digit day and
 * month, and what it returns for invalid or empty input.
 */
package de.lorvatra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DateStringTest
{
	/**
	 * JUnit makes a new instance for each test, so this holds the locale from before that test.
	 */
	private Locale saved = Locale.getDefault();

	@AfterEach
	void restore()
	{
		Locale.setDefault(saved);
	}

	@Test
	void germanShortFormParsesAndFormats()
	{
		Locale.setDefault(Locale.GERMANY);
		assertEquals("03.02.24", new DateString(Date.valueOf("2024-02-03")).getEditableDateStringShort());
		assertEquals(Date.valueOf("2024-02-03"), new DateString("03.02.24").getSqlDate());
		assertEquals(Date.valueOf("2024-02-03"), new DateString("3.2.2024").getSqlDate());
		// The two-digit year 24 is read as 2024.
		assertEquals(2024, new DateString("31.12.24").getYearAsInt());
		// 31 February does not exist, so the result is null rather than a date rolled into March.
		assertNull(new DateString("31.02.24").getSqlDate());
		assertNull(new DateString("").getSqlDate());
		assertEquals("", new DateString((Date) null).getEditableDateStringShort());
	}
}
