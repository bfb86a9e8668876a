package de.lorvatra.dataobj;

/**
 * Index of a data object's table. The first index, when unique, is the record key.
 */
public class Index
{
	public static final int NONE = 0;
	public static final int UNIQUE = 1;

	private final IndexItem[] items;
	private final int kind;

	public Index(IndexItem[] items, int kind)
	{
		this.items = items;
		this.kind = kind;
	}

	public IndexItem[] getItems()
	{
		return items;
	}

	public boolean isUnique()
	{
		return kind == UNIQUE;
	}
}
