/*
 * Checks that a loan writes no StatMedien row in the light edition, then inserts statistics rows
 * directly and checks how getCumulation counts loans and visits. The helper stat writes one row
 * for medium 1 with reader, day and prolongation flag. The where condition limits the cumulation
 * to the two readers used here.
 */
package lib.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.lorvatra.dataobj.WhereCondition;

import java.nio.file.Files;
import java.sql.Date;
import java.time.LocalDate;

import lib.common.Global;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J39: loan statistics. Loans write StatMedien rows only in the professional edition. */
class DoStatMedienTest
{
	@BeforeAll
	static void userHome() throws Exception
	{
		// Runs once before the tests, so that anything the program writes below the user home goes
		// to a new temporary directory.
		System.setProperty("user.home", Files.createTempDirectory("ppk").toString());
	}

	static void stat(int leserNi, LocalDate day, boolean prolongation)
	{
		DoStatMedien stat = new DoStatMedien();
		stat.newRow();
		stat.setInt("MedienNi", 1);
		stat.setInt("LeserNi", leserNi);
		stat.setDate("AuslDatum", Date.valueOf(day));
		stat.setBoolean("Verlaeng", prolongation);
		stat.insert();
	}

	@Test
	void lightEditionWritesNoRowsAndCumulationCountsLoansAndVisits()
	{
		// Precondition: the first assertion depends on the light edition.
		assertFalse(Global.isProfessional());
		int leserNi = DoLeserTest.newReader("Nachname", "Statistik").getIdentifyValueInt();
		DoMedien medien = new DoMedien();
		medien.newRowWithNextIdentifierAllocation();
		medien.setText("MedienEtik", "ST-1");
		medien.save();
		new DoAusl().book(medien.getIdentifyValueInt(), leserNi, Date.valueOf(LocalDate.now().plusDays(14)));
		assertEquals(0, new DoStatMedien().getNbrOfFittingItems("LeserNi = " + leserNi), "Light edition: no statistics");

		// behind the check: rows as a professional loan would write them
		LocalDate day = LocalDate.of(2024, 3, 4);
		stat(leserNi, day, false);
		stat(leserNi, day, false);
		stat(leserNi, day, true);
		stat(leserNi, day.plusDays(1), false);
		// A second reader, offset by 1000 so it does not match the first.
		stat(leserNi + 1000, day, false);
		DoStatMedien stat = new DoStatMedien();
		WhereCondition where = new WhereCondition(stat);
		where.append("LeserNi in (" + leserNi + ", " + (leserNi + 1000) + ")");
		DoStatMedien.Cumulation c = stat.getCumulation(where);
		// Every row is a loan, including the prolongation: 3 + 1 + 1 = 5.
		assertEquals(5, c.loans);
		// Visits are distinct reader-day pairs: (reader, day), (reader, day + 1) and (other
		// reader, day) give 3.
		assertEquals(3, c.visits);
	}
}
