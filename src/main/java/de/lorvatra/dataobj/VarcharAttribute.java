package de.lorvatra.dataobj;

/**
 * Text column of variable length; longer values are cut to the length.
 */
public class VarcharAttribute extends AbstractAttribute
{
	public VarcharAttribute(String label, String fieldName, int length)
	{
		super(label, fieldName, length);
	}

	@Override
	public String getSqlType()
	{
		return "VARCHAR(" + getLength() + ")";
	}

	@Override
	protected Object getDefaultValue()
	{
		return "";
	}

	@Override
	protected Object toSqlValue(Object value)
	{
		if (value == null)
			return null;
		String s = value.toString();
		return s.length() > getLength() ? s.substring(0, getLength()) : s;
	}
}
