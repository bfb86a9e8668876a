/*
 * Amount column; a new row that leaves it unset is written as zero.
 */
package de.lorvatra.dataobj;

import java.math.BigDecimal;

/**
 * Amount column with two decimals.
 */
public class DecimalAttribute extends AbstractAttribute
{
	public DecimalAttribute(String label, String fieldName)
	{
		super(label, fieldName, 12);
	}

	@Override
	public String getSqlType()
	{
		return "DECIMAL(12,2)";
	}

	@Override
	protected Object getDefaultValue()
	{
		return BigDecimal.ZERO;
	}

	@Override
	protected Object toSqlValue(Object value)
	{
		if (value == null || value instanceof BigDecimal)
			return value;
		// Going through double can add binary digits: 0.1f becomes 0.10000000149011612.
		if (value instanceof Number)
			return BigDecimal.valueOf(((Number) value).doubleValue());
		String s = text(value);
		// A comma is read as the decimal separator, so "12,50" becomes 12.50; blank text gives
		// null.
		return s.length() == 0 ? null : new BigDecimal(s.replace(',', '.'));
	}
}
