/*
 * Shows the rows of a choice table in a table with a tick column in front, and keeps the ticks in
 * step with an association table. reload fills rows and ids from the choice query and clears every
 * tick. loadValue reads the main record's association rows into linked and ticks the matching
 * rows. saveValue inserts or deletes an association row for each row whose tick differs from
 * linked, then loads again. So reload has to come before loadValue, and rows, ids and the table
 * rows share their indexes.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.WhereCondition;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Multiple choice among the rows of a choice table (e.g. courses), stored as rows of an
 * association table that links the main record with each chosen row. The association columns
 * that are not key columns of the choice table hold the main record's key.
 */
public class DataMultChoice extends JPanel implements DataComponent
{
	private DataObject mainDataObject, choice;
	private DataObject asso;
	private String[] columns, headers, choiceKeys;
	/**
	 * Each row holds the tick at index 0 and the texts of columns from index 1; ids holds the
	 * choice key of the same row at the same index.
	 */
	private Vector<Object[]> rows = new Vector<Object[]>();
	private Vector<Identifier> ids = new Vector<Identifier>();
	/**
	 * Choice keys that were linked with the main record at the last load or save; comparing the
	 * ticks with this set decides what saveValue and isToSave do.
	 */
	private Set<Identifier> linked = new HashSet<Identifier>();
	private String filter;
	private JTable table;
	private TableModel tableModel = new TableModel();

