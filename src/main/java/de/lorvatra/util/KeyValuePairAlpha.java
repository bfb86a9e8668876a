package de.lorvatra.util;

/**
 * Choice item with a text key.
 */
public class KeyValuePairAlpha extends KeyValuePair
{
	private String key;

	public KeyValuePairAlpha(String key, String value)
	{
		super(value);
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}
}
