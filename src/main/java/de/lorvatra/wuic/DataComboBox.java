package de.lorvatra.wuic;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.NumericAttribute;

/**
 * Choice over the rows of a key table bound to a foreign-key column of a data object: shows the
 * row whose identifier is the column's value, writes the chosen identifier (0 or "" for the
 * neutral entry).
 */
public class DataComboBox extends HalfDataComboBox implements DataComponent
{
	private DataObject boundDataObject;
	private String column;
	private Identifier loadedValue;

	/** specialChoiceText: neutral first entry, null for none. */
	public DataComboBox(DataObject boundDataObject, String column, DataObject choices, String displayColumn,
			String orderBy, String specialChoiceText)
	{
		super(choices, displayColumn, orderBy, specialChoiceText, 0);
		this.boundDataObject = boundDataObject;
		this.column = column;
	}

	private boolean isNumeric()
	{
		for (AbstractAttribute a : boundDataObject.getAttributes())
			if (a.getFieldName().equalsIgnoreCase(column))
				return a instanceof NumericAttribute;
		return false;
	}

	public void setSelectedIdentifierAsBeginValue(Identifier identifier)
	{
		setSelectedIdentifier(identifier);
	}

	public void setEditBeginValue(Identifier identifier)
	{
		setSelectedIdentifier(identifier);
	}

	private Identifier getValue()
	{
		if (!isSpecialChoice())
			return isNumeric() ? new Identifier(0) : new Identifier("");
		return getSelectedIdentifier();
	}

	public void loadValue()
	{
		setSelectedIdentifierAsBeginValue(isNumeric() ? new Identifier(boundDataObject.getInt(column))
				: new Identifier(boundDataObject.getText(column).trim()));
		loadedValue = getValue();
	}

	public void saveValue()
	{
		Identifier id = getValue();
		if (isNumeric())
			boundDataObject.setInt(column, id.getIntIdentifier());
		else
			boundDataObject.setText(column, id.getStringIdentifier());
	}

	public boolean isToSave()
	{
		return !getValue().equals(loadedValue);
	}
}
