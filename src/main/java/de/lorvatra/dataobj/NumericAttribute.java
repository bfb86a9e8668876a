/*
 * Maps an integer attribute to INT, or BIGINT when its length exceeds 9 digits, and converts
 * written values to that width.
 */
package de.lorvatra.dataobj;

/**
 * Integer column (INT, BIGINT when longer than 9 digits).
 */
public class NumericAttribute extends AbstractAttribute
{
	public NumericAttribute(String label, String fieldName)
	{
		this(label, fieldName, 9);
	}

	public NumericAttribute(String label, String fieldName, int length)
	{
		super(label, fieldName, length);
	}

	/**
	 * The decimals argument is not kept, so the type still depends on the length alone.
	 */
	public NumericAttribute(String label, String fieldName, int length, int decimals)
	{
		super(label, fieldName, length);
	}

	@Override
	public String getSqlType()
	{
		return getLength() > 9 ? "BIGINT" : "INT";
	}

	@Override
	protected Object getDefaultValue()
	{
		return Integer.valueOf(0);
	}

	@Override
	protected Object toSqlValue(Object value)
	{
		if (value == null)
			return null;
		if (value instanceof Boolean)
			return ((Boolean) value) ? 1 : 0;
		long l;
		if (value instanceof Number)
			l = ((Number) value).longValue();
		else
		{
			String s = text(value);
			if (s.length() == 0)
				return null;
			// A decimal comma is read as a point and the fraction dropped, so "12,7" gives 12.
			l = new java.math.BigDecimal(s.replace(',', '.')).longValue();
		}
		// Up to length 9 the long is narrowed to int by a cast, matching the INT column.
		return getLength() > 9 ? (Object) Long.valueOf(l) : (Object) Integer.valueOf((int) l);
	}
}
