/*
 * Tests a combo box filled from a data table and a classification chooser with one box per tree
 * level. Both run against an in-memory H2 table of groups that form a tree through their parent
 * number. database() opens one shared connection before any test runs, and every DoGrp reads it
 * when it is built. The first test checks the leading neutral entry, identifiers per row, filter
 * and fill conditions and special choices. The second test checks that choosing a deep number sets
 * the upper levels and that clearing an upper level clears the result.
 */
package de.lorvatra.wuic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DataChoicesTest
{
	private static Connection connection;

	/** A small tree table: Grp (GrpNi, GrpUeNi parent, GrpBz, verbergen). */
	static class DoGrp extends DataObject
	{
		DoGrp()
		{
			super(connection);
		}

		public String getTableName()
		{
			return "Grp";
		}

		public AbstractAttribute[] getAttributes()
		{
			return new AbstractAttribute[] { new NumericAttribute("Nr", "GrpNi"), new NumericAttribute("Ue", "GrpUeNi"),
					new VarcharAttribute("Bz", "GrpBz", 30), new BooleanAttribute("V", "verbergen") };
		}

		public Index[] getIndices()
		{
			return new Index[] { new Index(new IndexItem[] { new IndexItem("GrpNi") }, Index.UNIQUE) };
		}
	}

	@BeforeAll
	static void database() throws Exception
	{
		// DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive for the whole JVM instead of
		// dropping it when the last connection closes.
		connection = DriverManager.getConnection("jdbc:h2:mem:choices;DB_CLOSE_DELAY=-1", "sa", "");
		try (Statement s = connection.createStatement())
		{
			s.execute("create table Grp (GrpNi INT primary key, GrpUeNi INT, GrpBz VARCHAR(30), verbergen BOOLEAN)");
			// Row 3 is hidden and rows 2 and 6 share the text 'Roman', so distinct ids for equal
			// texts can be checked. Rows 1, 4 and 5 form a chain of parent and child, which gives
			// three levels.
			s.execute("insert into Grp values (1, 0, 'Sachbuch', false), (2, 0, 'Roman', false), (3, 0, 'Alt', true),"
					+ " (4, 1, 'Natur', false), (5, 4, 'Tiere', false), (6, 0, 'Roman', false)");
		}
	}

	@Test
	void neutralEntryFiltersAndIdentifiers()
	{
		HalfDataComboBox box = new HalfDataComboBox(new DoGrp(), "GrpBz", "GrpBz", "<alle>", -1);
		// 7 is the neutral entry plus all six rows, because no filter is set yet and the hidden
		// row still counts.
		assertEquals(7, box.getItemCount());
		assertFalse(box.isSpecialChoice(), "the neutral entry is no data row");
		assertEquals(-1, box.getSelectedIdentifier().getIntIdentifier());
		assertEquals("", box.getSelectedItemWithoutNameForNoChoice());
		// The assertions expect indexes 3 and 4 to hold the two 'Roman' rows. That is where they
		// fall when the six texts are sorted behind the neutral entry: Alt, Natur, Roman, Roman.
		box.setSelectedIndex(3);
		assertTrue(box.isSpecialChoice());
		assertEquals("Roman", box.getSelectedItemWithoutNameForNoChoice());
		int first = box.getSelectedIdentifier().getIntIdentifier();
		box.setSelectedIndex(4);
		assertTrue(first != box.getSelectedIdentifier().getIntIdentifier(), "rows of equal text keep their own ids");
		box.setNoSpecialChoice();
		assertFalse(box.isSpecialChoice());

		box.setFilterCondition("verbergen", false);
		// 6 is the neutral entry plus the five rows whose verbergen is false.
		assertEquals(6, box.getItemCount(), "hidden row left out");
		// Only row 4 has parent 1, so the box holds the neutral entry and that row, and index 1 is
		// identifier 4.
		box.fill("GrpUeNi = 1");
		assertEquals(2, box.getItemCount());
		box.setSelectedIndex(1);
		assertEquals(new Identifier(4), box.getSelectedIdentifier());
		// The test expects the special choice text to sit directly behind the neutral entry, at
		// index 1.
		box.setSpecialChoices(new String[] { "ohne" });
		assertEquals("ohne", box.getItemAt(1));
	}

	@Test
	void classificationLevels()
	{
		// Three levels match the depth of the chain 1, 4, 5 in the data.
		CleartextClassification c = new CleartextClassification(new DoGrp(), "GrpBz", 3);
		assertEquals(0, c.getSelectedInternalNumber());
		// Choosing 5 also selects its ancestors on the upper levels, so the second box shows its
		// parent 4, 'Natur'.
		c.setSelectedInternalNumber(5);
		assertEquals(5, c.getSelectedInternalNumber());
		MustComboBox second = (MustComboBox) c.getComponent(1);
		assertEquals("Natur", second.getSelectedItem().toString());
		MustComboBox first = (MustComboBox) c.getComponent(0);
		// Index 0 of the top level is the empty choice.
		first.setSelectedIndex(0);
		assertEquals(0, c.getSelectedInternalNumber(), "choosing nothing above clears the levels below");
	}
}
