package de.lorvatra.util;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date and its short, editable text form in the locale's short date pattern (German:
 * dd.MM.yy). Parsing also takes four-digit years.
 */
public class DateString
{
	private Locale locale;
	private Date date;

	/** Today. */
	public DateString()
	{
		this(Locale.getDefault(), MustCalendar.getTodaySqlDate());
	}

	public DateString(Date date)
	{
		this(Locale.getDefault(), date);
	}

	public DateString(Locale locale, Date date)
	{
		this.locale = locale;
		this.date = date;
	}

	/**
	 * Parses the editable form; text that is no date gives a null date.
	 */
	public DateString(String text)
	{
		locale = Locale.getDefault();
		if(text != null && text.trim().length() > 0)
		{
			DateFormat format = getFormat();
			format.setLenient(false);
			try
			{
				date = new Date(format.parse(text.trim()).getTime());
			}
			catch(ParseException e)
			{
				date = null;
			}
		}
	}

	private DateFormat getFormat()
	{
		return DateFormat.getDateInstance(DateFormat.SHORT, locale);
	}

	/** The short form, "" for no date. */
	public String getEditableDateStringShort()
	{
		return date == null ? "" : getFormat().format(date);
	}

	public Date getSqlDate()
	{
		return date;
	}

	public int getYearAsInt()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR);
	}
}
