/*
 * Builds a backup file from a separate in-memory H2 database whose rows carry tabs, backslashes,
 * newlines and nulls. It restores that file through the restore dialog and compares every table's
 * rows with the main connection. Beforehand, a plain CSV file given as the backup must be refused
 * with a status message.
 */
package lib.wui;

import static lib.wui.GruppenausleiheInlayTest.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.wuic.MustStatusLabel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.common.TableCreator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FrSbRestoreTest
{
	@BeforeAll
	static void userHome() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("ppk").toString());
	}

	/**
	 * Table names in the order of TableCreator's data objects; the linked set drops repeats and
	 * keeps the first order.
	 */
	static Set<String> tables()
	{
		Set<String> names = new LinkedHashSet<String>();
		for (DataObject d : TableCreator.getAllDataObjects())
			names.add(d.getTableName());
		return names;
	}

	/** The rows of a table as sorted lines. */
	static List<String> rows(Connection c, String table) throws Exception
	{
		List<String> rows = new ArrayList<String>();
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("select * from " + table))
		{
			while (rs.next())
			{
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.append(rs.getString(i)).append('|');
				rows.add(row.toString());
			}
		}
		Collections.sort(rows);
		return rows;
	}

	/** Writes every table of c in the backup format that RestoreDBStd reads. */
	static void writeBackup(Connection c, Path file) throws Exception
	{
		// Output is a header line, then for each table a line with TABLE, the name and the row
		// count, a tab-joined column line, and one line per row. Rows are collected first because
		// the count precedes them.
		try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(file, StandardCharsets.UTF_8)); Statement st = c.createStatement())
		{
			out.print("PERPUSTAKAAN BACKUP\n");
			for (String table : tables())
			{
				List<String> lines = new ArrayList<String>();
				String columns = null;
				try (ResultSet rs = st.executeQuery("select * from " + table))
				{
					int n = rs.getMetaData().getColumnCount();
					List<String> names = new ArrayList<String>();
					for (int i = 1; i <= n; i++)
						names.add(rs.getMetaData().getColumnName(i));
					columns = String.join("\t", names);
					while (rs.next())
					{
						List<String> values = new ArrayList<String>();
						for (int i = 1; i <= n; i++)
						{
							String v = rs.getString(i);
							// Backslash is escaped first so the backslashes added for tab, newline
							// and carriage return are not doubled; for example, a tab followed by
							// a backslash is written as backslash-t and then two backslashes, and
							// null becomes \N.
							values.add(v == null ? "\\N" : v.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r"));
						}
						lines.add(String.join("\t", values));
					}
				}
				out.print("TABLE\t" + table + "\t" + lines.size() + "\n" + columns + "\n");
				for (String line : lines)
					out.print(line + "\n");
			}
		}
	}

	static FrSbRestore restoreDialog(Path file) throws Exception
	{
		// Sets both backup parameters before the dialog is created on the event thread with no
		// owner.
		Parameter.getInstance().setValue(Parameter.BACKUP_DIRECTORY, "");
		Parameter.getInstance().setValue(Parameter.BACKUP_FILE, file.toString());
		FrSbRestore[] d = new FrSbRestore[1];
		SwingUtilities.invokeAndWait(() -> d[0] = new FrSbRestore(null));
		return d[0];
	}

	/**
	 * J31: a file that is no backup is refused; a backup of a filled database restores into this
	 * one with the same rows in every table.
	 */
	@Test
	void refusesOtherFileAndRestoresBackupWithSameRows() throws Exception
	{
		Path dir = Files.createTempDirectory("backup");
		Path other = dir.resolve("medien.csv");
		Files.writeString(other, "MedienNi;MedienEtik\n1;x\n");
		FrSbRestore refusing = restoreDialog(other);
		// actionPerformed is called directly with the OK command, not through a button.
		SwingUtilities.invokeAndWait(() -> refusing.actionPerformed(new ActionEvent(refusing, 0, "OK")));
		assertEquals(R.getString("Datei_fuer_Ruecksicherung_nicht_geeignet"), ((MustStatusLabel) field(refusing, "statusLabel")).getText());

		Path backup = dir.resolve("perpustakaan.bak");
		// A separately named in-memory database, apart from the main connection, serves as the
		// source of the backup.
		try (Connection filled = DriverManager.getConnection("jdbc:h2:mem:filled", "sa", ""); Statement st = filled.createStatement())
		{
			TableCreator.createMissingTables(filled);
			// The title holds a real tab and a backslash, and the reader's first name below holds
			// a newline, to exercise the escaping in writeBackup; copy M2 has a null date.
			st.executeUpdate("insert into Katalog (KatalogNi, Titel, RAKkurz, MedArtKb) values (1, 'Tab\tund\\Strich', 'Tab', 'Bk')");
			st.executeUpdate("insert into Medien (MedienNi, KatalogNi, MedienEtik, KaufDat) values (1, 1, 'M1', DATE '2024-03-01'), (2, 1, 'M2', null)");
			st.executeUpdate("insert into Leser (LeserNi, Nachname, Vorname) values (5, 'Lang', 'Zeile\nzwei')");
			st.executeUpdate("insert into Ausleihe (MedienNi, LeserNi, AuslDatum, Rueckgabe) values (1, 5, DATE '2024-03-01', DATE '2024-03-22')");
			writeBackup(filled, backup);

			FrSbRestore restoring = restoreDialog(backup);
			SwingUtilities.invokeAndWait(() -> restoring.actionPerformed(new ActionEvent(restoring, 0, "OK")));
			JDialog done = null;
			// Polls up to 200 times every 100 ms for a showing dialog whose first content
			// component is a JOptionPane, taken as the restore's closing message.
			for (int i = 0; i < 200 && done == null; i++)
			{
				Thread.sleep(100);
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
						done = (JDialog) w;
			}
			assertTrue(done != null, "restore ended with its message");
			JDialog message = done;
			SwingUtilities.invokeAndWait(message::dispose);
			// Each table's sorted rows must match between the source database and the main
			// connection.
			for (String table : tables())
				assertEquals(rows(filled, table), rows(Global.getInstance().getMainConnection(), table), table);
		}
	}
}
