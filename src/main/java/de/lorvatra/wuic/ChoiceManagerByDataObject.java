/*
 * Feeds the suggestion popup of its base class from one column. Each getChoices call runs a query
 * on the shared data object with the prefix plus % as the column's value, then collects distinct,
 * trimmed, non-blank texts and closes the query.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.WhereCondition;

import java.util.Vector;

/** Suggests the distinct values of a column of a data object's table that begin with the typed text. */
public class ChoiceManagerByDataObject extends ChoiceManager
{
	private static final int MAX_CHOICES = 20;

	private DataObject dataObject;
	private String column;

	public ChoiceManagerByDataObject(MustTextField textField, DataObject dataObject, String column)
	{
		super(textField);
		this.dataObject = dataObject;
		this.column = column;
	}

	protected Vector<String> getChoices(String prefix)
	{
		Vector<String> choices = new Vector<String>();
		WhereCondition where = new WhereCondition(dataObject);
		where.append(column, prefix + "%");
		dataObject.select(column, where, column);
		// Blank and repeated values are skipped without counting, so up to MAX_CHOICES different
		// texts are offered.
		while (choices.size() < MAX_CHOICES && dataObject.nextRow())
		{
			String v = dataObject.getText(column).trim();
			if (v.length() > 0 && !choices.contains(v))
			{
				choices.add(v);
			}
		}
		dataObject.closeQuery();
		return choices;
	}
}
