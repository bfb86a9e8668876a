/*
 * Covers two flows on the shared database: an overdue loan that becomes a reminder and is then
 * booked, and an invoice line whose title data has to come through the copy. In the first test a
 * reader, a medium and a loan due five days ago are created, a ReminderBuffer is loaded, and
 * ReminderWriter.book writes the Mahnung row. Reloading the buffer through loadInvoiceModule then
 * shows that booked row as dunning level 1. The second test inserts a Rechnung row with KatalogNi
 * 0, reloads an InvoiceBuffer and finds the line again by its invoice number.
 */
package lib.common;

import static lib.common.TestRows.id;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorvatra.util.MustCalendar;

import java.nio.file.Files;
import java.sql.Date;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import lib.data.DoAusl;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMahnung;
import lib.data.DoMedien;
import lib.data.InvoiceBuffer;
import lib.data.LetterData;
import lib.data.ReminderBuffer;
import lib.data.ReminderData;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J41: an overdue loan becomes a reminder; booking it records the reminder in Mahnung. */
class ReminderWriterTest
{
	@BeforeAll
	static void userHome() throws Exception
	{
		// Runs once before the tests, so that anything the program writes below the user home goes
		// to a new temporary directory.
		System.setProperty("user.home", Files.createTempDirectory("ppk").toString());
	}

	static List<ReminderData> of(ReminderBuffer buffer, int leserNi)
	{
		// The buffer holds reminders for every reader in the database, so the test keeps only
		// those of its own reader.
		return buffer.data.stream().filter(r -> r.leserNi == leserNi).collect(Collectors.toList());
	}

	@Test
	void overdueLoanGivesReminderAndBookingAddsItsMahnungRow()
	{
		DoLeser leser = new DoLeser();
		leser.newRowWithNextIdentifierAllocation();
		leser.setText("Nachname", "Saeumig");
		leser.save();
		int leserNi = leser.getIdentifyValueInt();
		DoMedien medien = new DoMedien();
		medien.newRowWithNextIdentifierAllocation();
		medien.setText("MedienEtik", "M-0815");
		medien.save();
		int medienNi = medien.getIdentifyValueInt();
		// Due five days ago, so the reminder is expected to report dueDays 5.
		Date due = Date.valueOf(LocalDate.now().minusDays(5));
		new DoAusl().book(medienNi, leserNi, due);

		ReminderBuffer buffer = new ReminderBuffer();
		buffer.load(Global.getInstance().getMainConnection());
		List<ReminderData> reminders = of(buffer, leserNi);
		// One reminder per reader; its media are collected in mediaVector.
		assertEquals(1, reminders.size());
		assertEquals(1, reminders.get(0).mediaVector.size());
		assertEquals(5, reminders.get(0).mediaVector.get(0).dueDays);
		assertEquals(medienNi, reminders.get(0).mediaVector.get(0).medienNi);

		// Booking writes one Mahnung row per reminded medium.
		new ReminderWriter().book(buffer);
		DoMahnung mahnung = new DoMahnung();
		mahnung.select("*", "LeserNi = " + leserNi);
		int rows = 0;
		while (mahnung.nextRow())
		{
			rows++;
			assertEquals(medienNi, mahnung.getInt("MedienNi"));
			// The reminder row keeps the loan's due date in Rueckgabe.
			assertEquals(due, mahnung.getDate("Rueckgabe"));
			// The loan was booked today, so its lending date and the reminder date are both today.
			assertEquals(MustCalendar.getTodaySqlDate(), mahnung.getDate("AuslDatum"));
			assertEquals(MustCalendar.getTodaySqlDate(), mahnung.getDate("Mahndatum"));
		}
		// Closes the result set opened by select.
		mahnung.closeQuery();
		assertEquals(1, rows);

		// the dunning module reads the booked reminder as level 1 of this loan
		buffer.loadInvoiceModule(Global.getInstance().getMainConnection());
		// After reloading through the dunning module, the booked Mahnung row counts as the first
		// reminder of this loan.
		reminders = of(buffer, leserNi);
		assertEquals(1, reminders.size());
		assertEquals(1, reminders.get(0).dunningLevel);
		assertEquals(MustCalendar.getTodaySqlDate(), reminders.get(0).lastReminder);
	}

	/** J41: an invoice line of a loaned copy (no catalogue number of its own) takes type, signature and title from the copy's entry. */
	@Test
	void reloadedInvoiceLineOfACopyShowsItsTitle() throws Exception
	{
		DoKata kata = new DoKata();
		// The title gets no SignFort, so the expected signature is just its SystemId "Sys 1".
		int katalogNi = id(kata, "Titel", "Rechnungstitel", "MedArtKb", "Bk", "SystemId", "Sys 1");
		int medienNi = id(new DoMedien(), "KatalogNi", String.valueOf(katalogNi), "MedienEtik", "R-4711");
		try (java.sql.Statement st = Global.getInstance().getMainConnection().createStatement())
		{
			// KatalogNi 0 leaves the invoice line without a title of its own; type, signature and
			// title can only be reached through MedienNi. RechnNr 4711 is the key used to find the
			// line below.
			st.execute("INSERT INTO Rechnung (MedienNi, KatalogNi, LeserNi, RechnNr, Preis) VALUES (" + medienNi + ", 0, 1, 4711, 12.5)");
		}
		InvoiceBuffer buffer = new InvoiceBuffer(Global.getInstance().getMainConnection());
		buffer.reload();
		LetterData.Media media = buffer.data.stream().filter(d -> d.invoiceNbr == 4711).findFirst().get().mediaVector.get(0);
		assertEquals("Bk", media.itemType);
		assertEquals("Sys 1", media.signature);
		// kata still holds the row as saved, including the RAKkurz value that save derived.
		assertEquals(kata.getText("RAKkurz"), media.rakzei);
		assertEquals("R-4711", media.label);
	}
}
