package de.lorvatra.print;

import de.lorvatra.util.KeyValuePairNum;

/**
 * Barcode label sheets.
 */
public class BarcodePrint
{
	/** The label sheet forms; 901 is the user-defined form (Forms). */
	public static KeyValuePairNum[] getSupportedForms()
	{
		return new KeyValuePairNum[] {
			new KeyValuePairNum(1, "A4, 3 x 8 (70 x 36 mm)"),
			new KeyValuePairNum(2, "A4, 3 x 10 (70 x 29,7 mm)"),
			new KeyValuePairNum(3, "A4, 4 x 12 (48,5 x 25,4 mm)"),
			new KeyValuePairNum(901, "901")
		};
	}
}
