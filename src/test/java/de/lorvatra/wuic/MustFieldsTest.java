/*
 * Tests text, integer and date input fields under the German locale, which the class sets once and
 * restores afterwards, so dates use day.month.year. type() feeds one character at a time through
 * replaceSelection at the end of the text, so the fields' input filtering sees it like keystrokes.
 * setText sets a value directly without that per-character check. Plain characters are dropped
 * where they break a field's rule, while values the program sets are taken as they are.
 */
package de.lorvatra.wuic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MustFieldsTest
{
	private static Locale locale;

	@BeforeAll
	static void german()
	{
		// The previous default is kept so restore() can reinstate it for later test classes in the
		// same JVM.
		locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
	}

	@AfterAll
	static void restore()
	{
		Locale.setDefault(locale);
	}

	/** Types the text character by character, as a user would. */
	private static void type(MustTextField f, String text)
	{
		for (char c : text.toCharArray())
		{
			// The caret goes to the end before each insert, so characters keep appending even
			// after the field dropped one.
			f.setCaretPosition(f.getDocument().getLength());
			f.replaceSelection(String.valueOf(c));
		}
	}

	@Test
	void intFieldRefusesNonDigitsAndValuesAboveMax()
	{
		MustIntField f = new MustIntField();
		f.setMaxValue(2100);
		// 'a' and 'x' are dropped, leaving 210.
		type(f, "2a1x0");
		assertEquals("210", f.getText());
		type(f, "1");
		assertEquals("210", f.getText(), "2101 > 2100 is refused");
		assertEquals(210, f.getIntValue());
		f.setText("");
		type(f, "-1");
		assertEquals(-1, f.getIntValue(), "a leading minus is allowed (e.g. proxy port -1)");
		f.setText("");
		// An empty field reads as 0.
		assertEquals(0, f.getIntValue());
		f.setIntValue(5000);
		assertEquals(5000, f.getIntValue(), "values set by the program are not checked");
	}

	@Test
	void dateFieldParsesShortFormAndRefusesLetters()
	{
		MustDateField f = new MustDateField();
		// The 'x' is dropped; the rest reads 31.12.2024.
		type(f, "31.1x2.2024");
		assertEquals("31.12.2024", f.getText());
		assertEquals(Date.valueOf("2024-12-31"), f.getSqlDate());
		// Single-digit day and month are accepted, and the two-digit year 25 is read as 2025.
		f.setText("1.2.25");
		assertEquals(Date.valueOf("2025-02-01"), f.getSqlDate());
		// Example invalid inputs: 31 February, a missing year, and day 32. Each is invalid, and
		// each date reads as null.
		for (String invalid : new String[] { "31.02.24", "31.12", "32.1.24" })
		{
			f.setText(invalid);
			assertFalse(f.isContentValid(), invalid);
			assertNull(f.getSqlDate(), invalid);
		}
		f.setText("");
		assertTrue(f.isContentValid(), "empty is valid");
		assertNull(f.getSqlDate());
		f.setDate(Date.valueOf("2023-07-04"));
		// setDate writes the short form with two digits each for day, month and year.
		assertEquals("04.07.23", f.getText());
		assertEquals(Date.valueOf("2023-07-04"), f.getSqlDate());
	}

	@Test
	void dateFieldRangeInYearsFromToday()
	{
		MustDateField f = new MustDateField();
		LocalDate today = LocalDate.now();
		f.setDate(Date.valueOf(today));
		// The range is in years from today. From 0 to 10 it includes today and nine years ahead,
		// but excludes yesterday and 10 years plus 2 days ahead.
		assertTrue(f.isInRange(0.0, 10.0));
		f.setDate(Date.valueOf(today.plusYears(9)));
		assertTrue(f.isInRange(0.0, 10.0));
		f.setDate(Date.valueOf(today.minusDays(1)));
		assertFalse(f.isInRange(0.0, 10.0), "yesterday");
		f.setDate(Date.valueOf(today.plusYears(10).plusDays(2)));
		assertFalse(f.isInRange(0.0, 10.0), "more than 10 years ahead");
		f.setText("");
		assertTrue(f.isInRange(0.0, 10.0), "an empty field (no fixed date)");
	}

	@Test
	void textFieldLengthCapitalizationAndModification()
	{
		// The test expects three characters at most: the fourth typed character is dropped, and
		// lowercase letters become capitals.
		MustTextField f = new MustTextField(10, 3, false);
		f.setCapitalization(true);
		type(f, "eurx");
		assertEquals("EUR", f.getText());
		// Setting the edit begin value clears the modified state, and a later setText sets it
		// again.
		f.setTextAsEditBeginValue("USD");
		assertFalse(f.isModified());
		f.setText("CHF");
		assertTrue(f.isModified());
	}
}
