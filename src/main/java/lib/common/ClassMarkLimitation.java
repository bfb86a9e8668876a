package lib.common;

/**
 * Limits a catalogue search to a range of class marks (SystemId) and to a classification with or
 * without its subordinate classes.
 */
public class ClassMarkLimitation
{
	private final String systemIdFrom;
	private final String systemIdTo;
	private final int classiNi;
	private final boolean toIncludingSubordinate;

	public ClassMarkLimitation(String systemIdFrom, String systemIdTo, int classiNi, boolean toIncludingSubordinate)
	{
		this.systemIdFrom = systemIdFrom;
		this.systemIdTo = systemIdTo;
		this.classiNi = classiNi;
		this.toIncludingSubordinate = toIncludingSubordinate;
	}

	public String getSystemIdFrom()
	{
		return systemIdFrom;
	}

	public String getSystemIdTo()
	{
		return systemIdTo;
	}

	public int getClassiNi()
	{
		return classiNi;
	}

	public boolean isToIncludingSubordinate()
	{
		return toIncludingSubordinate;
	}
}
