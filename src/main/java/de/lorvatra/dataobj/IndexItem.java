/*
 * Names one index column and whether it sorts descending; the attribute constructor takes the
 * column name from the attribute's field name.
 */
package de.lorvatra.dataobj;

/**
 * One column of an index with its sort order.
 */
public class IndexItem
{
	public static final int ASCENDING = 0;
	public static final int DESCENDING = 1;

	private final String fieldName;
	private final int order;

	public IndexItem(String fieldName)
	{
		// Ascending is the default order.
		this(fieldName, ASCENDING);
	}

	public IndexItem(String fieldName, int order)
	{
		this.fieldName = fieldName;
		this.order = order;
	}

	public IndexItem(AbstractAttribute attribute, int order)
	{
		this(attribute.getFieldName(), order);
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public boolean isDescending()
	{
		// Any order value other than DESCENDING counts as ascending.
		return order == DESCENDING;
	}
}
