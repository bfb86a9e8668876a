package de.lorvatra.dataobj;

import java.sql.Date;
import java.util.Vector;

/**
 * Builds the text of an SQL where clause (without the word WHERE). Conditions are joined with
 * "and", appendOr... and ...AsOrCombination join with "or"; nothing is joined right after an
 * opening bracket. Values become SQL literals: strings quoted with single quotes doubled (a value
 * with % is matched with like), dates as DATE 'yyyy-mm-dd'.
 */
public class WhereCondition
{
	private final StringBuilder text = new StringBuilder();
	private final Vector<Integer> bracketStarts = new Vector<Integer>();

	public WhereCondition(DataObject dataObject)
	{
	}

	static String literal(String value)
	{
		return "'" + value.replace("'", "''") + "'";
	}

	static String dateLiteral(java.util.Date date)
	{
		return date == null ? "NULL" : "DATE '" + new Date(date.getTime()) + "'";
	}

	private static String compare(String column, String value)
	{
		if (value == null)
			return column + " is null";
		return column + (value.indexOf('%') >= 0 ? " like " : " = ") + literal(value);
	}

	private static String equalsOrEmpty(String column, String value)
	{
		return "(" + compare(column, value) + " or " + column + " = '' or " + column + " is null)";
	}

	/**
	 * Whole-word match: every separator counts as the first one, and the column framed by it has to
	 * contain the value framed by it.
	 */
	private static String entireWord(String column, String value, String separators)
	{
		String first = separators.substring(0, 1);
		String expression = column;
		for (int i = 1; i < separators.length(); i++)
			expression = "REPLACE(" + expression + ", " + literal(separators.substring(i, i + 1)) + ", " + literal(first) + ")";
		return "(" + literal(first) + " || " + expression + " || " + literal(first) + ") like "
				+ literal("%" + first + value + first + "%");
	}

	public static String getEntireWordCondition(String column, String value, String separators)
	{
		return entireWord(column, value, separators);
	}

	public static WhereCondition getEntireWordCondition(String column, String value, String separators,
			DataObject dataObject)
	{
		WhereCondition condition = new WhereCondition(dataObject);
		condition.text.append(entireWord(column, value, separators));
		return condition;
	}

	private void add(String connector, String clause)
	{
		if (text.length() > 0 && text.charAt(text.length() - 1) != '(')
			text.append(connector);
		text.append(clause);
	}

	private void and(String clause)
	{
		add(" and ", clause);
	}

	/**
	 * Appends a clause as it is. A clause beginning with "or" or "and" continues the text;
	 * any other is joined with "and" (in brackets when it contains an "or").
	 */
	public void append(String clause)
	{
		String t = clause.trim();
		String lower = t.toLowerCase();
		if (lower.startsWith("or ") || lower.startsWith("and "))
		{
			if (text.length() == 0 || text.charAt(text.length() - 1) == '(')
				text.append(t.substring(t.indexOf(' ') + 1).trim());
			else
				text.append(' ').append(t);
		}
		else if (t.length() > 0)
			and(lower.contains(" or ") ? "(" + t + ")" : t);
	}

	public void append(WhereCondition condition)
	{
		if (condition != null && condition.text.length() > 0)
			and("(" + condition + ")");
	}

	public void append(String column, String value)
	{
		and(compare(column, value));
	}

	public void append(AbstractAttribute attribute, String value)
	{
		append(attribute.getFieldName(), value);
	}

	public void append(String column, int value)
	{
		and(column + " = " + value);
	}

	public void append(AbstractAttribute attribute, int value)
	{
		append(attribute.getFieldName(), value);
	}

	protected void append(AbstractAttribute attribute, boolean value)
	{
		and(attribute.getFieldName() + " = " + (value ? "TRUE" : "FALSE"));
	}

	public void append(String column, Date date, DataObject dataObject)
	{
		and(date == null ? column + " is null" : column + " = " + dateLiteral(date));
	}

	// column operator value, e.g. Klassenst2 <> ''
	public void append(String column, String operator, String value)
	{
		and(column + " " + operator + " " + literal(value));
	}

	public void appendLowerEqual(String column, Date date, DataObject dataObject)
	{
		and(column + " <= " + dateLiteral(date));
	}

	public void appendOr(String column, String value)
	{
		add(" or ", compare(column, value));
	}

	/** column equals the value, or is empty. */
	public void appendEqualsOrEmpty(String column, String value)
	{
		and(equalsOrEmpty(column, value));
	}

	public void appendEqualsOrEmptyAsOrCombination(String column, String value)
	{
		add(" or ", equalsOrEmpty(column, value));
	}

	/** Words are parted by blanks and punctuation ("Tolkien" is a word of "TOLKIEN, J. R. R."). */
	protected void appendEntireWordSearch(String column, String value)
	{
		and(entireWord(column, value, " ,.;:!?\n"));
	}

	public void openBracket()
	{
		bracketStarts.add(text.length());
		and("(");
	}

	public void openBracketAsOrCombination()
	{
		bracketStarts.add(text.length());
		add(" or ", "(");
	}

	/** Closes the last bracket; an empty bracket is taken out again together with its joiner. */
	public void closeBracket()
	{
		int start = bracketStarts.isEmpty() ? -1 : bracketStarts.remove(bracketStarts.size() - 1);
		if (start >= 0 && text.length() > 0 && text.charAt(text.length() - 1) == '(')
			text.setLength(start);
		else
			text.append(')');
	}

	@Override
	public String toString()
	{
		return text.toString();
	}
}
