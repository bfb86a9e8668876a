/*
 * Binds a whole-number column of the data object to a text field. loadValue writes the column into
 * the field and remembers the text that results. saveValue writes the parsed number back, and
 * isToSave compares the current text with the remembered one.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;

/** Whole-number field bound to a column; 0 is shown empty unless setShowZero(true). */
public class DataIntField extends MustIntField implements DataComponent
{
	private DataObject dataObject;
	private String column;
	private boolean showZero;
	private String loadedValue = "";

	public DataIntField(DataObject dataObject, String column, int columns)
	{
		super(columns);
		this.dataObject = dataObject;
		this.column = column;
	}

	public void setShowZero(boolean showZero)
	{
		this.showZero = showZero;
	}

	public void setIntAsEditBeginValue(int value)
	{
		setTextAsEditBeginValue(value == 0 && !showZero ? "" : String.valueOf(value));
	}

	public void loadValue()
	{
		setIntAsEditBeginValue(dataObject.getInt(column));
		// The text is taken after formatting, so a loaded 0 with showZero off is remembered as ""
		// and isToSave stays false until the user types.
		loadedValue = getText();
	}

	public void saveValue()
	{
		dataObject.setInt(column, getIntValue());
	}

	public boolean isToSave()
	{
		return !getText().equals(loadedValue);
	}
}
