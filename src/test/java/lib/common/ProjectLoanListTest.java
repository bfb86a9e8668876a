/*
 * Tests the HTML loan lists written into the user data directory. ProjectLoanList selects loans by
 * project or by reader and writes projectloan.html. LoanTodayList writes loantoday.html for a
 * given day. Rows come from the data objects, and loans are booked with DoAusl.book. Each list
 * runs synchronously through run, and the file is checked with contains.
 */
package lib.common;

import static lib.common.TestRows.id;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.util.DateString;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Date;
import java.sql.Statement;
import java.time.LocalDate;

import lib.data.DoAusl;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;
import lib.data.DoProjekt;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J33: loans per project. */
class ProjectLoanListTest
{
	@BeforeAll
	static void userHome() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("ppk").toString());
	}


	/**
	 * Creates a title with an author and a copy tied to the project (0 for none). It books the
	 * copy for 14 days, at 86400000 ms per day, from now.
	 */
	static void lend(int leserNi, String titel, String barcode, int projektNi)
	{
		int katalogNi = id(new DoKata(), "Titel", titel, "Autor", "Autor " + titel);
		int medienNi = id(new DoMedien(), "KatalogNi", String.valueOf(katalogNi), "MedienEtik", barcode, "ProjektNi", String.valueOf(projektNi));
		new DoAusl().book(medienNi, leserNi, new Date(System.currentTimeMillis() + 86400000L * 14));
	}

	@Test
	void listsTheLoansOfOneProjectPerReader() throws Exception
	{
		int projekt = id(new DoProjekt(), "ProjektBz", "Lesewoche");
		int anna = id(new DoLeser(), "Vorname", "Anna", "Nachname", "Projektleserin");
		int bert = id(new DoLeser(), "Vorname", "Bert", "Nachname", "Ohneprojekt");
		lend(anna, "Momo", "PL-0001", projekt);
		lend(bert, "Emil", "PL-0002", 0);

		// With reader 0 and a project id, only loans of copies in that project are listed; the
		// other reader's copy has project 0 and must be absent.
		new ProjectLoanList(0, projekt).run();
		File file = new File(Global.getPerpustakaanUserDataDir(), "projectloan.html");
		String html = Files.readString(file.toPath(), StandardCharsets.UTF_8);
		assertTrue(html.contains(R.getString("Projekt-Ausleihen")), html);
		assertTrue(html.contains("Lesewoche") && html.contains("Anna Projektleserin"), html);
		assertTrue(html.contains("Momo") && html.contains("PL-0001"), html);
		assertFalse(html.contains("Ohneprojekt") || html.contains("PL-0002"), html);

		// With a reader and project 0, the list shows the "no entry" heading and only that
		// reader's loan.
		new ProjectLoanList(bert, 0).run();
		html = Files.readString(file.toPath(), StandardCharsets.UTF_8);
		assertTrue(html.contains(R.getString("Ohne_Angabe")) && html.contains("Bert Ohneprojekt") && html.contains("PL-0002"), html);
		assertFalse(html.contains("Projektleserin"), html);
	}

	/** J32 beside J33: the day's list for another day names that day and leaves the project list in place. */
	@Test
	void daysLoanListOfAnotherDayKeepsTheProjectList() throws Exception
	{
		int projekt = id(new DoProjekt(), "ProjektBz", "Lesenacht");
		int carla = id(new DoLeser(), "Vorname", "Carla", "Nachname", "Gestrig");
		lend(carla, "Heidi", "PL-0003", projekt);
		Date yesterday = Date.valueOf(LocalDate.now().minusDays(1));
		try (Statement st = Global.getInstance().getMainConnection().createStatement())
		{
			// Moves the loan date back one day so the loan belongs to yesterday's list.
			st.executeUpdate("update Ausleihe set AuslDatum = AuslDatum - 1 where LeserNi = " + carla);
		}

		new ProjectLoanList(carla, projekt).run();
		new LoanTodayList(yesterday).run();
		File projectFile = new File(Global.getPerpustakaanUserDataDir(), "projectloan.html");
		// Writing the day's list leaves projectloan.html in place, as its heading is still there.
		assertTrue(Files.readString(projectFile.toPath(), StandardCharsets.UTF_8).contains(R.getString("Projekt-Ausleihen")));
		File dayFile = new File(Global.getPerpustakaanUserDataDir(), "loantoday.html");
		String html = Files.readString(dayFile.toPath(), StandardCharsets.UTF_8);
		// The day's list shows the copy's barcode and yesterday in the short editable date form.
		assertTrue(html.contains("PL-0003") && html.contains(new DateString(yesterday).getEditableDateStringShort()), html);
	}
}
