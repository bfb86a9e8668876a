package de.lorvatra.middle;

/**
 * Key/value parameters keyed by Entry. Values are kept as strings; the typed getters parse them
 * and fall back to the entry's default when nothing usable is stored.
 */
public abstract class ParameterStore
{
	/**
	 * A parameter key with its description and default value (kept as text).
	 */
	public static class Entry
	{
		private final String key;
		private final String description;
		private final String defaultValue;

		public Entry(String key, String description, String defaultValue)
		{
			this.key = key;
			this.description = description;
			this.defaultValue = defaultValue == null ? "" : defaultValue;
		}

		public Entry(String key, String description, int defaultValue)
		{
			this(key, description, String.valueOf(defaultValue));
		}

		public Entry(String key, String description, boolean defaultValue)
		{
			this(key, description, String.valueOf(defaultValue));
		}

		public String getKey()
		{
			return key;
		}

		public String getDescription()
		{
			return description;
		}

		public String getDefaultValue()
		{
			return defaultValue;
		}
	}

	/** The stored text for the key, or null if none is stored. */
	protected abstract String getStoredValue(String key);

	protected abstract void storeValue(String key, String value);

	public String getValue(Entry entry)
	{
		String value = getStoredValue(entry.getKey());
		return value == null ? entry.getDefaultValue() : value;
	}

	public boolean getValueAsBoolean(Entry entry)
	{
		String value = getValue(entry).trim();
		if (value.equalsIgnoreCase("true"))
			return true;
		if (value.equalsIgnoreCase("false"))
			return false;
		return Boolean.parseBoolean(entry.getDefaultValue().trim());
	}

	public int getValueAsInt(Entry entry)
	{
		try
		{
			return Integer.parseInt(getValue(entry).trim());
		}
		catch (NumberFormatException e)
		{
			try
			{
				return Integer.parseInt(entry.getDefaultValue().trim());
			}
			catch (NumberFormatException e2)
			{
				return 0;
			}
		}
	}

	public void setValue(Entry entry, String value)
	{
		storeValue(entry.getKey(), value == null ? "" : value);
	}

	public void setValue(Entry entry, int value)
	{
		storeValue(entry.getKey(), String.valueOf(value));
	}

	public void set(Entry entry, boolean value)
	{
		storeValue(entry.getKey(), String.valueOf(value));
	}
}
