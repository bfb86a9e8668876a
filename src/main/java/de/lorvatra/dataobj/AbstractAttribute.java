package de.lorvatra.dataobj;

/**
 * Column of a data object's table: label, column name and length.
 */
public abstract class AbstractAttribute
{
	private final String label;
	private final String fieldName;
	private final int length;

	protected AbstractAttribute(String label, String fieldName, int length)
	{
		this.label = label;
		this.fieldName = fieldName;
		this.length = length;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public int getLength()
	{
		return length;
	}

	@Override
	public String toString()
	{
		return label;
	}

	/** SQL type of the column, used to create the table. */
	public abstract String getSqlType();

	/** Value written for the column when a new row leaves it unset. */
	protected Object getDefaultValue()
	{
		return null;
	}

	/** Converts a buffer value into the JDBC value written to the column. */
	protected abstract Object toSqlValue(Object value);

	protected static String text(Object value)
	{
		return value == null ? "" : value.toString().trim();
	}
}
