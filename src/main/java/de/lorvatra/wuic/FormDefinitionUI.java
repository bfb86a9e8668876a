/*
 * Editor that maps one pipe-separated stored parameter onto nine text fields: a name, then eight
 * numbers shown as four labelled rows of two fields each. loadValue splits the stored text into
 * the fields, and saveValue rebuilds the text from them.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;

/**
 * Editor of a user-defined label form kept in one parameter as
 * "name|labelWidth|labelHeight|marginLeft|marginTop|columns|rows|spacingX|spacingY"
 * (lengths in mm as decimals, columns and rows as integers).
 */
public class FormDefinitionUI implements ParameterDialogWithStorage.ParamComponent
{
	private ParameterStore store;
	private ParameterStore.Entry entry;
	private WuicGlobal resources;
	/** name, then the eight numbers in stored order */
	private MustTextField[] fields = new MustTextField[9];

	public FormDefinitionUI(WuicGlobal resources, ParameterStore store, ParameterStore.Entry entry)
	{
		this.resources = resources;
		this.store = store;
		this.entry = entry;
		fields[0] = new MustTextField(20);
		for (int i = 1; i < fields.length; i++)
			fields[i] = new MustTextField(5);
	}

	public void addTo(AttributeList list)
	{
		list.append(resources.getResourceString("TEXT_FORM_NAME"), fields[0]);
		String[] rows = { "TEXT_LABEL_SIZE", "TEXT_MARGINS", "TEXT_COLUMNS_ROWS", "TEXT_SPACINGS" };
		for (int r = 0; r < rows.length; r++)
		{
			// Row r uses fields 1+2r and 2+2r; row 2 (columns and rows) takes fields 5 and 6.
			list.append(resources.getResourceString(rows[r]), fields[1 + 2 * r]);
			list.append(fields[2 + 2 * r]);
		}
	}

	public void loadValue()
	{
		// The -1 limit keeps trailing empty parts; parts missing from a shorter value leave their
		// fields empty.
		String[] parts = store.getValue(entry).split("\\|", -1);
		for (int i = 0; i < fields.length; i++)
			fields[i].setText(i < parts.length ? parts[i] : "");
	}

	public void saveValue()
	{
		// A pipe typed into the name would shift every later part on reload, so it becomes a
		// space.
		StringBuilder def = new StringBuilder(fields[0].getText().replace('|', ' ').trim());
		for (int i = 1; i < fields.length; i++)
		{
			// Decimal commas are accepted, so "12,5" is stored as 12.5.
			String text = fields[i].getText().trim().replace(',', '.');
			def.append('|');
			try
			{
				// Fields 5 and 6 hold the column and row counts as integers; text that does not
				// parse is stored as 0 or 0.0 instead of failing.
				if (i == 5 || i == 6)
					def.append(Integer.parseInt(text));
				else
					def.append(Double.parseDouble(text));
			}
			catch (NumberFormatException e)
			{
				def.append(i == 5 || i == 6 ? "0" : "0.0");
			}
		}
		store.setValue(entry, def.toString());
	}
}
