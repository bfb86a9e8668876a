package de.lorvatra.dataobj;

/**
 * Text column of fixed maximal length; stored as VARCHAR so that values are not padded.
 */
public class CharAttribute extends VarcharAttribute
{
	public CharAttribute(String label, String fieldName, int length)
	{
		super(label, fieldName, length);
	}
}
