/*
 * Builds the database through Global with the user home in a JUnit temporary directory and checks
 * that every column of every data object from TableCreator exists. It also checks the seeded media
 * type "eBk" and that a second createMissingTables run adds no media types.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.*;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lib.data.DoMedArt;

class TableCreatorTest
{
	@TempDir
	static Path home;

	@Test
	void createsEveryTableWithItsColumnsAndTheMediaTypes() throws Exception
	{
		// Set before Global.getInstance is first used in this test.
		System.setProperty("user.home", home.toString());
		Connection c = Global.getInstance().getMainConnection();
		DataObject[] all = TableCreator.getAllDataObjects(c);
		// A lower bound on the number of data objects, not an exact count.
		assertTrue(all.length >= 50);
		for (DataObject d : all)
			for (AbstractAttribute a : d.getAttributes())
				try (ResultSet rs = c.getMetaData().getColumns(null, "PUBLIC", d.getTableName().toUpperCase(),
						a.getFieldName().toUpperCase()))
				{
					assertTrue(rs.next(), d.getTableName() + "." + a.getFieldName());
				}
		DoMedArt doMedArt = new DoMedArt(c);
		int count = doMedArt.getNbrOfFittingItems(null);
		assertTrue(doMedArt.load("eBk"));
		// The seeded "eBk" type has a Frist of 21.
		assertEquals(21, doMedArt.getInt("Frist"));
		TableCreator.createMissingTables(c);
		// Compared with the count taken before the second run: no duplicates.
		assertEquals(count, doMedArt.getNbrOfFittingItems(null), "a second run adds nothing");
	}
}
