/*
 * Checks for four master tables that a key used by a reader or by a title cannot be deleted, and
 * that the deletion hindrance names what uses it. Each test inserts one reader row and one title
 * row (or course link rows) with raw SQL and then applies assertRule. Each test uses its own row
 * id, 11 to 14, so the inserts do not collide on the shared database. The key "ZZ" is never used
 * and must stay deletable with no hint.
 */
package lib.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;

import java.nio.file.Files;

import lib.common.R;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J47: a religion, branch, course or foreign language in use by a reader or title may not be deleted. */
class MasterDataRulesTest
{
	@BeforeAll
	static void userHome() throws Exception
	{
		// Runs once before the tests, so that anything the program writes below the user home goes
		// to a new temporary directory.
		System.setProperty("user.home", Files.createTempDirectory("md").toString());
	}

	/** Key readerKey is used by a reader, titleKey by a title, "ZZ" by nobody. */
	static void assertRule(DataObject master, String readerKey, String titleKey)
	{
		assertFalse(master.isDeletionAllowed(new Identifier(readerKey)));
		// The hint of a key used by a reader is the "Leser" text.
		assertEquals(R.getString("Leser"), master.getDeletionHindrance(new Identifier(readerKey)).getHint());
		assertFalse(master.isDeletionAllowed(new Identifier(titleKey)));
		// The hint of a key used by a title is the "Katalog" text.
		assertEquals(R.getString("Katalog"), master.getDeletionHindrance(new Identifier(titleKey)).getHint());
		assertTrue(master.isDeletionAllowed(new Identifier("ZZ")));
		// A key that nothing uses still returns a hindrance object, but its hint is null.
		assertNull(master.getDeletionHindrance(new Identifier("ZZ")).getHint());
	}

	@Test
	void religion() throws Exception
	{
		DoKataTest.exec("insert into Leser (LeserNi, Nachname, ReligionId) values (11, 'R', 'RK')");
		DoKataTest.exec("insert into Katalog (KatalogNi, Titel, ReligionId) values (11, 'R', 'EV')");
		assertRule(new DoReligion(), "RK", "EV");
	}

	@Test
	void zweig() throws Exception
	{
		DoKataTest.exec("insert into Leser (LeserNi, Nachname, ZweigId) values (12, 'Z', 'GY')");
		DoKataTest.exec("insert into Katalog (KatalogNi, Titel, ZweigId) values (12, 'Z', 'RS')");
		assertRule(new DoZweig(), "GY", "RS");
	}

	@Test
	void kurs() throws Exception
	{
		// Courses are linked through the link tables LeserKurse and KataKurse, not through a
		// column of Leser or Katalog.
		DoKataTest.exec("insert into LeserKurse (LeserNi, KursKb, Jahrgang) values (13, 'CH-LK', '11')");
		DoKataTest.exec("insert into KataKurse (KatalogNi, KursKb, Jahrgang) values (13, 'PH-GK', '12')");
		assertRule(new DoKurse(), "CH-LK", "PH-GK");
	}

	/** A language counts in any of the four language columns. */
	@Test
	void fremdsprache() throws Exception
	{
		// The reader uses the third language column and the title the second.
		DoKataTest.exec("insert into Leser (LeserNi, Nachname, FrSpra3Id) values (14, 'F', 'LA')");
		DoKataTest.exec("insert into Katalog (KatalogNi, Titel, FrSpra2Id) values (14, 'F', 'FR')");
		assertRule(new DoFrmdSpra(), "LA", "FR");
	}
}
