/*
 * JUnit tests of the DataObject layer against an H2 file database in a fresh temporary folder for
 * each test. open() creates the three tables that match the inner classes Item, Link and Ident.
 * Ident holds the id counters used when ids are allocated and corrected by DbRepairStd. The
 * helpers add() and names() save an Item with the next allocated id and read names in key order.
 * Each test checks its results through SQL or through further DataObject calls.
 */
package de.lorvatra.dataobj;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataObjectTest
{
	/** Items with an int key; grouped by Grp for the group overview. */
	static class Item extends DataObjectWithGroupOverview
	{
		/**
		 * The column order matters to the tests: the unique index on ItemNi makes it the key,
		 * which is read along even when only Name is selected.
		 */
		static final AbstractAttribute[] ATTRIBUTES = { new NumericAttribute("Nr", "ItemNi"),
				new VarcharAttribute("Name", "Name", 10), new CharAttribute("Gruppe", "Grp", 3),
				new DecimalAttribute("Preis", "Preis"), new BooleanAttribute("Aktiv", "Aktiv"),
				new DateAttribute("Datum", "Datum"), new DateAttribute("Erfasst", "ErfassDat") };
		static final Index[] INDICES = { new Index(new IndexItem[] { new IndexItem("ItemNi") }, Index.UNIQUE) };
		double sum;
		List<Double> groupSums = new ArrayList<Double>();

		Item(Connection c)
		{
			super(c);
		}

		public String getTableName()
		{
			return "Item";
		}

		public AbstractAttribute[] getAttributes()
		{
			return ATTRIBUTES;
		}

		public Index[] getIndices()
		{
			return INDICES;
		}

		/**
		 * Called at the start of each group: the running sum restarts and a new slot for that
		 * group is appended.
		 */
		protected void cumulationReset()
		{
			sum = 0;
			groupSums.add(0.0);
		}

		/**
		 * Called for each row: the running sum of Preis overwrites the last slot, so after the
		 * last row each slot holds its group's total.
		 */
		protected void additionalCumulation()
		{
			sum += getDouble("Preis");
			groupSums.set(groupSums.size() - 1, sum);
		}
	}

	/** Link rows with a compound key (Kb, Jahr). */
	static class Link extends DataObject
	{
		static final AbstractAttribute[] ATTRIBUTES = { new CharAttribute("Kb", "Kb", 5),
				new VarcharAttribute("Jahr", "Jahr", 4), new NumericAttribute("Menge", "Menge") };

		Link(Connection c)
		{
			super(c);
		}

		public String getTableName()
		{
			return "Link";
		}

		public AbstractAttribute[] getAttributes()
		{
			return ATTRIBUTES;
		}

		public Index[] getIndices()
		{
			return new Index[] { new Index(new IndexItem[] { new IndexItem("Kb"), new IndexItem("Jahr") }, Index.UNIQUE) };
		}
	}

	static class Ident extends DataObject
	{
		Ident(Connection c)
		{
			super(c);
		}

		public String getTableName()
		{
			return "Ident";
		}

		public AbstractAttribute[] getAttributes()
		{
			return new AbstractAttribute[] { new VarcharAttribute("T", "TabName", 30), new NumericAttribute("L", "LetzteId") };
		}

		public Index[] getIndices()
		{
			return new Index[0];
		}
	}

	@TempDir
	Path dir;
	Connection c;

	@BeforeEach
	void open() throws Exception
	{
		// TRACE_LEVEL_FILE=0 keeps H2 from writing a trace file. The per-test folder makes every
		// test start with an empty database.
		c = DriverManager.getConnection("jdbc:h2:file:" + dir.resolve("db") + ";TRACE_LEVEL_FILE=0", "sa", "");
		try (Statement st = c.createStatement())
		{
			// Ident starts without rows, so no id counter exists at first.
			st.execute("CREATE TABLE Ident (TabName VARCHAR(30), LetzteId INT)");
			st.execute("CREATE TABLE Item (ItemNi INT, Name VARCHAR(10), Grp VARCHAR(3), Preis DECIMAL(12,2), Aktiv BOOLEAN, Datum DATE, ErfassDat DATE)");
			st.execute("CREATE TABLE Link (Kb VARCHAR(5), Jahr VARCHAR(4), Menge INT)");
		}
	}

	@AfterEach
	void close() throws Exception
	{
		c.close();
	}

	private Item add(String name, String grp, String preis, String datum)
	{
		Item item = new Item(c);
		// The row gets the next ItemNi from the counter. The assertion fails the test if the save
		// writes nothing.
		item.newRowWithNextIdentifierAllocation();
		item.setText("Name", name);
		item.setText("Grp", grp);
		item.setText("Preis", preis);
		item.setDate("Datum", datum == null ? null : Date.valueOf(datum));
		assertTrue(item.save());
		return item;
	}

	private List<String> names(String where)
	{
		Item item = new Item(c);
		List<String> names = new ArrayList<String>();
		// The where text is passed as the assertion message, so a failing condition shows itself.
		assertTrue(item.select("Name", where, "ItemNi"), where);
		while (item.nextRow())
			names.add(item.getText("Name"));
		item.closeQuery();
		return names;
	}

	@Test
	void savesUpdatesDeletesAndAllocatesIds() throws Exception
	{
		try (Statement st = c.createStatement())
		{
			// Row 7 is written past the counter. The first allocation then gives 8, the next 9,
			// and later 10, because deleted ids are not handed out again.
			st.execute("INSERT INTO Item (ItemNi, Name) VALUES (7, 'Alt')");
		}
		List<String> events = new ArrayList<String>();
		DataChangeListener listener = e -> events.add(e.getEntityName());
		Item item = add("Anna", "A", "1.50", "2024-03-01");
		item.addDataChangeListener(listener);
		assertEquals(8, item.getIdentifyValueInt(), "a missing counter starts at the highest id");
		assertEquals(9, add("Bert", "B", "2", null).getIdentifyValueInt());
		assertEquals(List.of("Alt", "Anna", "Bert"), names(null));

		Item loaded = new Item(c);
		assertTrue(loaded.load(8));
		assertEquals("1.50", loaded.getText("Preis"));
		assertEquals(Date.valueOf("2024-03-01"), loaded.getObject("Datum"));
		assertFalse(loaded.getBoolean("Aktiv"), "unset booleans are written as false");
		assertEquals(de.lorvatra.util.MustCalendar.getTodaySqlDate(), loaded.getDate("ErfassDat"), "a new row gets its entry day");
		loaded.setText("Name", "Anne");
		// setText changes only the working copy: getText keeps answering with the row as read
		// until save() writes it.
		assertEquals("Anna", loaded.getText("Name"), "getText keeps the row as read until it is saved");
		assertEquals("Anne", loaded.getWorkedOnText("Name"));
		assertTrue(loaded.save());
		assertFalse(loaded.save(), "nothing changed, nothing written");
		assertEquals(List.of("Alt", "Anne", "Bert"), names(null));
		assertEquals(1, loaded.getNbrOfFittingItems("Grp = 'B'"));
		assertTrue(loaded.contains("Name", "Bert"));

		Item partial = new Item(c);
		// Only Name is selected, yet delete() works because the key column is read along.
		partial.select("Name", "Name = 'Bert'");
		assertTrue(partial.nextRow());
		assertEquals(new Identifier(9), partial.getIdentifier(), "the key column is read along");
		assertTrue(partial.delete());
		partial.closeQuery();
		assertFalse(new Item(c).load(9));
		assertTrue(new Item(c).delete(new Identifier(8)));
		assertEquals(List.of("Alt"), names(null));
		assertEquals(List.of("Item", "Item", "Item", "Item"), events.subList(events.size() - 4, events.size()));
		item.removeDataChangeListener(listener);
		assertEquals(10, add("Cleo", "C", "0", null).getIdentifyValueInt());
		// The column Nix does not exist; select reports this with false instead of throwing.
		assertFalse(new Item(c).select("Nix", "1 = 1"), "a failing select answers false");
	}

	@Test
	void loadsAndDeletesByCompoundIdentifier()
	{
		Link link = new Link(c);
		for (String[] row : new String[][] { { "EN", "7" }, { "EN", "8" }, { "FR", "7" } })
		{
			link.newRow();
			link.setText("Kb", row[0]);
			link.setText("Jahr", row[1]);
			// Menge is the length of Kb plus the year. Example: EN and 8 give 2 + 8 = 10, the
			// value checked after the load.
			link.setInt("Menge", row[0].length() + Integer.parseInt(row[1]));
			link.insert();
		}
		assertTrue(link.load(new Identifier(new Object[] { "EN", "8" })));
		assertEquals(10, link.getInt("Menge"));
		assertEquals(new Identifier(new Object[] { "EN", "8" }), link.getIdentifier());
		assertEquals(new Identifier(new Object[] { "EN", "8" }).hashCode(), link.getIdentifier().hashCode());
		assertFalse(link.load(new Identifier(new Object[] { "FR", "8" })));
		// After the failed load of FR and 8, the row is emptied, so Menge reads 0 rather than the
		// earlier 10.
		assertEquals(0, link.getInt("Menge"), "a failed load empties the row");
		assertTrue(link.delete(new Identifier(new Object[] { "EN", "7" })));
		assertEquals(2, link.getNbrOfFittingItems(null));
		link.updateOrInsert("DE", "Menge", "3");
		assertTrue(link.contains("Kb", "DE"));
	}

	@Test
	void whereConditionFindsTheRightRows()
	{
		add("O'Brien", "A", "1", "2024-01-10");
		add("Anna", "A", "2", "2024-02-10");
		add("Bert", "", "3", "2024-03-10");
		add("Carl", "B", "4", null);

		WhereCondition wc = new WhereCondition(null);
		wc.append("Name", "O'Brien");
		// The single quote is doubled inside the SQL literal.
		assertEquals("Name = 'O''Brien'", wc.toString());
		assertEquals(List.of("O'Brien"), names(wc.toString()));

		wc = new WhereCondition(null);
		wc.openBracket();
		// A value containing % is written as a like comparison.
		wc.append("Name", "A%");
		wc.appendOr("Name", "Carl");
		wc.closeBracket();
		// Anna matches because her name starts with A and her date is 2024-02-10. O'Brien does not
		// start with A, and Carl's null date fails the comparison.
		wc.appendLowerEqual("Datum", Date.valueOf("2024-02-10"), null);
		assertEquals("(Name like 'A%' or Name = 'Carl') and Datum <= DATE '2024-02-10'", wc.toString());
		assertEquals(List.of("Anna"), names(wc.toString()));

		wc = new WhereCondition(null);
		// Equal to B or empty: Carl has B, and Bert has the empty group.
		wc.appendEqualsOrEmpty("Grp", "B");
		wc.openBracket();
		wc.closeBracket();
		assertEquals(List.of("Bert", "Carl"), names(wc.toString()), "empty brackets vanish");

		wc = new WhereCondition(null);
		wc.append("Datum", Date.valueOf("2024-03-10"), null);
		// The bracket is joined with or: Bert matches by the date, Carl by Grp B and Anna by the
		// name.
		wc.openBracketAsOrCombination();
		wc.append("Grp", "B");
		wc.append(" or Name = 'Anna'");
		wc.closeBracket();
		assertEquals(List.of("Anna", "Bert", "Carl"), names(wc.toString()));

		WhereCondition nested = new WhereCondition(null);
		// Preis 1 or 4 matches O'Brien and Carl. Only Carl remains because the nested condition is
		// added as one bracketed unit, so Grp <> 'A' applies to both alternatives.
		nested.append("Preis", 1);
		nested.appendOr("Preis", "4");
		wc = new WhereCondition(null);
		wc.append(nested);
		wc.append("Grp <> 'A'");
		assertEquals(List.of("Carl"), names(wc.toString()));
	}

	@Test
	void entireWordConditionMatchesWholeWordsOnly()
	{
		add("Rot;Blau", "A", "1", null);
		add("Blaues", "A", "1", null);
		add("gelb blau", "A", "1", null);
		add("Blau", "A", "1", null);
		// The words are separated by space, semicolon and newline, and the match is
		// case-sensitive. Rot;Blau and Blau match, Blaues does not, and the lowercase blau in gelb
		// blau does not either.
		assertEquals(List.of("Rot;Blau", "Blau"), names(WhereCondition.getEntireWordCondition("Name", "Blau", " ;\n")));
		assertEquals(List.of("gelb blau"),
				names(WhereCondition.getEntireWordCondition("Name", "blau", " ;", null).toString()));
		// the title/author word search also parts words at punctuation
		add("Tolkien, J", "A", "1", null);
		WhereCondition wc = new WhereCondition(null);
		wc.appendEntireWordSearch("Name", "Tolkien");
		assertEquals(List.of("Tolkien, J"), names(wc.toString()));
	}

	@Test
	void groupOverviewCumulatesPerGroupOfTheFirstOrderColumn()
	{
		add("a", "X", "1.25", null);
		add("b", "Y", "2", null);
		add("c", "X", "3", null);
		add("d", "Y", "4.5", null);
		Item item = new Item(c);
		// The rows are read only to drive the cumulation. Ordered by Grp, the groups are X (1.25 +
		// 3 = 4.25) and Y (2 + 4.5 = 6.5).
		item.select("*", (WhereCondition) null, "Grp, Name");
		while (item.nextRow())
		{
		}
		assertEquals(List.of(4.25, 6.5), item.groupSums);
		item.groupSums.clear();
		item.select("*");
		while (item.nextRow())
		{
		}
		// Without an order all four prices form one group: 1.25 + 2 + 3 + 4.5 = 10.75.
		assertEquals(List.of(10.75), item.groupSums, "without order all rows are one group");
	}

	@Test
	void dbRepairRunsStatementsAndCorrectsIdCounters() throws Exception
	{
		add("a", "X", "1", null);
		add("b", "Y", "1", null);
		try (Statement st = c.createStatement())
		{
			// Link holds only Kb Z, so the first statement deletes items a (X) and b (Y), which is
			// the count of 2 in the report, and keeps c. Item 40 bypasses the counter.
			st.execute("INSERT INTO Item (ItemNi, Name, Grp) VALUES (40, 'c', 'Z')");
			st.execute("INSERT INTO Link (Kb, Jahr) VALUES ('Z', '1')");
		}
		DbRepairStd repair = new DbRepairStd("test", c, new Ident(c))
		{
			protected String[][] getSQLStatements()
			{
				// The statement on the missing table Fehlt adds no line to the report.
				return new String[][] { { "ohne Gruppe", "delete from Item where Grp not in (select Kb from Link)" },
						{ "kaputt", "delete from Fehlt" } };
			}

			protected String[][] getIDCorrections()
			{
				// Each pair names a key column and its table. The Item counter is set to the
				// highest ItemNi, 40, and Link reports 0 because its Menge is empty.
				return new String[][] { { "ItemNi", "Item" }, { "Menge", "Link" } };
			}

			protected void doSpecials()
			{
				report("special", 5);
			}
		};
		repair.run();
		assertEquals("ohne Gruppe: 2\nIdent Item: 1\nIdent Link: 0\nspecial: 5\n", repair.getReport());
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT LetzteId FROM Ident WHERE TabName = 'Item'"))
		{
			assertTrue(rs.next());
			assertEquals(40, rs.getInt(1));
		}
		// After the correction, the next allocated id is 40 + 1.
		assertEquals(41, add("d", "Z", "1", null).getIdentifyValueInt());
	}
}
