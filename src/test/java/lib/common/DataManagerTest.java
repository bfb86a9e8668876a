/*
 * Tests DataManager's bulk changes and several data-object operations. Each test writes rows with
 * plain SQL, calls the method under test and reads the result back through TestRows.query, often
 * as one listagg string ordered by key. All tests share one database under a temporary user.home.
 * Inserted keys therefore use separate ranges (101 up, 201 up, 301 to 303, 401 up and so on), and
 * each check filters to its own range.
 */
package lib.common;

import static lib.common.TestRows.query;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorvatra.dataobj.Identifier;

import java.nio.file.Files;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.time.LocalDate;

import lib.data.DoBedarfPl;
import lib.data.DoBeschaed;
import lib.data.DoKatAuslgru;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J28, J38, J45, J46: the public data calls of issue 3, checked in the database rows. */
class DataManagerTest
{
	static DataManager dm;

	@BeforeAll
	static void userHome() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("dm").toString());
		dm = Global.getInstance().getDataManager();
	}

	/**
	 * Binds each argument by its 1-based position with setObject, so ints, strings and
	 * java.sql.Date values reach the driver as they are.
	 */
	static void exec(String sql, Object... params) throws Exception
	{
		try (PreparedStatement ps = Global.getInstance().getMainConnection().prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
		}
	}


	/** J28: sign, room and catchword changes touch exactly the matching rows and count them. */
	@Test
	void bulkCatalogueChanges() throws Exception
	{
		// The sign and catchword values are chosen so that a prefix match would show: "A10" starts
		// with "A1" and "Baumhaus" starts with "Baum".
		String[][] kata = { { "A1", "Baum; Wald" }, { "A1", "Wald,Baum" }, { "A10", "Baumhaus" }, { "B", "Eiche" }, { "C", "Baumhaus;Baum" } };
		for (int i = 0; i < kata.length; i++)
			exec("insert into Katalog (KatalogNi, SystemId, Schlagwort, Titel) values (?, ?, ?, 'T')", 101 + i, kata[i][0], kata[i][1]);
		String[] raum = { "R1", "R1", "R10" };
		for (int i = 0; i < raum.length; i++)
			exec("insert into Medien (MedienNi, KatalogNi, RaumBez) values (?, 101, ?)", 201 + i, raum[i]);

		// Only rows whose SystemId equals "A1" exactly change, giving 2; "A10" stays.
		assertEquals(2, dm.changeSign("A1", "A2"));
		assertEquals("A2,A2,A10,B,C", query("select listagg(SystemId, ',') within group (order by KatalogNi) from Katalog where KatalogNi > 100"));
		// As with signs, "R10" is left alone, so 2 of the three media rows change.
		assertEquals(2, dm.changeRaum("R1", "R2"));
		assertEquals("R2,R2,R10", query("select listagg(RaumBez, ',') within group (order by MedienNi) from Medien where MedienNi > 200"));
		// "Baum" is replaced only as a whole word inside ';' or ',' lists, keeping the separators
		// and spaces. That gives 3 rows: the first, second and fifth, while "Baumhaus" survives
		// unchanged.
		assertEquals(3, dm.changeCatchword("Baum", "Linde"));
		assertEquals("Linde; Wald|Wald,Linde|Baumhaus|Eiche|Baumhaus;Linde",
				query("select listagg(Schlagwort, '|') within group (order by KatalogNi) from Katalog where KatalogNi > 100"));
	}

	/** J38: one position per title; a copy keeps only positions whose title is still linked to its loan group. */
	@Test
	void createAndCopyDemandPositions() throws Exception
	{
		for (int k = 301; k <= 303; k++)
			exec("insert into Katalog (KatalogNi, Titel) values (?, 'T')", k);
		dm.createBedarfPos(7);
		// createBedarfPos makes one position per catalogue row, so the count for plan 7 equals the
		// count of all Katalog rows, including rows other tests inserted.
		assertEquals(query("select count(*) from Katalog"), query("select count(*) from BedarPos where BedarfPlNi = 7"));

		DoKatAuslgru link = new DoKatAuslgru();
		// Linking 301 and 302 to group 5 and then unlinking 302 leaves only 301 linked; 303 was
		// never linked. The copy into plan 9 therefore keeps only 301, with its group and
		// NutzDauer 3, while plan 8 keeps all three rows.
		link.link(new Identifier(301), new Identifier(5));
		link.link(new Identifier(302), new Identifier(5));
		link.unlink(new Identifier(302), new Identifier(5));
		for (int k = 301; k <= 303; k++)
			exec("insert into BedarPos (BedarfPlNi, AuslGruNi, KatalogNi, NutzDauer) values (8, 5, ?, 3)", k);
		dm.copyBedarfPos(8, 9);
		assertEquals("301/5/3", query("select listagg(KatalogNi || '/' || AuslGruNi || '/' || NutzDauer, ',') from BedarPos where BedarfPlNi = 9"));
		assertEquals("3", query("select count(*) from BedarPos where BedarfPlNi = 8"));
	}

	/** J38: the newest plan with status 0 or 1 applies; deleting a plan takes its positions and order lines along. */
	@Test
	void applicablePlanAndCascadingDelete() throws Exception
	{
		DoBedarfPl plan = new DoBedarfPl();
		// Before any BedarfPl row exists, the lookup returns -1.
		assertEquals(-1, plan.getApplicableIdentifierValueInt());
		// Status 1 dated 2020, status 0 dated 2023 and status 2 dated 2024. Plan 13 is newest but
		// its status 2 excludes it, so plan 12 is expected.
		Object[][] plans = { { 11, "1", "2020-01-01" }, { 12, "0", "2023-01-01" }, { 13, "2", "2024-01-01" } };
		for (Object[] p : plans)
		{
			exec("insert into BedarfPl (BedarfPlNi, BearStatus, ErfassDat) values (?, ?, ?)", p[0], p[1], Date.valueOf((String) p[2]));
			exec("insert into BedarPos (BedarfPlNi, AuslGruNi, KatalogNi) values (?, 0, 1)", p[0]);
			exec("insert into BestellP (BedarfPlNi, KatalogNi, Menge) values (?, 1, 2)", p[0]);
		}
		assertEquals(12, plan.getApplicableIdentifierValueInt());

		plan.load(12);
		plan.delete();
		assertEquals("0", query("select (select count(*) from BedarfPl where BedarfPlNi = 12) + (select count(*) from BedarPos where BedarfPlNi = 12)"
				+ " + (select count(*) from BestellP where BedarfPlNi = 12)"));
		// After the delete, plans 11 and 13 remain with one position and one order line each: 2 +
		// 2 + 2 = 6. This works only because these tables hold no other rows.
		assertEquals("6", query("select (select count(*) from BedarPos where BedarfPlNi in (11, 13)) + (select count(*) from BestellP)"
				+ " + (select count(*) from BedarfPl)"));
	}

	/** J45: digits in loan group names and readers' class levels go one up; values without digits stay. */
	@Test
	void schoolYearChange() throws Exception
	{
		// Expected: "5b" becomes "6b" with level 6, "05" becomes "06" keeping its leading zero,
		// and "9a" becomes "10a". "wft" has no digit and gets no level, which coalesce shows as an
		// empty string.
		String[] gruppen = { "5b", "05", "9a", "wft" };
		for (int i = 0; i < gruppen.length; i++)
			exec("insert into AuslGrupp (AuslGruNi, AuslGruBz) values (?, ?)", 401 + i, gruppen[i]);
		String[] jahrgang = { "7", "05", "", "abc" };
		for (int i = 0; i < jahrgang.length; i++)
			exec("insert into Leser (LeserNi, Nachname, Jahrgang) values (?, 'L', ?)", 501 + i, jahrgang[i]);

		// Readers go 7 to 8 and "05" to "06", while the empty and letter-only values stay. The
		// returned 5 is the three changed groups plus the two changed readers.
		assertEquals(5, dm.shiftLoanGroup());
		assertEquals("6b/6,06/6,10a/10,wft/", query("select listagg(AuslGruBz || '/' || coalesce(cast(Klassenstu as varchar), ''), ',') within group (order by AuslGruNi)"
				+ " from AuslGrupp where AuslGruNi > 400"));
		assertEquals("8,06,,abc", query("select listagg(Jahrgang, ',') within group (order by LeserNi) from Leser where LeserNi > 500"));
	}

	/** J46: damage records entered before the cutoff lose their reader; newer ones keep it. */
	@Test
	void anonymizeOldDamageRecords() throws Exception
	{
		// With a cutoff of 30 days, the records aged 100 and 31 days are older and get LeserNi 0.
		// The 10-day record keeps reader 702.
		int[] ageDays = { 100, 31, 10 };
		for (int i = 0; i < ageDays.length; i++)
			exec("insert into Beschaed (BeschaedNi, MedienNi, LeserNi, ErfassDat) values (?, 1, ?, ?)", 601 + i, 700 + i,
					Date.valueOf(LocalDate.now().minusDays(ageDays[i])));
		new DoBeschaed().anonymizeAllOlderThan(30);
		assertEquals("0,0,702", query("select listagg(LeserNi, ',') within group (order by BeschaedNi) from Beschaed where BeschaedNi > 600"));
	}
}
