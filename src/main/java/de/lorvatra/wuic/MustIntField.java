package de.lorvatra.wuic;

/** Text field for a whole number (a leading minus is allowed), optionally with an upper limit. */
public class MustIntField extends MustTextField
{
	private int maxValue = Integer.MAX_VALUE;

	public MustIntField()
	{
		this(6);
	}

	public MustIntField(int columns)
	{
		super(columns);
		setHorizontalAlignment(RIGHT);
	}

	/** Typed input above max is refused. */
	public void setMaxValue(int max)
	{
		maxValue = max;
	}

	/** The number shown; 0 for an empty field. */
	public int getIntValue()
	{
		String t = getText().trim();
		try
		{
			return t.length() == 0 || t.equals("-") ? 0 : Integer.parseInt(t);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public void setIntValue(int value)
	{
		setText(String.valueOf(value));
	}

	protected String checkInput(String t)
	{
		String message = super.checkInput(t);
		if (message != null)
		{
			return message;
		}
		if (!t.matches("-?[0-9]*"))
		{
			return getTranslation("TEXT_FORMALLY_INVALID");
		}
		if (t.length() > 0 && !t.equals("-"))
		{
			long v = t.length() > 12 ? Long.MAX_VALUE : Long.parseLong(t);
			if (v > maxValue || v < Integer.MIN_VALUE)
			{
				return getTranslation("TEXT_FORMALLY_INVALID") + " (max. " + maxValue + ")";
			}
		}
		return null;
	}

	private static String getTranslation(String key)
	{
		return WuicGlobal.getInstance().getResourceString(key);
	}
}
