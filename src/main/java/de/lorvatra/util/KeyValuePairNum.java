package de.lorvatra.util;

/**
 * Choice item with a numeric key.
 */
public class KeyValuePairNum extends KeyValuePair
{
	private int key;

	public KeyValuePairNum(int key, String value)
	{
		super(value);
		this.key = key;
	}

	public int getKey()
	{
		return key;
	}
}
