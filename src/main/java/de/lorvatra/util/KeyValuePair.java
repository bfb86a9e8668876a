package de.lorvatra.util;

/**
 * Key and display text of a choice item. The subclasses give the key its type; the text is what
 * choice components show.
 */
public abstract class KeyValuePair
{
	private String value;

	protected KeyValuePair(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	public String toString()
	{
		return value;
	}
}
