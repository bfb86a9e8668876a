package de.lorvatra.dataobj;

import java.util.Arrays;

/**
 * Immutable key of a record; a compound key holds its parts in the order of the key columns.
 */
public class Identifier
{
	private final Object[] items;

	public Identifier(int id)
	{
		items = new Object[] { Integer.valueOf(id) };
	}

	public Identifier(String id)
	{
		items = new Object[] { id };
	}

	public Identifier(Object[] parts)
	{
		items = parts.clone();
	}

	public Object[] getItems()
	{
		return items.clone();
	}

	public int getIntIdentifier()
	{
		return getIntIdentifier(0);
	}

	public int getIntIdentifier(int part)
	{
		Object o = items[part];
		if (o instanceof Number)
			return ((Number) o).intValue();
		try
		{
			return Integer.parseInt(String.valueOf(o).trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public String getStringIdentifier()
	{
		return getStringIdentifier(0);
	}

	public String getStringIdentifier(int part)
	{
		return items[part] == null ? "" : items[part].toString();
	}

	// integral numbers compare by value, whatever their class
	private static Object norm(Object o)
	{
		return (o instanceof Integer || o instanceof Long || o instanceof Short) ? Long.valueOf(((Number) o).longValue()) : o;
	}

	private Object[] normItems()
	{
		Object[] n = new Object[items.length];
		for (int i = 0; i < n.length; i++)
			n[i] = norm(items[i]);
		return n;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Identifier && Arrays.equals(normItems(), ((Identifier) o).normItems());
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(normItems());
	}

	/** The value itself for a simple key, the parts separated by commas for a compound one. */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++)
			sb.append(i > 0 ? "," : "").append(items[i]);
		return sb.toString();
	}
}
