/*
 * Binds a check box to a boolean column: loadValue reads the column and sets the selection,
 * saveValue writes the selection back, and isToSave compares the selection with what was loaded.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;

/** Check box bound to a boolean column. */
public class DataCheckBox extends MustCheckBox implements DataComponent
{
	private DataObject dataObject;
	private String column;
	/**
	 * Stays false until loadValue runs.
	 */
	private boolean loadedValue;

	public DataCheckBox(DataObject dataObject, String column, String text)
	{
		super(text);
		this.dataObject = dataObject;
		this.column = column;
	}

	public void setEditBeginSelected(boolean selected)
	{
		setSelected(selected);
	}

	public void loadValue()
	{
		loadedValue = dataObject.getBoolean(column);
		setEditBeginSelected(loadedValue);
	}

	public void saveValue()
	{
		dataObject.setBoolean(column, isSelected());
	}

	public boolean isToSave()
	{
		return isSelected() != loadedValue;
	}
}
