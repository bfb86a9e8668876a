/*
 * Maps a time attribute to a TIME column, turning dates and hh:mm:ss text into java.sql.Time.
 */
package de.lorvatra.dataobj;

import java.sql.Time;

public class TimeAttribute extends AbstractAttribute
{
	public TimeAttribute(String label, String fieldName)
	{
		super(label, fieldName, 8);
	}

	@Override
	public String getSqlType()
	{
		return "TIME";
	}

	@Override
	protected Object toSqlValue(Object value)
	{
		if (value instanceof java.util.Date)
			return Time.valueOf(new Time(((java.util.Date) value).getTime()).toString());
		String s = text(value);
		return s.length() == 0 ? null : Time.valueOf(s);
	}
}
