package de.lorvatra.wuic;

/** Base of the list frames; holds the cap on the rows a list shows. */
public abstract class AbstractDataListFrame extends MustFrameWithStatusLabel
{
	private static int maxListEntries = 2000;

	/** At most this many rows are listed (parameter MAX_ENTRIES). */
	public static void setMaxListEntries(int max)
	{
		maxListEntries = max > 0 ? max : 2000;
	}

	static int getMaxListEntries()
	{
		return maxListEntries;
	}
}
