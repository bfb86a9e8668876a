/*
 * Tests LendTransaction's desk operations against real rows: lending, returning, prolonging and
 * moving a loan to another reader. Helpers create a title with one copy per barcode, a reader
 * already marked identified, and look up the current loan by barcode. Each call returns a
 * BookResult. The tests check its booked flag, message, sound and visual items together with the
 * stored Ausleihe row. The two ImmediateCertifier constants answer every confirmation question
 * with yes or no, which is how a test picks the branch that would need a user's decision.
 */
package lib.common;

import static lib.common.TestRows.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.middle.ImmediateCertifier;

import java.nio.file.Files;
import java.sql.Date;
import java.time.LocalDate;

import lib.data.DoAusl;
import lib.data.DoAuslHist;
import lib.data.DoClosed;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;
import lib.data.DoVormerkung;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The desk rules of J02–J05 behind the lists. */
class LendTransactionTest
{
	/**
	 * YES accepts and NO declines whatever question the transaction asks.
	 */
	static final ImmediateCertifier YES = m -> true, NO = m -> false;

	@BeforeAll
	static void userHome() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("ppk").toString());
	}


	/** A book title with one copy; returns the KatalogNi. */
	static int copy(String barcode)
	{
		int katalogNi = id(new DoKata(), "MedArtKb", "Bk", "Titel", "Titel " + barcode);
		id(new DoMedien(), "KatalogNi", String.valueOf(katalogNi), "MedienEtik", barcode);
		return katalogNi;
	}

	static IdentifiedReader reader(String name)
	{
		IdentifiedReader r = new IdentifiedReader(Global.getInstance());
		r.load(id(new DoLeser(), "Nachname", name, "AusweisId", "A-" + name));
		// Set directly so lend accepts the reader without going through identification.
		r.identified = true;
		return r;
	}

	static DoAusl loan(String barcode)
	{
		DoMedien m = new DoMedien();
		DoAusl a = new DoAusl();
		// Returns the loan only when the barcode resolves to a copy and that copy's MedienNi has a
		// loan row; null means the copy is not lent.
		return m.loadByBarcode(barcode) && a.load(m.getIdentifyValueInt()) ? a : null;
	}

	static Date inDays(int days)
	{
		return Date.valueOf(LocalDate.now().plusDays(days));
	}

	@Test
	void lendBooksOverOpenDaysSkippingAClosingDayAndKeepsTheLimit()
	{
		// Limits each reader to two loans; reset to 0 at the end of this test.
		Parameter.getInstance().setValue(Parameter.AUSLEIH_MENGENBEGRENZUNG, 2);
		DoClosed closed = new DoClosed();
		// A closing day 21 days from now. The default due date lands on it, so the expected due
		// date of 22 days shows the loan moves past it.
		id(closed, "DtClosed", inDays(21).toString(), "ClosedBz", "Inventur");
		copy("LTL-1");
		copy("LTL-2");
		copy("LTL-3");
		IdentifiedReader anna = reader("Lend");
		LendTransaction t = Global.getInstance().getLendTransaction(Global.getInstance());

		LendTransaction.BookResult r = t.lend(anna, "LTL-1", null, YES);
		assertTrue(r.booked, r.message);
		// Index 3 of the visual items carries the due date shown in the list.
		assertEquals(inDays(22), r.visualItems[3]);
		assertEquals(inDays(22), loan("LTL-1").getDate("Rueckgabe"));
		assertEquals(anna.getIdentifyValueInt(), loan("LTL-1").getInt("LeserNi"));
		// A due date passed in is stored as given.
		assertTrue(t.lend(anna, "LTL-2", inDays(5), YES).booked);
		assertEquals(inDays(5), loan("LTL-2").getDate("Rueckgabe"));

		// The reader already holds two copies, so the third is refused with the limit in
		// parentheses and a warning sound, and no loan row is written.
		r = t.lend(anna, "LTL-3", null, YES);
		assertFalse(r.booked);
		assertEquals(R.getString("Maximale_Ausleihmenge_erreicht") + " (2)", r.message);
		assertEquals("bus_horn.wav", r.soundToPlay);
		assertNull(loan("LTL-3"));

		// the same copy again prolongs the loan
		r = t.lend(anna, "LTL-2", null, YES);
		// Lending a copy the same reader already holds prolongs it, raising AnzVerl to 1 and
		// leaving the loan count unchanged.
		assertTrue(r.booked && r.prolong);
		assertEquals(1, loan("LTL-2").getInt("AnzVerl"));
		Parameter.getInstance().setValue(Parameter.AUSLEIH_MENGENBEGRENZUNG, 0);
		// Restores the limit parameter and removes the closing day so other tests see neither.
		closed.delete();
	}

	@Test
	void refusesUnidentifiedAndBannedReadersAndLentCopies()
	{
		copy("LTR-1");
		IdentifiedReader bert = reader("Refused");
		LendTransaction t = new LendTransaction(Global.getInstance());
		bert.identified = false;
		assertEquals(R.getString("Kein_Leser_identifiziert"), t.lend(bert, "LTR-1", null, YES).message);
		bert.identified = true;
		// An unknown barcode is refused with the barcode appended to the message.
		assertEquals(R.getString("Medium_nicht_gefunden") + ": NONE", t.lend(bert, "NONE", null, YES).message);

		// A non-zero SperrungNi bars the reader from lending until it is set back to 0.
		bert.setInt("SperrungNi", 1);
		bert.save();
		assertFalse(t.lend(bert, "LTR-1", null, YES).booked);
		bert.setInt("SperrungNi", 0);
		bert.save();

		IdentifiedReader carl = reader("Other");
		assertTrue(t.lend(carl, "LTR-1", null, YES).booked);
		// A copy on loan to another reader is refused by default. With
		// ALLOW_LOAN_IF_ON_LOAN_BY_OTHER the answer to the question decides: NO refuses, and YES
		// books the copy to the new reader.
		assertFalse(t.lend(bert, "LTR-1", null, YES).booked);
		Parameter.getInstance().set(Parameter.ALLOW_LOAN_IF_ON_LOAN_BY_OTHER, true);
		assertFalse(t.lend(bert, "LTR-1", null, NO).booked);
		assertTrue(t.lend(bert, "LTR-1", null, YES).booked);
		Parameter.getInstance().set(Parameter.ALLOW_LOAN_IF_ON_LOAN_BY_OTHER, false);
		assertEquals(bert.getIdentifyValueInt(), loan("LTR-1").getInt("LeserNi"));
	}

	@Test
	void returnDeletesTheLoanKeepsHistoryAndReportsTheReservation()
	{
		int katalogNi = copy("LTB-1");
		IdentifiedReader dora = reader("Return");
		// An empty reader object; the return loads the borrower into it, checked below.
		DoLeser current = new DoLeser(Global.getInstance());
		LendTransaction t = new LendTransaction(Global.getInstance());
		assertTrue(t.lend(dora, "LTB-1", null, YES).booked);
		IdentifiedReader emil = reader("Reserving");
		DoVormerkung v = new DoVormerkung();
		v.newRow();
		v.setInt("KatalogNi", katalogNi);
		v.setInt("LeserNi", emil.getIdentifyValueInt());
		v.setDate("VormDatum", inDays(0));
		v.insert();

		t.setAcceptReturnFromIdentifiedReaderOnly(true);
		// With returns limited to the identified reader, a reader who does not hold the copy
		// cannot return it.
		assertFalse(t.returnMedia(emil, "LTB-1", null, true, YES).booked);
		t.setAcceptReturnFromIdentifiedReaderOnly(false);
		LendTransaction.BookResult r = t.returnMedia(current, "LTB-1", null, true, YES);
		assertTrue(r.booked);
		assertNull(loan("LTB-1"));
		assertEquals(dora.getIdentifyValueInt(), current.getIdentifyValueInt());
		assertEquals(new Identifier(dora.getIdentifyValueInt()), r.leserId);
		assertEquals(Integer.valueOf(0), r.visualItems[4]);
		// The loan row is deleted, but one history row for the borrower remains.
		assertEquals(1, new DoAuslHist().getNbrOfFittingItems("LeserNi = " + dora.getIdentifyValueInt()));
		assertNotNull(t.getReservationInfo());
		// The return reports the pending reservation together with the reserving reader.
		assertEquals(emil.getIdentifyValueInt(), t.getReservationInfo().doLeser.getIdentifyValueInt());
		// A second return of the same copy fails because no loan exists any more.
		assertFalse(t.returnMedia(current, "LTB-1", null, true, YES).booked);

		// lending a reserved title asks; the reserving reader's own loan serves the reservation
		assertEquals(R.getString("Titel_ist_vorgemerkt"), t.lend(dora, "LTB-1", null, NO).message);
		// Even with NO, the reserving reader's own loan is booked, and it clears the reservation.
		assertTrue(t.lend(emil, "LTB-1", null, NO).booked);
		assertFalse(t.isReserved(katalogNi));
	}

	@Test
	void prolongMovesTheDueDateAndCountsAndRebookingChangesTheReader()
	{
		copy("LTP-1");
		IdentifiedReader fritz = reader("Prolong");
		IdentifiedReader gina = reader("Rebook");
		LendTransaction t = new LendTransaction(Global.getInstance());
		assertTrue(t.lend(fritz, "LTP-1", inDays(2), YES).booked);
		DoLeser current = new DoLeser(Global.getInstance());

		LendTransaction.BookResult r = t.prolong(current, "LTP-1", null, YES);
		assertTrue(r.booked, r.message);
		// Prolonging sets the due date 21 days from today, not from the old due date two days out,
		// and counts one prolongation.
		assertEquals(inDays(21), loan("LTP-1").getDate("Rueckgabe"));
		assertEquals(1, loan("LTP-1").getInt("AnzVerl"));
		assertEquals(fritz.getIdentifyValueInt(), current.getIdentifyValueInt());
		assertFalse(t.prolong(current, "LTP-1", null, YES).booked);

		// The array form sets the given date directly and still counts, so AnzVerl becomes 2.
		t.prolong(new int[] { loan("LTP-1").getInt("MedienNi") }, inDays(40));
		assertEquals(inDays(40), loan("LTP-1").getDate("Rueckgabe"));
		assertEquals(2, loan("LTP-1").getInt("AnzVerl"));

		// changeLender moves the existing loan to the given reader without a return.
		t.changeLender(new Identifier(gina.getIdentifyValueInt()), new Identifier[] { new Identifier(loan("LTP-1").getInt("MedienNi")) });
		assertEquals(gina.getIdentifyValueInt(), loan("LTP-1").getInt("LeserNi"));
	}
}
