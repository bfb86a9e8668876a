/*
 * Binds a date field to a column: loading shows the stored date in short editable form, or an
 * empty text for null, and keeps the shown text, which isToSave compares with the current text.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.util.DateString;

import java.sql.Date;

/** Date field bound to a column. */
public class DataDateField extends MustDateField implements DataComponent
{
	private DataObject dataObject;
	private String column;
	/**
	 * Empty until loadValue runs.
	 */
	private String loadedValue = "";

	public DataDateField(DataObject dataObject, String column)
	{
		this.dataObject = dataObject;
		this.column = column;
	}

	public void setEditBeginValue(String text)
	{
		setTextAsEditBeginValue(text);
	}

	public void loadValue()
	{
		Date date = dataObject.getDate(column);
		setTextAsEditBeginValue(date == null ? "" : new DateString(date).getEditableDateStringShort());
		loadedValue = getText();
	}

	public void saveValue()
	{
		dataObject.setDate(column, getSqlDate());
	}

	public boolean isToSave()
	{
		return !getText().equals(loadedValue);
	}
}
