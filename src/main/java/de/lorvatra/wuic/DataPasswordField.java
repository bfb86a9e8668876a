/*
 * Binds a text column to a password input. loadValue shows the column's value and keeps it,
 * saveValue writes the entered text back, and isToSave reports whether the entry differs from what
 * was loaded.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;

/** Password field bound to a column. */
public class DataPasswordField extends MustPasswordField implements DataComponent
{
	private DataObject dataObject;
	private String column;
	private String loadedValue = "";

	public DataPasswordField(DataObject dataObject, String column, int columns)
	{
		super(columns);
		this.dataObject = dataObject;
		this.column = column;
	}

	public void loadValue()
	{
		loadedValue = dataObject.getText(column);
		setText(loadedValue);
	}

	public void saveValue()
	{
		dataObject.setText(column, getPasswordText());
	}

	public boolean isToSave()
	{
		return !getPasswordText().equals(loadedValue);
	}
}
