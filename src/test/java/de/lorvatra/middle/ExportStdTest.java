/*
 * Tests ExportStd through an anonymous subclass that turns rows of an H2 table into CSV lines.
 * processExport writes the header line once, then calls exportRow for each selected row while
 * mainDataObject holds that row. addValue puts each field in double quotes, doubles any inner
 * quote and separates fields with semicolons.
 */
package de.lorvatra.middle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Index;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportStdTest
{
	@TempDir
	Path dir;

	/**
	 * Stub data object that only supplies the table name Beschaed.
	 */
	static class DoBeschaed extends DataObject
	{
		DoBeschaed(Connection connection)
		{
			super(connection);
		}

		public String getTableName()
		{
			return "Beschaed";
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
	void exportsSelectedRowsAsCsv() throws Exception
	{
		try(Connection con = DriverManager.getConnection("jdbc:h2:mem:export", "sa", ""); Statement st = con.createStatement())
		{
			st.execute("create table Beschaed (BeschaedNi INT, BeschaedBz VARCHAR(40), MedienEtik VARCHAR(20))");
			// Row 1 contains double quotes to test escaping. Row 3 is later excluded by the where
			// condition.
			st.execute("insert into Beschaed values (1, 'Seite \"3\" fehlt', '00012'), (2, 'nass', '00013'), (3, 'x', '9')");
			Path csv = dir.resolve("Beschaedigungen.csv");
			// The first constructor argument is null here, and the export still runs.
			ExportStd export = new ExportStd(null, new DoBeschaed(con), csv.toString())
			{
				protected void writeColumnHeader() throws IOException
				{
					StringBuffer b = new StringBuffer();
					addValue(b, "BeschaedBz");
					addValue(b, "MedienEtik");
					// Each line ends with CR LF.
					fileWriter.write(b.append("\r\n").toString());
				}

				protected void exportRow() throws IOException
				{
					StringBuffer b = new StringBuffer();
					addValue(b, mainDataObject.getText("BeschaedBz"));
					// The extra true argument writes ="00012", so a spreadsheet keeps the value as
					// text with its leading zeros.
					addValue(b, mainDataObject.getText("MedienEtik"), true);
					fileWriter.write(b.append("\r\n").toString());
				}
			};
			// The condition is plain SQL without the WHERE keyword. It keeps rows 1 and 2 and
			// drops row 3.
			export.setWhereCondition("BeschaedNi < 3");
			export.processExport();
			// Trace of row 1: each quote around 3 is doubled, giving ""3"" inside the outer
			// quotes.
			assertEquals("\"BeschaedBz\";\"MedienEtik\"\r\n\"Seite \"\"3\"\" fehlt\";=\"00012\"\r\n\"nass\";=\"00013\"\r\n",
				Files.readString(csv, StandardCharsets.UTF_8));
		}
	}
}
