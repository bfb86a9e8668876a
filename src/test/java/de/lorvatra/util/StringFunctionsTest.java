/*
 * Tests helpers in StringFunctions: digit parts of class names, the check digit, search
 * normalisation, splitting into elements and a caps lock guess.
 */
package de.lorvatra.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StringFunctionsTest
{
	@Test
	void classLevelDigits()
	{
		// Leading digits are kept with their zeros. Text with no leading digits gives an empty
		// string.
		assertEquals("05", StringFunctions.extractDigitPart("05c"));
		assertEquals("4", StringFunctions.extractDigitPart("4_GY"));
		assertEquals("", StringFunctions.extractDigitPart("wft"));
		// Incrementing keeps the width, but a carry can widen it: 99 becomes 100. Digits after a
		// letter prefix are also raised, so A009 becomes A010. Text without digits comes back
		// unchanged.
		assertEquals("06", StringFunctions.increaseDigits("05"));
		assertEquals("10", StringFunctions.increaseDigits("09"));
		assertEquals("100", StringFunctions.increaseDigits("99"));
		assertEquals("A010", StringFunctions.increaseDigits("A009"));
		assertEquals("wft", StringFunctions.increaseDigits("wft"));
	}

	@Test
	void issnCheckDigit()
	{
		// The expected digits follow the ISSN rule. For 0317847, the weights 8 down to 2 give a
		// sum of 120. 120 mod 11 is 10, and 11 minus 10 gives 1. For 2434561 the sum is 122, the
		// remainder is 1, and 11 minus 1 gives 10, which is written as X.
		assertEquals("03178471", StringFunctions.addCheckDigitModulo11("0317847"));
		assertEquals("2434561X", StringFunctions.addCheckDigitModulo11("2434561"));
	}

	@Test
	void searchValueAndElements()
	{
		// The search value is trimmed and upper-cased, with ü written as UE, ß as SS and ç as C.
		assertEquals("MUELLER STRASSE GARCON", StringFunctions.getSearchValue("  Müller straße Garçon "));
		// The split drops only the separator's space. Each $ stays at the start of the element
		// after it.
		assertArrayEquals(new String[] { "$aBaum", "$xPflege" }, StringFunctions.getElements("$aBaum $xPflege", " $"));
		// A lower-case initial followed by capitals counts as caps lock, while "DEU 12 Harry" does
		// not.
		assertTrue(StringFunctions.seemsToBeCapsLock("hARRY 12"));
		assertFalse(StringFunctions.seemsToBeCapsLock("DEU 12 Harry"));
	}
}
