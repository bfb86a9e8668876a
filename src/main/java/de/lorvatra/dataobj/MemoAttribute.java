/*
 * Maps a long text attribute to a CLOB column; it defaults to an empty string and writes a value
 * as its toString text.
 */
package de.lorvatra.dataobj;

/**
 * Long text column.
 */
public class MemoAttribute extends AbstractAttribute
{
	public MemoAttribute(String label, String fieldName)
	{
		super(label, fieldName, 0);
	}

	@Override
	public String getSqlType()
	{
		return "CLOB";
	}

	@Override
	protected Object getDefaultValue()
	{
		return "";
	}

	@Override
	protected Object toSqlValue(Object value)
	{
		return value == null ? null : value.toString();
	}
}
