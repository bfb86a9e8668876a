package de.lorvatra.util;

import java.text.DecimalFormat;

public class PriceFormat
{
	/**
	 * The amount with two decimals in the default locale, e.g. "1.234,50" in German.
	 */
	public static String format(double price)
	{
		return new DecimalFormat("#,##0.00").format(price);
	}
}
