/*
 * Builds the whole table as tab-separated text in the constructor and puts it on the system
 * clipboard at once; nothing is kept afterwards.
 */
package de.lorvatra.print;

import de.lorvatra.io.Logger;
import de.lorvatra.util.DateString;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.JTable;

/**
 * Copies a table as tab-separated text to the system clipboard: the title, the column names,
 * then every row as shown (dates in their short form).
 */
public class TableToClipboard
{
	public TableToClipboard(String title, String application, JTable table, String[] columnNames)
	{
		// Only columns that have both a name and a model column are copied: 5 table columns with 3
		// names give 3 columns.
		int columns = Math.min(columnNames.length, table.getColumnCount());
		StringBuilder b = new StringBuilder(title).append('\n');
		for(int c = 0; c < columns; c++)
		{
			b.append(c > 0 ? "\t" : "").append(columnNames[c]);
		}
		b.append('\n');
		for(int r = 0; r < table.getRowCount(); r++)
		{
			for(int c = 0; c < columns; c++)
			{
				b.append(c > 0 ? "\t" : "").append(toText(table.getValueAt(r, c)));
			}
			b.append('\n');
		}
		try
		{
			StringSelection selection = new StringSelection(b.toString());
			// The selection serves both as the clipboard contents and as their owner.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
		}
		catch(RuntimeException e)
		{
			// A failure is logged, and the constructor still returns normally.
			Logger.getInstance().error(getClass(), e);
		}
	}

	private static String toText(Object value)
	{
		if(value == null)
		{
			return "";
		}
		if(value instanceof java.sql.Date)
		{
			return new DateString((java.sql.Date) value).getEditableDateStringShort();
		}
		// Tabs and line breaks inside a cell become blanks, so they cannot split cells or rows.
		return value.toString().replace('\t', ' ').replace('\n', ' ');
	}
}
