package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;


import javax.swing.DefaultComboBoxModel;

/**
 * Choice filled with the rows of a data object. The first entry may be a neutral one
 * (specialChoiceText, e.g. "<all>"), followed by further pseudo entries (setSpecialChoices); these
 * are plain Strings, the data rows are items showing displayColumn and carrying their Identifier.
 */
public class HalfDataComboBox extends MustComboBox
{
	/** A data row of the list; compared by identity, so rows of equal text stay apart. */
	protected static class Item
	{
		protected final String text;
		protected final Identifier identifier;

		Item(String text, Identifier identifier)
		{
			this.text = text;
			this.identifier = identifier;
		}

		public String toString()
		{
			return text;
		}
	}

	protected DataObject dataObject;
	private String displayColumn;
	private String orderBy;
	private String specialChoiceText;
	private int specialChoiceKey;
	private String[] specialChoices = new String[0];
	private String filterCondition;
	private String fillCondition;

	/**
	 * orderBy: ORDER BY clause of the rows; specialChoiceText: the neutral first entry (null for none),
	 * whose identifier is specialChoiceKey.
	 */
	public HalfDataComboBox(DataObject dataObject, String displayColumn, String orderBy, String specialChoiceText,
			int specialChoiceKey)
	{
		this.dataObject = dataObject;
		this.displayColumn = displayColumn;
		this.orderBy = orderBy;
		this.specialChoiceText = specialChoiceText;
		this.specialChoiceKey = specialChoiceKey;
		reload();
	}

	/** Reloads the rows that fit where (and the filter condition); where may be null. */
	public void fill(String where)
	{
		fillCondition = where;
		reload();
	}

	/** A lasting condition on the rows offered; reloads. */
	public void setFilterCondition(String where)
	{
		filterCondition = where;
		reload();
	}

	/** Offers only rows whose boolean column has the value; reloads. */
	public void setFilterCondition(String column, boolean value)
	{
		setFilterCondition(column + " = " + dataObject.getSqlCompareString(value));
	}

	/** Pseudo entries after the neutral one; reloads. */
	public void setSpecialChoices(String[] choices)
	{
		specialChoices = choices == null ? new String[0] : choices;
		reload();
	}

	private void reload()
	{
		DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<Object>();
		if (specialChoiceText != null)
		{
			model.addElement(specialChoiceText);
		}
		for (String s : specialChoices)
		{
			model.addElement(s);
		}
		WhereCondition where = new WhereCondition(dataObject);
		if (filterCondition != null)
		{
			where.append(filterCondition);
		}
		if (fillCondition != null)
		{
			where.append(fillCondition);
		}
		dataObject.select("*", where, orderBy);
		while (dataObject.nextRow())
		{
			model.addElement(new Item(dataObject.getText(displayColumn), dataObject.getIdentifier()));
		}
		dataObject.closeQuery();
		setModel(model);
	}

	/** true when a data row (not the neutral or a pseudo entry) is selected. */
	public boolean isSpecialChoice()
	{
		return getSelectedItem() instanceof Item;
	}

	/** The identifier of the selected row; for other entries the special choice key. */
	public Identifier getSelectedIdentifier()
	{
		Object o = getSelectedItem();
		return o instanceof Item ? ((Item) o).identifier : new Identifier(specialChoiceKey);
	}

	/** Selects the neutral entry (none, if there is none). */
	public void setNoSpecialChoice()
	{
		setSelectedIndex(getItemCount() > 0 && !(getItemAt(0) instanceof Item) ? 0 : -1);
	}

	/** The text of the selected entry, "" for the neutral entry. */
	public String getSelectedItemWithoutNameForNoChoice()
	{
		Object o = getSelectedItem();
		return o == null || (specialChoiceText != null && o == getItemAt(0)) ? "" : o.toString();
	}

	/** Selects the row with this identifier; the neutral entry if there is none. */
	protected void setSelectedIdentifier(Identifier id)
	{
		for (int i = 0; i < getItemCount(); i++)
		{
			Object o = getItemAt(i);
			if (o instanceof Item && ((Item) o).identifier != null && ((Item) o).identifier.equals(id))
			{
				setSelectedIndex(i);
				return;
			}
		}
		setNoSpecialChoice();
	}
}
