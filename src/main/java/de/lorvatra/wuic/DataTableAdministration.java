/*
 * Builds an editable grid of all records of one data object, filled by loadValues in the
 * constructor and again after each save. The model keeps four parallel vectors per row: the live
 * cells, a copy of the cells as loaded, the record identifier (null for rows not stored yet) and a
 * deletion mark shown in a last Boolean column. Typing into the last row appends a fresh empty
 * row, so a blank row stays at the end for new input. Save ends any open cell edit, validates,
 * walks the rows to delete, insert or update through the one data object, then reloads the grid.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.DecimalAttribute;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.util.DateString;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Frame editing all rows of a small table in place: one table row per record plus an empty row for
 * a new one, and a column that marks rows for deletion. Save checks the input, deletes the marked
 * rows (unless in use), inserts the new and updates the changed ones.
 */
public abstract class DataTableAdministration extends MustFrameWithStatusLabel
{
	/** Text cells of the records, their identifiers and the deletion marks. */
	public class DataTableModel extends AbstractTableModel
	{
		/**
		 * Parallel vectors indexed by table row: every add or clear must touch all four so they
		 * keep the same length.
		 */
		private Vector<String[]> rows = new Vector<String[]>();
		/**
		 * Snapshot of each row's cells as last loaded; save compares against it to skip unchanged
		 * records.
		 */
		private Vector<String[]> loaded = new Vector<String[]>();
		/**
		 * A null identifier marks a row not stored yet, which save inserts instead of updating.
		 */
		private Vector<Identifier> identifiers = new Vector<Identifier>();
		private Vector<Boolean> marks = new Vector<Boolean>();

		/** rowCount empty rows. */
		public void init(int rowCount)
		{
			rows.clear();
			loaded.clear();
			identifiers.clear();
			marks.clear();
			for (int i = 0; i < rowCount; i++)
				addEmptyRow();
			fireTableDataChanged();
		}

		private void addEmptyRow()
		{
			String[] cells = new String[columnNames.length];
			java.util.Arrays.fill(cells, "");
			rows.add(cells);
			// A separate copy, so edits to the live cells in rows never alter the loaded snapshot.
			loaded.add(cells.clone());
			identifiers.add(null);
			marks.add(Boolean.FALSE);
		}

		public boolean isMarkedForDeletion(int row)
		{
			return marks.get(row);
		}

		Identifier getIdentifier(int row)
		{
			return identifiers.get(row);
		}

		public int getRowCount()
		{
			return rows.size();
		}

		public int getColumnCount()
		{
			// One column beyond the data columns holds the deletion marks, at index
			// columnNames.length.
			return columnNames.length + 1;
		}

		public String getColumnName(int column)
		{
			return column < columnLabels.length ? columnLabels[column] : getTranslation("TEXT_DELETE_BUTTON");
		}

		public Class<?> getColumnClass(int column)
		{
			// Reporting Boolean makes JTable render and edit the mark column as check boxes.
			return column == columnNames.length ? Boolean.class : String.class;
		}

		public boolean isCellEditable(int row, int column)
		{
			return true;
		}

		public Object getValueAt(int row, int column)
		{
			return column == columnNames.length ? marks.get(row) : rows.get(row)[column];
		}

		public void setValueAt(Object value, int row, int column)
		{
			// Any value other than Boolean.TRUE, null included, clears the mark.
			if (column == columnNames.length)
				marks.set(row, Boolean.TRUE.equals(value));
			else
			{
				// Cells hold trimmed text and never null, so later length checks and comparisons
				// need no null test.
				rows.get(row)[column] = value == null ? "" : value.toString().trim();
				// Non-empty text in the last row appends a new empty row, e.g. with 3 rows, text
				// in row 2 adds row 3, so the last row is always blank.
				if (row == rows.size() - 1 && rows.get(row)[column].length() > 0)
				{
					addEmptyRow();
					fireTableRowsInserted(row + 1, row + 1);
				}
			}
			fireTableCellUpdated(row, column);
		}
	}

	protected Cursor defaultCursor = Cursor.getDefaultCursor();
	protected Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	protected DataTableModel mainTableModel;
	protected JTable table;
	protected JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	/**
	 * Index c of a row's cells maps to columnNames[c] and to columnLabels[c].
	 */
	private String[] columnNames, columnLabels;
	private DataObject dataObject;

