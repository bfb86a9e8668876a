package de.lorvatra.wuic;

import de.lorvatra.util.DateString;
import de.lorvatra.util.MustCalendar;

import java.sql.Date;

/**
 * Text field for a date in the editable short form of DateString (German dd.MM.yy; four-digit
 * years are accepted too). Typing accepts only digits and the separators of that form.
 */
public class MustDateField extends MustTextField
{
	/** Characters besides digits that the short form uses, e.g. "." */
	private final String separators;

	public MustDateField()
	{
		super(8);
		separators = new DateString().getEditableDateStringShort().replaceAll("[0-9]", "");
	}

	public void setDate(Date date)
	{
		setText(date == null ? "" : new DateString(date).getEditableDateStringShort());
	}

	/** The date entered; null when the field is empty or holds no valid date. */
	public Date getSqlDate()
	{
		String t = getText().trim();
		// day, month and year, nothing more (DateFormat would ignore a trailing rest)
		return t.matches("[0-9]+[^0-9][0-9]+[^0-9][0-9]+") ? new DateString(t).getSqlDate() : null;
	}

	/** true when the field is empty or holds a valid date. */
	public boolean isContentValid()
	{
		return getText().trim().length() == 0 || getSqlDate() != null;
	}

	/**
	 * true when the field is empty or a valid date is entered that lies between minYears and
	 * maxYears years from today (both may be fractions or negative; a year counts 365.25 days).
	 */
	public boolean isInRange(double minYears, double maxYears)
	{
		Date d = getSqlDate();
		if (d == null)
		{
			return getText().trim().length() == 0;
		}
		double years = MustCalendar.getDiffDays(MustCalendar.getTodaySqlDate(), d) / 365.25;
		return years >= minYears && years <= maxYears;
	}

	protected String checkInput(String t)
	{
		String message = super.checkInput(t);
		if (message != null)
		{
			return message;
		}
		for (char c : t.toCharArray())
		{
			if (!Character.isDigit(c) && separators.indexOf(c) < 0)
			{
				return WuicGlobal.getInstance().getResourceString("TEXT_FORMALLY_INVALID");
			}
		}
		return t.length() > 10 ? WuicGlobal.getInstance().getResourceString("TEXT_FORMALLY_INVALID") : null;
	}
}
