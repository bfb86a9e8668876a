/*
 * Checks that the TableToClipboard constructor puts a JTable's content on the system clipboard as
 * text. The text is a title line, the given headers in place of the table's own, then one
 * tab-separated line per row, each ending in a newline. Dates use the default locale's short form,
 * and null cells become empty.
 */
package de.lorvatra.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.sql.Date;
import java.util.Locale;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class TableToClipboardTest
{
	@Test
	void copiesRowsTabSeparated() throws Exception
	{
		// The system clipboard is not available without a display, so the test is skipped there.
		assumeFalse(GraphicsEnvironment.isHeadless());
		Locale saved = Locale.getDefault();
		// The German locale fixes the date text 03.02.24. The finally block restores the old
		// locale.
		Locale.setDefault(Locale.GERMANY);
		try
		{
			JTable table = new JTable(new Object[][] { { "Emil", Date.valueOf("2024-02-03"), 2 }, { "Momo", null, 1 } }, new Object[] { "a", "b", "c" });
			new TableToClipboard("Konto", "Perpustakaan", table, new String[] { "Titel", "Rückgabe", "Verl" });
			assertEquals("Konto\nTitel\tRückgabe\tVerl\nEmil\t03.02.24\t2\nMomo\t\t1\n",
				Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		}
		finally
		{
			Locale.setDefault(saved);
		}
	}
}