	public DataTableAdministration()
	{
		// These abstract getters run inside this constructor, before any subclass field
		// initializers, so implementations can rely only on state that exists at that point.
		dataObject = getAssignedDataObject();
		columnNames = getColumnNames();
		columnLabels = getColumnLabels();
		mainTableModel = new DataTableModel();
		table = new JTable(mainTableModel);
		// Makes JTable commit an open edit when focus leaves the table, for example when a button
		// is clicked.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		int[] sizes = getPreferedColumnSize();
		// Sizes apply only when the array is non-null and the entry is positive; entries beyond
		// the data columns are ignored.
		for (int i = 0; sizes != null && i < sizes.length && i < columnNames.length; i++)
			if (sizes[i] > 0)
				table.getColumnModel().getColumn(i).setPreferredWidth(sizes[i]);
		// Caps the width of the deletion-mark column.
		table.getColumnModel().getColumn(columnNames.length).setMaxWidth(80);
		MustButton buttonSave = new MustButton(getTranslation("TEXT_SAVE_BUTTON"));
		buttonSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				generalActionBeginnung();
				save();
				generalActionEnding();
			}
		});
		MustButton buttonClose = new MustButton(getTranslation("TEXT_CLOSE_BUTTON"));
		buttonClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				closeInstance();
			}
		});
		panelButtons.add(buttonSave);
		panelButtons.add(buttonClose);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(panelButtons, BorderLayout.SOUTH);
		// Loading needs both the data object and the model, so it runs after both exist.
		loadValues();
		if (!isLaidOut())
			setSize(500, 400);
	}

	/** A new instance of the data object of the table. */
	protected abstract DataObject getAssignedDataObject();

	protected abstract String[] getColumnLabels();

	protected abstract String[] getColumnNames();

	/** Preferred widths of the columns, 0 for no preference. */
	protected abstract int[] getPreferedColumnSize();

	/** true if the record is referenced elsewhere and must not be deleted. */
	protected abstract boolean isInUse(Identifier identifier);

	protected MustFrameWithStatusLabel getFrame()
	{
		return this;
	}

	protected void generalActionBeginnung()
	{
		statusLabel.setRemainStatus("");
		setCursor(waitCursor);
	}

	protected void generalActionEnding()
	{
		setCursor(defaultCursor);
	}

	private AbstractAttribute getAttribute(int column)
	{
		return DataPropertyAdministrationInlay.getAttribute(dataObject, columnNames[column]);
	}

	/** Reads all records into the table, followed by an empty row. */
	protected void loadValues()
	{
		Vector<String[]> rows = new Vector<String[]>();
		Vector<Identifier> ids = new Vector<Identifier>();
		dataObject.select("*", (String) null, columnNames[0]);
		while (dataObject.nextRow())
		{
			String[] cells = new String[columnNames.length];
			// Date columns become short editable date text so they pass isInputAccepted and
			// setValue unchanged; other columns are read as text.
			for (int c = 0; c < cells.length; c++)
				cells[c] = getAttribute(c) instanceof DateAttribute
						? new DateString(dataObject.getDate(columnNames[c])).getEditableDateStringShort()
						: dataObject.getText(columnNames[c]);
			rows.add(cells);
			ids.add(dataObject.getIdentifier());
		}
		dataObject.closeQuery();
		// init builds rows.size() + 1 empty rows and the loaded records overwrite the first ones,
		// e.g. 4 records give 5 rows with the blank row last.
		mainTableModel.init(rows.size() + 1);
		for (int r = 0; r < rows.size(); r++)
		{
			mainTableModel.rows.set(r, rows.get(r));
			// A clone, so edits to the live cells never change the snapshot used to detect
			// changes.
			mainTableModel.loaded.set(r, rows.get(r).clone());
			mainTableModel.identifiers.set(r, ids.get(r));
		}
		// The vectors were filled directly, bypassing setValueAt, so the table needs this refresh.
		mainTableModel.fireTableDataChanged();
	}

	/** Selects the row and shows it. */
	protected void select(int row)
	{
		table.setRowSelectionInterval(row, row);
		table.scrollRectToVisible(table.getCellRect(row, 0, true));
	}

	/** Checks the cells of the rows not marked for deletion: dates and numbers must be valid. */
	protected boolean isInputAccepted()
	{
		for (int r = 0; r < mainTableModel.getRowCount(); r++)
		{
			if (mainTableModel.isMarkedForDeletion(r))
				continue;
			for (int c = 0; c < columnNames.length; c++)
			{
				String text = (String) mainTableModel.getValueAt(r, c);
				AbstractAttribute a = getAttribute(c);
				// Empty text is always valid; dates must parse through DateString, numeric columns
				// take an optional minus and digits, decimal columns also one '.' or ',' fraction,
				// and other attribute types accept anything, e.g. '-12,5' passes a decimal column
				// but not a numeric one.
				boolean valid = text.length() == 0
						|| a instanceof DateAttribute && new DateString(text).getSqlDate() != null
						|| a instanceof NumericAttribute && text.matches("-?[0-9]+")
						|| a instanceof DecimalAttribute && text.matches("-?[0-9]+([.,][0-9]+)?")
						|| !(a instanceof DateAttribute || a instanceof NumericAttribute || a instanceof DecimalAttribute);
				if (!valid)
				{
					select(r);
					// The first invalid cell ends the check, selects its row and names its column
					// in the status.
					statusLabel.setRemainStatus(getTranslation("TEXT_FORMALLY_INVALID") + ": " + columnLabels[c]);
					return false;
				}
			}
		}
		return true;
	}

	private void setValue(int column, String text)
	{
		// Empty date text is stored as a null date; other columns get the text as is, empty text
		// included.
		if (getAttribute(column) instanceof DateAttribute)
			dataObject.setDate(columnNames[column], text.length() == 0 ? null : new DateString(text).getSqlDate());
		else
			dataObject.setText(columnNames[column], text);
	}

	/** Saves the table: deletes the marked rows (unless in use), inserts new rows, updates changed ones. */
	private void save()
	{
		// Commits a cell still being edited so its text reaches the model before validation.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		if (!isInputAccepted())
			return;
		// Turns false when a marked row is in use or a delete or insert returns false.
		boolean complete = true;
		for (int r = 0; r < mainTableModel.getRowCount(); r++)
		{
			Identifier id = mainTableModel.getIdentifier(r);
			String[] cells = mainTableModel.rows.get(r);
			if (mainTableModel.isMarkedForDeletion(r))
			{
				// Marked rows without identifier were never stored, so the reload simply drops
				// them.
				if (id != null)
				{
					if (isInUse(id))
					{
						complete = false;
						select(r);
						statusLabel.setRemainStatus(getTranslation("TEXT_DELETION_UNCOMPLETED"));
					}
					else
						complete &= dataObject.delete(id);
				}
				continue;
			}
			if (id == null)
			{
				// A new row whose cells are all empty, such as the trailing blank row, is skipped.
				if (String.join("", cells).length() == 0)
					continue;
				// How the new row starts depends only on the attribute type of the first
				// identifier column.
				String idColumn = dataObject.getIdentifierColumns()[0];
				if (DataPropertyAdministrationInlay.getAttribute(dataObject, idColumn) instanceof NumericAttribute)
					dataObject.newRowWithNextIdentifierAllocation();
				else
					dataObject.newRow();
				// An empty identifier cell is not written, so the identifier is not set to empty
				// text; every other cell is written, empty or not.
				for (int c = 0; c < cells.length; c++)
					if (cells[c].length() > 0 || !columnNames[c].equalsIgnoreCase(idColumn))
						setValue(c, cells[c]);
				complete &= dataObject.save();
			}
			else if (!java.util.Arrays.equals(cells, mainTableModel.loaded.get(r)))
			{
				// A record that cannot be loaded by its identifier is skipped.
				if (!dataObject.load(id))
					continue;
				for (int c = 0; c < cells.length; c++)
					setValue(c, cells[c]);
				dataObject.save();
			}
		}
		// The reload rebuilds identifiers and snapshots, so inserted rows get their identifiers
		// and deleted ones disappear.
		loadValues();
		// On failure an earlier message, such as the in-use notice, is kept; only an empty status
		// gets the generic not-saved text.
		if (complete)
			statusLabel.setRemainStatus(getTranslation("TEXT_SAVED"));
		else if (statusLabel.getText().trim().length() == 0)
			statusLabel.setRemainStatus(getTranslation("TEXT_NOT_SAVED"));
	}

	public void closeInstance()
	{
		// Releases the data object used by all loads and saves before the frame itself closes.
		dataObject.free();
		super.closeInstance();
	}
}
