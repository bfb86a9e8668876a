/*
 * Tests RestoreDBStd against an in-memory H2 database. A backup file starts with a header line,
 * then holds one block per table: a TABLE line with the tab-separated name and row count, a line
 * of column names, and then the rows. restore reloads only the tables named by the given data
 * objects. A file without the header has no entries, and restore on it throws IOException.
 */
package de.lorvatra.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Index;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RestoreDBStdTest
{
	@TempDir
	Path dir;

	/**
	 * Minimal data object that supplies only the table name. It declares no attributes or indices,
	 * yet all four columns are restored from the backup's column line.
	 */
	static class DoMedien extends DataObject
	{
		DoMedien(Connection connection)
		{
			super(connection);
		}

		public String getTableName()
		{
			return "Medien";
		}

		public AbstractAttribute[] getAttributes()
		{
			return new AbstractAttribute[0];
		}

		public Index[] getIndices()
		{
			return new Index[0];
		}
	}

	@Test
	void restoresTablesFromBackupAndRefusesOtherFiles() throws Exception
	{
		try(Connection con = DriverManager.getConnection("jdbc:h2:mem:restore", "sa", ""); Statement st = con.createStatement())
		{
			st.execute("create table Medien (MedienNi INT, MedienEtik VARCHAR(20), KaufDat DATE, Verf BOOLEAN)");
			// Row 99 exists before the restore, but the later query finds only rows 1 and 2, so
			// restoring a table replaces its old rows.
			st.execute("insert into Medien values (99, 'old', null, false)");
			Path backup = dir.resolve("backup.txt");
			// Inside a value, an escaped t stands for a tab and an escaped N for SQL NULL. The
			// Other block, with one row, comes before Medien and has to be skipped.
			Files.writeString(backup, "PERPUSTAKAAN BACKUP\nTABLE\tOther\t1\nA\nx\nTABLE\tMedien\t2\nMedienNi\tMedienEtik\tKaufDat\tVerf\n"
				+ "1\tA\\tB\t2024-03-01\tTRUE\n2\t\\N\t\\N\tFALSE\n", StandardCharsets.UTF_8);
			RestoreDBStd restore = new RestoreDBStd(backup.toString(), "UTF-8");
			// The lookup ignores case: "MEDIEN" finds the Medien block, whose count is the 2 from
			// its TABLE line. Leser has no block, so the lookup gives null.
			assertEquals(2, restore.getEntryInformation("MEDIEN").itemCount);
			assertNull(restore.getEntryInformation("Leser"));
			// The result is the number of restored rows. The Other row is not counted, because no
			// data object names that table.
			assertEquals(2, restore.restore(con, new DataObject[] { new DoMedien(con) }));
			ResultSet rs = st.executeQuery("select MedienNi, MedienEtik, KaufDat, Verf from Medien order by MedienNi");
			rs.next();
			assertEquals("A\tB", rs.getString(2));
			// The text 2024-03-01 and TRUE come back as a DATE and a BOOLEAN, so each value is
			// converted to its column's type.
			assertEquals(java.sql.Date.valueOf("2024-03-01"), rs.getDate(3));
			assertEquals(true, rs.getBoolean(4));
			rs.next();
			assertNull(rs.getString(2));
			assertEquals(false, rs.next());

			Path other = dir.resolve("other.txt");
			Files.writeString(other, "MedienNi;MedienEtik\n1;x\n");
			// A null charset is accepted here; the file is plain ASCII.
			RestoreDBStd noBackup = new RestoreDBStd(other.toString(), null);
			assertNull(noBackup.getEntryInformation("Medien"));
			// The semicolon file lacks the header, so restore throws. The count afterwards is
			// still 2, so no rows were deleted before the failure.
			assertThrows(IOException.class, () -> noBackup.restore(con, new DataObject[] { new DoMedien(con) }));
			rs = st.executeQuery("select count(*) from Medien");
			rs.next();
			assertEquals(2, rs.getInt(1));
		}
	}
}