	private class TableModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return rows.size();
		}

		public int getColumnCount()
		{
			return columns.length + 1;
		}

		public String getColumnName(int c)
		{
			// Column 0 has no title; any other column c takes headers[c-1] when there is one, else
			// the column name. For example, with two columns and one header, column 2 is titled by
			// the second column name.
			return c == 0 ? "" : c - 1 < headers.length ? headers[c - 1] : columns[c - 1];
		}

		public Class<?> getColumnClass(int c)
		{
			return c == 0 ? Boolean.class : String.class;
		}

		public boolean isCellEditable(int r, int c)
		{
			return c == 0 && DataMultChoice.this.isEnabled();
		}

		public Object getValueAt(int r, int c)
		{
			return rows.get(r)[c];
		}

		public void setValueAt(Object value, int r, int c)
		{
			rows.get(r)[c] = value;
			fireTableCellUpdated(r, c);
		}
	}

	public DataMultChoice(DataObject mainDataObject, DataObject choice, DataObject asso, String[] columns,
			String[] headers)
	{
		super(new BorderLayout());
		this.mainDataObject = mainDataObject;
		this.choice = choice;
		this.asso = asso;
		this.columns = columns;
		this.headers = headers == null ? new String[0] : headers;
		// The choice key column names tell the association's main-key columns apart from its
		// choice-key columns, and they are used to read the linked keys.
		choiceKeys = choice.getIdentifierColumns();
		table = new JTable(tableModel);
		table.setPreferredScrollableViewportSize(new Dimension(400, 100));
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	public void setPreferedColumnSize(int[] sizes)
	{
		for (int i = 0; i < sizes.length && i < table.getColumnCount(); i++)
			table.getColumnModel().getColumn(i).setPreferredWidth(sizes[i]);
	}

	/** Offers the choice rows that fit the where clause (none chosen until loadValue()). */
	public void reload(String where)
	{
		filter = where;
		rows.clear();
		ids.clear();
		choice.select("*", where, columns.length > 0 ? columns[0] : null);
		while (choice.nextRow())
		{
			Object[] row = new Object[columns.length + 1];
			row[0] = Boolean.FALSE;
			for (int i = 0; i < columns.length; i++)
				row[i + 1] = choice.getText(columns[i]);
			rows.add(row);
			ids.add(choice.getIdentifier());
		}
		choice.closeQuery();
		tableModel.fireTableDataChanged();
	}

	/** Offers nothing. */
	public void removeAll()
	{
		// rows is null only while the field initialisers have not yet run, and in that case the
		// panel's child components are removed as usual.
		if (rows == null)
		{
			super.removeAll();
			return;
		}
		rows.clear();
		ids.clear();
		tableModel.fireTableDataChanged();
	}

	/** The association columns holding the main record's key, in the order of the main key. */
	private Vector<String> getMainColumns()
	{
		Vector<String> result = new Vector<String>();
		// Every association attribute whose name matches no choice key, ignoring case, counts as a
		// main column, in the attribute order the association reports.
		for (AbstractAttribute a : asso.getAttributes())
		{
			boolean choiceKey = false;
			for (String k : choiceKeys)
				choiceKey |= k.equalsIgnoreCase(a.getFieldName());
			if (!choiceKey)
				result.add(a.getFieldName());
		}
		return result;
	}

	private WhereCondition getMainCondition()
	{
		WhereCondition where = new WhereCondition(asso);
		Vector<String> mainColumns = getMainColumns();
		Identifier mainId = mainDataObject.getIdentifier();
		Object[] items = mainId == null ? new Object[0] : mainId.getItems();
		for (int i = 0; i < mainColumns.size(); i++)
		{
			// A main column without a matching key item is compared with the empty text.
			Object v = i < items.length ? items[i] : null;
			if (v instanceof Number)
				where.append(mainColumns.get(i), ((Number) v).intValue());
			else
				where.append(mainColumns.get(i), v == null ? "" : v.toString());
		}
		return where;
	}

	/** Ticks the offered rows that are linked with the main record. */
	public void loadValue()
	{
		linked.clear();
		// With no record, or in mode 0, nothing is linked, so every row ends up unticked.
		if (mainDataObject.getIdentifier() != null && mainDataObject.getMode() != 0)
		{
			asso.select("*", getMainCondition());
			while (asso.nextRow())
			{
				Object[] key = new Object[choiceKeys.length];
				for (int i = 0; i < key.length; i++)
					key[i] = asso.getObject(choiceKeys[i]);
				// The key built from the association's choice-key columns has to equal the choice
				// row's identifier for that row's tick to show.
				linked.add(new Identifier(key));
			}
			asso.closeQuery();
		}
		for (int r = 0; r < rows.size(); r++)
			rows.get(r)[0] = Boolean.valueOf(linked.contains(ids.get(r)));
		tableModel.fireTableDataChanged();
	}

	/** Links and unlinks the offered rows as ticked; runs after the main record was saved. */
	public void saveValue()
	{
		// A tick still held in its cell editor is committed first; otherwise the last click would
		// not be read.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		Vector<String> mainColumns = getMainColumns();
		Object[] mainItems = mainDataObject.getIdentifier() == null ? new Object[0] : mainDataObject.getIdentifier().getItems();
		for (int r = 0; r < rows.size(); r++)
		{
			boolean chosen = Boolean.TRUE.equals(rows.get(r)[0]);
			boolean wasLinked = linked.contains(ids.get(r));
			if (chosen == wasLinked)
				continue;
			Object[] choiceItems = ids.get(r).getItems();
			if (chosen)
			{
				asso.newRow();
				// The main key items fill the main columns in order, and surplus items on either
				// side are skipped.
				for (int i = 0; i < mainColumns.size() && i < mainItems.length; i++)
					set(mainColumns.get(i), mainItems[i]);
				for (int i = 0; i < choiceKeys.length && i < choiceItems.length; i++)
					set(choiceKeys[i], choiceItems[i]);
				asso.insert();
			}
			else
			{
				WhereCondition where = getMainCondition();
				for (int i = 0; i < choiceKeys.length && i < choiceItems.length; i++)
				{
					if (choiceItems[i] instanceof Number)
						where.append(choiceKeys[i], ((Number) choiceItems[i]).intValue());
					else
						where.append(choiceKeys[i], String.valueOf(choiceItems[i]));
				}
				asso.select("*", where);
				while (asso.nextRow())
					asso.delete();
				asso.closeQuery();
			}
		}
		// Reloading sets linked and the ticks from what the association table now holds.
		loadValue();
	}

	private void set(String column, Object value)
	{
		AbstractAttribute a = DataPropertyAdministrationInlay.getAttribute(asso, column);
		// A number goes to a numeric attribute as an int. Anything else, including a number for a
		// text attribute, is stored as text, and null as empty text.
		if (a instanceof NumericAttribute && value instanceof Number)
			asso.setInt(column, ((Number) value).intValue());
		else
			asso.setText(column, value == null ? "" : value.toString());
	}

	/** The ticks count as not yet stored (the record becomes a copy). */
	void forgetLinks()
	{
		// With linked empty, every ticked row counts as new, so the next save inserts links for
		// the copied record.
		linked.clear();
	}

	public boolean isToSave()
	{
		for (int r = 0; r < rows.size(); r++)
			if (Boolean.TRUE.equals(rows.get(r)[0]) != linked.contains(ids.get(r)))
				return true;
		return false;
	}
}
