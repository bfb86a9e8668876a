/*
 * DATE column; buffer values are turned into java.sql.Date.
 */
package de.lorvatra.dataobj;

import java.sql.Date;

public class DateAttribute extends AbstractAttribute
{
	public DateAttribute(String label, String fieldName)
	{
		super(label, fieldName, 10);
	}

	@Override
	public String getSqlType()
	{
		return "DATE";
	}

	@Override
	protected Object toSqlValue(Object value)
	{
		if (value instanceof java.util.Date)
			return Date.valueOf(new Date(((java.util.Date) value).getTime()).toString());
		String s = text(value);
		// Blank text gives null; other text not in yyyy-mm-dd form throws.
		return s.length() == 0 ? null : Date.valueOf(s);
	}
}
