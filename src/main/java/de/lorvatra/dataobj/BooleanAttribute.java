/*
 * Boolean column; a new row that leaves it unset is written as false.
 */
package de.lorvatra.dataobj;

public class BooleanAttribute extends AbstractAttribute
{
	public BooleanAttribute(String label, String fieldName)
	{
		super(label, fieldName, 1);
	}

	@Override
	public String getSqlType()
	{
		return "BOOLEAN";
	}

	@Override
	protected Object getDefaultValue()
	{
		return Boolean.FALSE;
	}

	@Override
	protected Object toSqlValue(Object value)
	{
		if (value == null || value instanceof Boolean)
			return value;
		if (value instanceof Number)
			return ((Number) value).intValue() != 0;
		// The text is trimmed and lower-cased, so " Y " is true; any other text, even empty, is
		// false.
		String s = text(value).toLowerCase();
		return s.equals("true") || s.equals("1") || s.equals("j") || s.equals("y");
	}
}
