/*
 * Tests RecordSelectTable and its model, where each row is added with an Identifier kept next to
 * its data. Identifiers are read back through the table's view, which may be sorted. table()
 * builds a fresh three-row table whose model allows editing only in column 0. The first test
 * covers the Boolean tick column, selection listeners, a button enabled only while a row is
 * selected, and mapping a sorted row to its identifier. The second saves a changed column order
 * and width to a file and restores them into another table.
 */
package de.lorvatra.wuic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.Identifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.SortOrder;
import javax.swing.RowSorter;

import org.junit.jupiter.api.Test;

class RecordSelectTableTest
{
	private static RecordSelectTable table()
	{
		// Anonymous subclass so that only the tick column can be edited.
		RecordSelectTableModel model = new RecordSelectTableModel(new String[] { "Ausl", "Leser", "Etikett" })
		{
			public boolean isCellEditable(int row, int column)
			{
				return column == 0;
			}
		};
		model.addIndexedRow(new Object[] { Boolean.FALSE, "Meier", "" }, new Identifier(7));
		model.addIndexedRow(new Object[] { Boolean.TRUE, "Adam", "B12" }, new Identifier(3));
		// Null identifier, so getIdentifier can be checked to return null for such a row.
		model.addIndexedRow(new Object[] { Boolean.FALSE, "Zuse", "" }, null);
		return new RecordSelectTable(model);
	}

	@Test
	void tickColumnAndSelectionBySortedRow()
	{
		RecordSelectTable table = table();
		RecordSelectTableModel model = (RecordSelectTableModel) table.getModel();
		assertEquals(Boolean.class, model.getColumnClass(0), "Boolean column is shown as tick boxes");
		assertTrue(table.getCellEditor(0, 0).getTableCellEditorComponent(table, Boolean.TRUE, false, 0, 0)
				instanceof javax.swing.JCheckBox);
		table.setValueAt(Boolean.TRUE, 0, 0);
		assertEquals(Boolean.TRUE, model.getValueAt(0, 0));

		Vector<Boolean> states = new Vector<Boolean>();
		table.addAnySelectionListener(e -> states.add(e.getNewSelectionState()));
		MustButton button = new MustButton("x");
		// With true, the button is enabled only while the table has a selected row.
		button.setSelectDependence(table, true);
		assertFalse(button.isEnabled());
		assertNull(table.getSelectedIdentifier());

		// Sorting by column 1 ascending moves the second added row, id 3, to view row 0, which is
		// the row then selected.
		model.setRowSorter(table);
		Vector<RowSorter.SortKey> keys = new Vector<RowSorter.SortKey>();
		keys.add(new RowSorter.SortKey(1, SortOrder.ASCENDING));
		table.getRowSorter().setSortKeys(keys);
		table.setRowSelectionInterval(0, 0);
		assertEquals(new Identifier(3), table.getSelectedIdentifier(), "Adam is the first row when sorted");
		assertTrue(button.isEnabled());
		assertEquals(Boolean.TRUE, states.lastElement());
		table.clearSelection();
		assertFalse(button.isEnabled());
		assertEquals(Boolean.FALSE, states.lastElement());

		// Identifiers move with their rows: after removing model row 1, row 0 still has 7 and row
		// 1 is the former third row with null.
		model.removeRow(1);
		assertEquals(new Identifier(7), model.getIdentifier(0));
		assertNull(model.getIdentifier(1));
		model.removeAll();
		assertEquals(0, table.getRowCount());
	}

	@Test
	void columnLayoutRoundTrip() throws Exception
	{
		RecordSelectTable table = table();
		assertFalse(table.getColumnLayoutChangedAndReset());
		// Moves model column 2 to the front and narrows view column 1; both preferred and current
		// width are set to 33.
		table.getColumnModel().moveColumn(2, 0);
		table.getColumnModel().getColumn(1).setPreferredWidth(33);
		table.getColumnModel().getColumn(1).setWidth(33);
		assertTrue(table.getColumnLayoutChangedAndReset());
		assertFalse(table.getColumnLayoutChangedAndReset(), "the flag is reset");
		File file = new File(Files.createTempDirectory("layout").toFile(), "T.xml");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			table.saveColumnLayout(out);
		}
		RecordSelectTable other = table();
		try (FileInputStream in = new FileInputStream(file))
		{
			other.restoreColumnLayout(in);
		}
		for (int i = 0; i < 3; i++)
		{
			assertEquals(table.getColumnModel().getColumn(i).getModelIndex(),
					other.getColumnModel().getColumn(i).getModelIndex());
		}
		assertEquals(2, other.getColumnModel().getColumn(0).getModelIndex());
		assertEquals(33, other.getColumnModel().getColumn(1).getPreferredWidth());
		// Restoring a layout does not count as a change by the user.
		assertFalse(other.getColumnLayoutChangedAndReset());
	}
}
