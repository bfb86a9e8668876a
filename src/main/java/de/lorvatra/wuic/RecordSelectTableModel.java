package de.lorvatra.wuic;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.util.DateString;

import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Table model whose rows each carry the Identifier of their record. Row indices are model
 * indices. A column whose values are all of one class reports that class, so a Boolean column
 * is shown and edited as tick boxes (subclasses decide with isCellEditable which cells may change).
 */
public class RecordSelectTableModel extends AbstractTableModel
{
	private String[] columnNames;
	private Vector<Object[]> rows = new Vector<Object[]>();
	private Vector<Identifier> identifiers = new Vector<Identifier>();
	private Class<?>[] columnClasses;

	public RecordSelectTableModel(String[] columnNames)
	{
		this.columnNames = columnNames;
		columnClasses = new Class<?>[columnNames.length];
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	public Class<?> getColumnClass(int column)
	{
		return columnClasses[column] == null ? Object.class : columnClasses[column];
	}

	public Object getValueAt(int row, int column)
	{
		Object[] cells = rows.get(row);
		return column < cells.length ? cells[column] : null;
	}

	public void setValueAt(Object value, int row, int column)
	{
		Object[] cells = rows.get(row);
		if (column >= cells.length)
		{
			Object[] longer = new Object[columnNames.length];
			System.arraycopy(cells, 0, longer, 0, cells.length);
			rows.set(row, cells = longer);
		}
		cells[column] = value;
		noteClass(column, value);
		fireTableCellUpdated(row, column);
	}

	/** The value as the table shows it: dates in the short form, icons by their description. */
	public Object getValueAsShownAt(int row, int column)
	{
		Object v = getValueAt(row, column);
		if (v instanceof java.sql.Date)
		{
			return new DateString((java.sql.Date) v).getEditableDateStringShort();
		}
		if (v instanceof java.util.Date)
		{
			return new DateString(new java.sql.Date(((java.util.Date) v).getTime())).getEditableDateStringShort();
		}
		if (v instanceof Icon)
		{
			return v instanceof ImageIcon ? ((ImageIcon) v).getDescription() : "";
		}
		return v;
	}

	public void addIndexedRow(Object[] cells, Identifier identifier)
	{
		rows.add(cells);
		identifiers.add(identifier);
		noteClasses(cells);
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
	}

	public void updateRow(Object[] cells, int row)
	{
		rows.set(row, cells);
		noteClasses(cells);
		fireTableRowsUpdated(row, row);
	}

	/** The identifier of a row (model index); may be null. */
	public Identifier getIdentifier(int row)
	{
		return identifiers.get(row);
	}

	public void removeRow(int row)
	{
		rows.remove(row);
		identifiers.remove(row);
		fireTableRowsDeleted(row, row);
	}

	public void removeAll()
	{
		rows.clear();
		identifiers.clear();
		columnClasses = new Class<?>[columnNames.length];
		fireTableDataChanged();
	}

	/** Makes the table sortable by clicking a column head. */
	public void setRowSorter(RecordSelectTable table)
	{
		table.setRowSorter(new TableRowSorter<RecordSelectTableModel>(this));
	}

	private void noteClasses(Object[] cells)
	{
		for (int c = 0; c < cells.length && c < columnClasses.length; c++)
		{
			noteClass(c, cells[c]);
		}
	}

	/** A column whose non-null values differ in class falls back to Object. */
	private void noteClass(int column, Object value)
	{
		if (value != null && columnClasses[column] != Object.class)
		{
			if (columnClasses[column] == null)
			{
				columnClasses[column] = value.getClass();
			}
			else if (columnClasses[column] != value.getClass())
			{
				columnClasses[column] = Object.class;
			}
		}
	}
}
