/*
 * Amount field bound to a column, shown with digit grouping and two decimals in local symbols.
 * Loaded and edited texts are compared as parsed amounts, and saving writes the amount as plain
 * text, or an empty text when the field is blank or unparsable.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;

/** Amount field (two decimals, local format) bound to a column. */
public class DataDecimalField extends MustTextField implements DataComponent
{
	private DataObject dataObject;
	private String column;
	private String loadedValue = "";
	private DecimalFormat format = new DecimalFormat("#,##0.00");

	public DataDecimalField(DataObject dataObject, String column, int columns)
	{
		super(columns);
		setHorizontalAlignment(RIGHT);
		this.dataObject = dataObject;
		this.column = column;
	}

	/** The amount shown; 0 for an empty field. */
	public double getDoubleValue() throws ParseException
	{
		return amount(getText());
	}

	private double amount(String text) throws ParseException
	{
		String t = text.trim();
		if (t.length() == 0)
			return 0;
		ParsePosition position = new ParsePosition(0);
		Number n = format.parse(t, position);
		// Parsing stops at the first character the format cannot read; leftover text, such as a
		// trailing letter, rejects the whole input.
		if (n == null || position.getIndex() < t.length())
			throw new ParseException(t, position.getIndex());
		return n.doubleValue();
	}

	public void setDoubleValue(double value)
	{
		setText(format.format(value));
	}

	public void setDoubleAsEditBeginValue(double value)
	{
		setTextAsEditBeginValue(format.format(value));
	}

	public void loadValue()
	{
		String value = dataObject.getText(column);
		if (value.length() == 0)
			setTextAsEditBeginValue("");
		else
			setDoubleAsEditBeginValue(dataObject.getDouble(column));
		loadedValue = getText();
	}

	public void saveValue()
	{
		try
		{
			// String.valueOf gives the plain form, e.g. 1234.5, not the grouped display text.
			dataObject.setText(column, getText().trim().length() == 0 ? "" : String.valueOf(getDoubleValue()));
		}
		catch (ParseException e)
		{
			dataObject.setText(column, "");
		}
	}

	/** Compares amounts: an empty field equals 0 (so a cleared preset of a new row is not a change). */
	public boolean isToSave()
	{
		try
		{
			// Loaded 1.50 and typed 1.5 are no change.
			return amount(getText()) != amount(loadedValue);
		}
		catch (ParseException e)
		{
			// Unparsable text on either side counts as a change.
			return true;
		}
	}
}
