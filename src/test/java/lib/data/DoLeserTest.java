/*
 * Tests the reader data object DoLeser on the shared database: names, salutations, address lines
 * and class level, selection listeners and acronym lookup, the recycle bin DoLeserAbg, the dunning
 * level taken from Mahnung, and purchases without an invoice read through DoKaufFolge. Readers are
 * made through newReader, while loans, reminders, purchases and invoices are inserted with
 * DoKataTest.exec. Medium ids are derived from reader ids, so no Medien rows are needed.
 */
package lib.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lib.common.R;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DoLeserTest
{
	@BeforeAll
	static void userHome() throws Exception
	{
		// Runs once before the tests, so that anything the program writes below the user home goes
		// to a new temporary directory.
		System.setProperty("user.home", Files.createTempDirectory("ppk").toString());
	}

	/**
	 * Saves a new reader with the given column/value pairs and returns the object, still
	 * positioned on the saved row.
	 */
	static DoLeser newReader(String... columnValues)
	{
		DoLeser leser = new DoLeser();
		leser.newRowWithNextIdentifierAllocation();
		for (int i = 0; i < columnValues.length; i += 2)
			leser.setText(columnValues[i], columnValues[i + 1]);
		assertTrue(leser.save());
		return leser;
	}

	/** Names in lists and letters (J01, J40), the class level of the book list (J07). */
	@Test
	void namesSalutationAndClassLevel()
	{
		DoLeser leser = newReader("AkademGrad", "Dr.", "Vorname", "Eva", "Nachname", "Meier", "Geschlecht", "W", "Jahrgang", "07b",
				"Strasse", "Weg 1", "PLZ", "12345", "Ort", "Hausen");
		assertEquals("Dr. Eva Meier", leser.getTitledFullName());
		assertEquals(R.getString("Sehr_geehrte_Frau") + " Dr. Meier,", leser.getSalutation(false));
		// Three lines: name with grade, street, and postcode with town.
		assertArrayEquals(new String[] { "Dr. Eva Meier", "Weg 1", "12345 Hausen" }, leser.getAdresslines(false));
		// Jahrgang "07b" gives class level "7", without the leading zero and the letter.
		assertEquals("7", leser.getKlassenstufe());

		DoAuslGru gruppe = new DoAuslGru();
		gruppe.newRowWithNextIdentifierAllocation();
		gruppe.setText("AuslGruBz", "8a");
		gruppe.save();
		DoLeser kind = newReader("Vorname", "Tim", "Nachname", "Klein", "ErBeNanam", "Klein", "ErBeVornam", "Ute", "ErBeSex", "W");
		// This reader has no Jahrgang, so the class level "8" is expected to come from the group
		// name "8a"; the group's Klassenstu is not set.
		kind.setInt("AuslGruNi", gruppe.getIdentifyValueInt());
		kind.save();
		assertEquals("8", kind.getKlassenstufe());
		// With true the letter goes to the guardian whose ErBe columns are set; with false it does
		// not.
		assertTrue(kind.isToWriteToGuardian(true));
		assertFalse(kind.isToWriteToGuardian(false));
		assertEquals("Ute Klein", kind.getAdresslines(true)[0]);
		// Without a known sex, the generic salutation is expected.
		assertEquals(R.getString("Sehr_geehrte_Damen_und_Herren") + ",", kind.getSalutation(false));

		// With only Institut set, the full name is the institution.
		assertEquals("Schule am See", newReader("Institut", "Schule am See").getTitledFullName());
		// Neither Jahrgang nor group gives an empty class level.
		assertEquals("", newReader("Nachname", "Ohne").getKlassenstufe());
	}

	/** J01: views of the identified reader hear every load; J01 acronym lookup. */
	@Test
	void loadsAreHeardAndAcronymFindsReader()
	{
		// The acronym takes part of nanoTime to make it distinct between runs on the same
		// database.
		DoLeser leser = newReader("Nachname", "Kurz", "Kuerzel", "KZ" + System.nanoTime() % 100000);
		DoLeser identified = new DoLeser();
		List<Object> heard = new ArrayList<Object>();
		identified.addDataSelectionListener(e -> heard.add(e.getSource()));
		identified.load(leser.getIdentifier());
		// Loading by Identifier and by int each notify the listener, giving two events.
		identified.load(leser.getIdentifyValueInt());
		assertEquals(2, heard.size());
		assertTrue(new DoLeser().loadByAcronym(leser.getText("Kuerzel")));
		assertFalse(new DoLeser().loadByAcronym("nicht-vorhanden"));
	}

	/** J15/J16: a deleted reader goes to the recycle bin, which is purged up to a date. */
	@Test
	void deleteArchivesAndPurgeRemoves()
	{
		DoLeser leser = newReader("Nachname", "Weg", "Vorname", "Willi");
		int leserNi = leser.getIdentifyValueInt();
		assertTrue(leser.delete());
		assertFalse(new DoLeser().load(leserNi));
		// The recycle bin works on the same connection as the reader table.
		DoLeserAbg abg = new DoLeserAbg(new DoLeser().getConnection());
		// The archived row keeps the reader's id, and LoeschDat is set at deletion.
		assertTrue(abg.load(leserNi));
		assertEquals("Willi Weg", abg.getTitledFullName());
		assertTrue(abg.getDate("LoeschDat") != null);
		assertTrue(abg.delete(abg.getIdentifier()), "the bin itself deletes without archiving");
		DoLeser again = newReader("Nachname", "Nochmal");
		again.delete();
		// Purging up to today removes the reader deleted just before.
		assertTrue(abg.deleteUpTo(Date.valueOf(LocalDate.now())));
		assertFalse(abg.load(again.getIdentifyValueInt()));
	}

	/** J05/J41: the dunning level counts the reminders of the reader's current loans. */
	@Test
	void dunningLevelCountsRemindersOfCurrentLoans() throws Exception
	{
		DoLeser leser = newReader("Nachname", "Saeumig");
		int leserNi = leser.getIdentifyValueInt();
		// Lent 40 days ago and due 10 days ago, so the loan is overdue.
		Date ausl = Date.valueOf(LocalDate.now().minusDays(40)), rueck = Date.valueOf(LocalDate.now().minusDays(10));
		// The loan row needs no Medien row; the id only has to be distinct per reader.
		int medienNi = 500000 + leserNi;
		DoKataTest.exec("insert into Ausleihe (MedienNi, LeserNi, AuslDatum, Rueckgabe) values (?, ?, ?, ?)", medienNi, leserNi, ausl, rueck);
		assertEquals(0, leser.getDunningLevel());
		for (int i = 0; i < 2; i++)
			DoKataTest.exec("insert into Mahnung (MedienNi, LeserNi, AuslDatum, Rueckgabe, Mahndatum) values (?, ?, ?, ?, ?)", medienNi, leserNi,
					ausl, rueck, Date.valueOf(LocalDate.now().minusDays(5 - i)));
		// Same medium and reader but lent 400 days ago: a reminder of an older loan, which does
		// not count.
		DoKataTest.exec("insert into Mahnung (MedienNi, LeserNi, AuslDatum, Rueckgabe, Mahndatum) values (?, ?, ?, ?, ?)", medienNi, leserNi,
				Date.valueOf(LocalDate.now().minusDays(400)), rueck, rueck);
		assertEquals(2, leser.getDunningLevel());
		// Removing the reminders of this medium and reader drops the level back to 0.
		new DoMahnung().deleteReaderMedia(medienNi, leserNi);
		assertEquals(0, leser.getDunningLevel());
	}

	/** J41: sales without invoice are read per reader; invoiced ones are left out. */
	@Test
	void salesWithoutInvoiceGroupedByReader() throws Exception
	{
		int a = newReader("Nachname", "Aaa-Kauf").getIdentifyValueInt();
		int b = newReader("Nachname", "Bbb-Kauf").getIdentifyValueInt();
		int kata = DoKataTest.newTitle("", "Arbeitsheft", "", 0);
		Date heute = Date.valueOf(LocalDate.now());
		for (int leserNi : new int[] { a, b })
			DoKataTest.exec("insert into Kauf (KatalogNi, LeserNi, KaufDatum, Anzahl, Preis) values (?, ?, ?, 1, 4.5)", kata, leserNi, heute);
		// Reader b has an invoice for the title, so its purchase is expected to be left out.
		DoKataTest.exec("insert into Rechnung (MedienNi, KatalogNi, LeserNi, RechnNr, Preis) values (0, ?, ?, 1, 4.5)", kata, b);
		DoKaufFolge folge = new DoKaufFolge(new DoLeser().getConnection());
		folge.selectNoInvoiceYet();
		List<Integer> readers = new ArrayList<Integer>();
		while (folge.nextRow()) {
			if (folge.getInt("KatalogNi") == kata) {
				// Each matching row is expected to start a new reader in the sequence.
				assertTrue(folge.isNewReader());
				readers.add(folge.getInt("LeserNi"));
				// The sequence gives the purchase date in the Rueckgabe column.
				assertEquals(heute, folge.getDate("Rueckgabe"));
				assertEquals("Arbeitsheft", folge.getText("RAKkurz"));
			}
		}
		folge.closeQuery();
		assertEquals(List.of(a), readers);
	}
}
