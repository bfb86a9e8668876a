/*
 * Wraps words in a three-row, thirty-column text area that loads one column's text from a data
 * object, writes it back on save, and reports a change when the text differs from what was loaded.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;

/** Text area bound to a column. */
public class DataTextArea extends MustTextArea implements DataComponent
{
	private DataObject dataObject;
	private String column;
	private String loadedValue = "";

	public DataTextArea(DataObject dataObject, String column)
	{
		super(3, 30);
		setLineWrap(true);
		setWrapStyleWord(true);
		this.dataObject = dataObject;
		this.column = column;
	}

	public void loadValue()
	{
		setTextAsEditBeginValue(dataObject.getText(column));
		loadedValue = getText();
	}

	public void saveValue()
	{
		dataObject.setText(column, getText());
	}

	public boolean isToSave()
	{
		return !getText().equals(loadedValue);
	}
}
