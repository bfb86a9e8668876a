/*
 * Tests the catalogue data object DoKata against the shared database: derived columns and ISBN
 * lookup, filling from CatalogData, the class-mark counter, and lending state and deletion rules
 * driven by copies and loans. Titles are made through newTitle. Copies and loans are inserted with
 * raw SQL through exec, which the other data tests also call. Ids and group names are derived from
 * freshly allocated ids, so rows written by other tests cannot interfere.
 */
package lib.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.util.DateString;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.time.LocalDate;

import lib.common.CatalogData;
import lib.common.Global;
import lib.common.R;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DoKataTest
{
	@BeforeAll
	static void userHome() throws Exception
	{
		// Runs once before the tests, so that anything the program writes below the user home goes
		// to a new temporary directory.
		System.setProperty("user.home", Files.createTempDirectory("ppk").toString());
	}

	/**
	 * Runs one parameterised update on the main connection, with parameters bound in order
	 * starting at index 1.
	 */
	static void exec(String sql, Object... params) throws Exception
	{
		Connection con = Global.getInstance().getMainConnection();
		try (PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
		}
	}

	static int newTitle(String autor, String titel, String isbn, int mandantNi)
	{
		DoKata kata = new DoKata();
		kata.newRowWithNextIdentifierAllocation();
		kata.setText("Autor", autor);
		kata.setText("Titel", titel);
		kata.setText("ISBN", isbn);
		kata.setInt("MandantNi", mandantNi);
		assertTrue(kata.save());
		return kata.getIdentifyValueInt();
	}

	/** J19/J17: save derives the short form and search columns; J18: ISBN 10 finds the 13-digit form and back. */
	@Test
	void saveDerivesColumnsAndIsbnLookupCrossMatches()
	{
		// Derives a client number from a fresh id, so that no other title uses it for the ISBN
		// lookups.
		int mandant = 7000 + newTitle("", "x", "", 0);
		int id = newTitle("Meier, Hans", "Bäume", "3-16-148410-X", mandant);
		DoKata kata = new DoKata();
		kata.load(id);
		kata.setText("UntTitel", "Ein Führer");
		assertTrue(kata.save());
		assertTrue(kata.load(id));
		// The short form joins author, title and subtitle as "Author: Title : Subtitle".
		assertEquals("Meier, Hans: Bäume : Ein Führer", kata.getText("RAKkurz"));
		assertEquals(kata.getText("RAKkurz"), kata.getRAKline1());
		// The search form is upper case with ä written as AE.
		assertEquals("BAEUME", kata.getText("TitelSF"));
		assertEquals("MEIER, HANS", kata.getText("AutorSF"));
		assertNotNull(kata.getDate("ErfassDat"));
		// A save with nothing changed returns false.
		assertFalse(kata.save(), "nothing changed, nothing written");

		DoKata finder = new DoKata();
		// The ISBN-13 form finds the title stored with its ISBN-10 form for the same client.
		assertTrue(finder.loadByISBN("978-3-16-148410-0", mandant));
		assertEquals(id, finder.getIdentifyValueInt());
		int other = newTitle("", "other", "978-3-16-148410-0", mandant + 1);
		// In the other direction, a lower-case x without hyphens finds the stored 13-digit form.
		assertTrue(finder.loadByISBN("316148410x", mandant + 1));
		assertEquals(other, finder.getIdentifyValueInt());
		// There is no title for this client, so the lookup fails.
		assertFalse(finder.loadByISBN("316148410X", mandant + 2));
	}

	/** J21: fetched data fill empty columns and the "ISBN ..." placeholder title (mode 1); mode 2 overwrites. */
	@Test
	void setFillsEmptyColumnsOrOverwrites()
	{
		// The title is the "ISBN ..." placeholder that mode 1 may replace.
		int id = newTitle("", "ISBN 3161484100", "3161484100", 0);
		DoKata kata = new DoKata();
		kata.load(id);
		kata.setText("Verlag", "Alt");
		kata.save();
		CatalogData cd = new CatalogData();
		cd.titel = "Echter Titel";
		cd.autor = "Autorin";
		cd.verlag = "Neu";
		cd.erschJahr = 2001;
		cd.medArtKb = DoMedArt.StaticShortDescriptions[11];
		// Mode 1 replaces the placeholder title and fills the empty author, but keeps the existing
		// publisher "Alt".
		kata.set(cd, 1);
		kata.save();
		kata.load(id);
		assertEquals("Echter Titel", kata.getText("Titel"));
		assertEquals("Autorin", kata.getText("Autor"));
		assertEquals("Alt", kata.getText("Verlag"));
		assertEquals(2001, kata.getInt("ErschJahr"));
		assertEquals("DVD", kata.getText("MedArtKb"));
		// Mode 2 overwrites the publisher as well.
		kata.set(cd, 2);
		kata.save();
		kata.load(id);
		assertEquals("Neu", kata.getText("Verlag"));
	}

	/** J19: the class-mark add-on counts up within the classification group. */
	@Test
	void classMarkCounterTakesNextNumberOfGroup()
	{
		// The group name comes from a fresh id, so no earlier title shares it.
		String group = "G" + newTitle("", "x", "", 0);
		DoKata first = new DoKata();
		first.load(newTitle("", "eins", "", 0));
		first.setText("SystemId", group);
		first.setText("SignFort", "7");
		first.save();
		DoKata second = new DoKata();
		second.load(newTitle("", "zwei", "", 0));
		second.setText("SystemId", group);
		second.save();
		// Called after save on the second title; the counter takes one more than the group's
		// highest add-on, 7 + 1 = 8.
		second.setClassMarkCounterIfApplicable();
		// Reloads to read the stored value, not the one in memory.
		second.load(second.getIdentifier());
		assertEquals("8", second.getText("SignFort"));
		// The signature is the SystemId and the add-on joined by a space.
		assertEquals(group + " 8", second.getSignature());
	}

	/** J17 availability column, J18 deletion of a title with copies. */
	@Test
	void lendStateAndDeletionFollowTheMedia() throws Exception
	{
		int id = newTitle("", "Mit Exemplaren", "", 0);
		DoKata kata = new DoKata();
		kata.load(id);
		// A title without copies has an empty lending state and may be deleted.
		assertEquals("", kata.getLendStateCumulated("1"));
		assertTrue(kata.isDeletionAllowed(new Identifier(id)));
		// Copy ids are derived from the title id so that tests do not clash; for id 5 they are
		// 100010 and 100011.
		int m1 = 100000 + id * 2, m2 = m1 + 1;
		exec("insert into Medien (MedienNi, KatalogNi, MedienEtik, NichtVfNi) values (?, ?, ?, 0)", m1, id, "B" + m1);
		exec("insert into Medien (MedienNi, KatalogNi, MedienEtik, NichtVfNi) values (?, ?, ?, 0)", m2, id, "B" + m2);
		// Available copies over all copies: 2 of 2.
		assertEquals(R.getString("verfuegbar") + " (2/2)", kata.getLendStateCumulated("1"));
		assertEquals("B" + m1 + ", B" + m2, kata.getMedienEtikInfo());
		// Copies now block deletion.
		assertFalse(kata.isDeletionAllowed(new Identifier(id)));
		Date due = Date.valueOf(LocalDate.now().plusDays(5));
		exec("insert into Ausleihe (MedienNi, LeserNi, AuslDatum, Rueckgabe) values (?, 1, ?, ?)", m1, Date.valueOf(LocalDate.now()), due);
		assertEquals(R.getString("verfuegbar") + " (1/2)", kata.getLendStateCumulated("1"));
		exec("insert into Ausleihe (MedienNi, LeserNi, AuslDatum, Rueckgabe) values (?, 1, ?, ?)", m2, Date.valueOf(LocalDate.now()), Date.valueOf(LocalDate.now().plusDays(9)));
		// With every copy on loan, the state shows the earliest due date, today + 5, not the later
		// one at + 9.
		assertEquals(R.getString("bis") + " " + new DateString(due).getEditableDateStringShort(), kata.getLendStateCumulated("1"));
		// Called with "9" in the same state, the result is the already-lent text instead.
		assertEquals(R.getString("Medium_bereits_ausgeliehen"), kata.getLendStateCumulated("9"));
	}
}
