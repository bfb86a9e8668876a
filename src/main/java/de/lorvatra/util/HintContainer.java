package de.lorvatra.util;

/**
 * Collects the reasons why a record must not be deleted.
 */
public class HintContainer
{
	private StringBuilder hints;

	public void addHint(String hint)
	{
		if(hints == null)
		{
			hints = new StringBuilder(hint);
		}
		else
		{
			hints.append('\n').append(hint);
		}
	}

	/**
	 * null when no hint was added, else the hints one per line.
	 */
	public String getHint()
	{
		return hints == null ? null : hints.toString();
	}
}
