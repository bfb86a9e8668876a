package de.lorvatra.util;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * String helpers.
 */
public class StringFunctions
{
	/** Replaces every occurrence of the literal text from by to. */
	public static String replaceAll(String s, String from, String to)
	{
		if(s == null || from == null || from.length() == 0)
		{
			return s;
		}
		return s.replace(from, to);
	}

	/**
	 * The form stored in and searched on the *SF columns: upper case, German umlauts and sharp s
	 * spelled out (Ä = AE, ß = SS), other accents dropped, surrounding blanks removed.
	 */
	public static String getSearchValue(String s)
	{
		if(s == null)
		{
			return "";
		}
		String upper = s.trim().toUpperCase(Locale.GERMAN)
			.replace("Ä", "AE").replace("Ö", "OE").replace("Ü", "UE").replace("ẞ", "SS");
		return Normalizer.normalize(upper, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	/** The first run of digits in s, "" if s holds none ("05c" gives "05"). */
	public static String extractDigitPart(String s)
	{
		if(s == null)
		{
			return "";
		}
		int start = 0;
		while(start < s.length() && !Character.isDigit(s.charAt(start)))
		{
			start++;
		}
		int end = start;
		while(end < s.length() && Character.isDigit(s.charAt(end)))
		{
			end++;
		}
		return s.substring(start, end);
	}

	/**
	 * Adds one to the last run of digits, keeping its width with leading zeros ("A009" gives
	 * "A010", "09" gives "10", "99" gives "100"). Text without digits is returned unchanged.
	 */
	public static String increaseDigits(String s)
	{
		int end = s.length();
		while(end > 0 && !Character.isDigit(s.charAt(end - 1)))
		{
			end--;
		}
		if(end == 0)
		{
			return s;
		}
		int start = end;
		while(start > 0 && Character.isDigit(s.charAt(start - 1)))
		{
			start--;
		}
		String digits = s.substring(start, end);
		String increased = new java.math.BigInteger(digits).add(java.math.BigInteger.ONE).toString();
		while(increased.length() < digits.length())
		{
			increased = "0" + increased;
		}
		return s.substring(0, start) + increased + s.substring(end);
	}

	/**
	 * Appends the modulo-11 check digit (weights from 8 down to 2 for seven digits, as in an
	 * ISSN); a remainder giving 10 is written "X". "0317847" gives "03178471".
	 */
	public static String addCheckDigitModulo11(String digits)
	{
		int sum = 0;
		for(int i = 0; i < digits.length(); i++)
		{
			sum += (digits.length() + 1 - i) * Character.digit(digits.charAt(i), 10);
		}
		int check = (11 - sum % 11) % 11;
		return digits + (check == 10 ? "X" : String.valueOf(check));
	}

	/**
	 * Splits s before each occurrence of the delimiter. The delimiter's leading blanks are
	 * dropped, the rest stays at the start of the following element; elements are trimmed and
	 * empty ones left out. "$aBaum $xPflege" split at " $" gives "$aBaum", "$xPflege".
	 */
	public static String[] getElements(String s, String delimiter)
	{
		List<String> elements = new ArrayList<String>();
		String kept = delimiter.stripLeading();
		int from = 0;
		int found;
		String prefix = "";
		while((found = s.indexOf(delimiter, from)) >= 0)
		{
			addElement(elements, prefix + s.substring(from, found));
			prefix = kept;
			from = found + delimiter.length();
		}
		addElement(elements, prefix + s.substring(from));
		return elements.toArray(new String[0]);
	}

	private static void addElement(List<String> elements, String element)
	{
		if(element.trim().length() > 0)
		{
			elements.add(element.trim());
		}
	}

	/** The lines of s, split at CR LF, LF or CR. */
	public static String[] getStringLines(String s)
	{
		return s.split("\r\n|\n|\r");
	}

	/**
	 * True when a word is typed as with Caps Lock on: its first letter is lower case and all its
	 * other letters (at least one) are upper case, e.g. "hARRY".
	 */
	public static boolean seemsToBeCapsLock(String s)
	{
		for(String word : s.split("[^\\p{L}]+"))
		{
			if(word.length() > 1 && Character.isLowerCase(word.charAt(0)) && word.substring(1).equals(word.substring(1).toUpperCase()) && !word.substring(1).equals(word.substring(1).toLowerCase()))
			{
				return true;
			}
		}
		return false;
	}
}
