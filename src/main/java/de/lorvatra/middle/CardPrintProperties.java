package de.lorvatra.middle;

import de.lorvatra.util.KeyValuePairNum;

/**
 * Print settings of reader cards.
 */
public class CardPrintProperties
{
	/** The card layouts to choose from; 901 is the user-defined form (Forms). */
	public static KeyValuePairNum[] getSupportedForms()
	{
		return new KeyValuePairNum[] {
			new KeyValuePairNum(1, "ID-1 (85,6 x 54 mm)"),
			new KeyValuePairNum(2, "A4, 2 x 5 (85,6 x 54 mm)"),
			new KeyValuePairNum(901, "901")
		};
	}
}
