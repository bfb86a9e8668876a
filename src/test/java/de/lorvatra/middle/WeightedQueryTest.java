/*
 * Tests WeightedQuery on an in-memory Katalog table. search takes a result limit, the search
 * words, the columns to search and an optional SQL condition. It returns the number of hits and
 * fills hits, each holding the supplier's row presentation and the row id.
 */
package de.lorvatra.middle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.NumericAttribute;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class WeightedQueryTest
{
	static class DoKata extends DataObject
	{
		DoKata(Connection connection)
		{
			super(connection);
		}

		public String getTableName()
		{
			return "Katalog";
		}

		public AbstractAttribute[] getAttributes()
		{
			// KatalogNi is the only attribute, and the first hit's getIntIdentifier returns its
			// value 1.
			return new AbstractAttribute[] { new NumericAttribute("Nr", "KatalogNi") };
		}

		public Index[] getIndices()
		{
			return new Index[0];
		}
	}

	@Test
	void ranksRowsHoldingAllWords() throws Exception
	{
		try(Connection con = DriverManager.getConnection("jdbc:h2:mem:weighted", "sa", ""); Statement st = con.createStatement())
		{
			st.execute("create table Katalog (KatalogNi INT primary key, Titel VARCHAR(80), Schlagwort VARCHAR(80))");
			st.execute("insert into Katalog values (1, 'Tiere im Wald', 'Wald'), (2, 'Der Wald', 'Tiere ; Bäume'), "
				+ "(3, 'Waldtiere', 'Natur'), (4, 'Bäume', 'Wald'), (5, 'Tiere', 'Wald')");
			final DoKata doKata = new DoKata(con);
			// The first supplier builds each hit's presentation from Titel; the second always
			// returns true.
			WeightedQuery query = new WeightedQuery(doKata, () -> new Object[] { doKata.getText("Titel") }, () -> true);
			// Words match regardless of case. Row 4 lacks tiere and row 5 fails the condition,
			// leaving rows 1, 2 and 3. They rank as row 1 with both words in Titel, row 2 with
			// them split over Titel and Schlagwort, then row 3 with both only inside one compound
			// word.
			assertEquals(3, query.search(10, "wald TIERE", new String[] { "Titel", "Schlagwort" }, "KatalogNi < 5"));
			assertEquals("Tiere im Wald", query.hits.get(0).rowPresentation[0]);
			assertEquals("Der Wald", query.hits.get(1).rowPresentation[0]);
			assertEquals("Waldtiere", query.hits.get(2).rowPresentation[0]);
			assertEquals(1, query.hits.get(0).id.getIntIdentifier());
			// Without the condition, rows 1, 2, 3 and 5 would match, but a limit of 1 caps the
			// count at 1.
			assertEquals(1, query.search(1, "wald tiere", new String[] { "Titel", "Schlagwort" }, null));
		}
	}
}
