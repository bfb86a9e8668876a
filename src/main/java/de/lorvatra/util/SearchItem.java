package de.lorvatra.util;

/**
 * One field of a dynamic search panel: label, column, value type and, for columns of another
 * table, the start of the sub-select that leads to it (e.g. "SpracheNi in (select SpracheNi from
 * Sprache where ").
 */
public class SearchItem
{
	private String label;
	private String column;
	private int type;
	private String subSelectPrefix;

	public SearchItem(String label, String column)
	{
		this(label, column, 0, null);
	}

	public SearchItem(String label, String column, int type)
	{
		this(label, column, type, null);
	}

	public SearchItem(String label, String column, String subSelectPrefix)
	{
		this(label, column, 0, subSelectPrefix);
	}

	/**
	 * type: 0 text, otherwise the kind the search panel gives the column (callers use 1 for
	 * numbers, 8 for dates, 2 for VerfWerk).
	 */
	public SearchItem(String label, String column, int type, String subSelectPrefix)
	{
		this.label = label;
		this.column = column;
		this.type = type;
		this.subSelectPrefix = subSelectPrefix;
	}

	public String getLabel()
	{
		return label;
	}

	public String getColumn()
	{
		return column;
	}

	public int getType()
	{
		return type;
	}

	/** null for a column of the searched table itself. */
	public String getSubSelectPrefix()
	{
		return subSelectPrefix;
	}

	public String toString()
	{
		return label;
	}
}
