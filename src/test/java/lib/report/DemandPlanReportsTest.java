/*
 * Builds one demand plan with a group of one reader and three titles, then runs the needs list,
 * the order list and the hand-out list and searches the HTML files they write. The data is created
 * once in @BeforeAll and its ids are kept in static fields shared by all three tests. The titles
 * differ in one point each: bought has a subject, a price and the out-of-print flag; notOrdered
 * has quantity and usage 0; blocked has a blocking category and no subject. The expected money
 * values are formatted with the program's twoDecimalFormat, so they follow its locale.
 */
package lib.report;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lib.common.Global;
import lib.common.R;
import lib.data.DoAuslGru;
import lib.data.DoBedarPos;
import lib.data.DoBedarfPl;
import lib.data.DoBestellP;
import lib.data.DoFachber;
import lib.data.DoKatAuslgru;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoSperrKat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J35 needs list, J36 order list, J37 hand-out list of one demand plan. */
class DemandPlanReportsTest
{
	/**
	 * Ids set once in data() and read by every test.
	 */
	static int plan, group, bought, notOrdered, blocked;

	/**
	 * Saves a new row with the given column/value pairs and returns the object, so that callers
	 * can take its id.
	 */
	static <T extends DataObject> T row(T o, String... columnValues)
	{
		o.newRowWithNextIdentifierAllocation();
		for (int i = 0; i < columnValues.length; i += 2)
			o.setText(columnValues[i], columnValues[i + 1]);
		assertTrue(o.save());
		return o;
	}

	static int id(DataObject o, String... columnValues)
	{
		return row(o, columnValues).getIdentifyValueInt();
	}

	/**
	 * Writes a demand position with the usage years, an order position with the quantity, and
	 * links the title to the group.
	 */
	static void position(int katalogNi, int nutzDauer, int menge)
	{
		DoBedarPos pos = new DoBedarPos();
		pos.newRow();
		pos.setInt("BedarfPlNi", plan);
		pos.setInt("AuslGruNi", group);
		pos.setInt("KatalogNi", katalogNi);
		pos.setInt("NutzDauer", nutzDauer);
		pos.insert();
		DoBestellP order = new DoBestellP();
		order.newRow();
		order.setInt("BedarfPlNi", plan);
		order.setInt("KatalogNi", katalogNi);
		order.setInt("Menge", menge);
		order.insert();
		new DoKatAuslgru().link(new Identifier(katalogNi), new Identifier(group));
	}

	@BeforeAll
	static void data() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("ppk").toString());
		plan = id(new DoBedarfPl(), "BedarfPlBz", "Plan 2025", "Schuljahr", "2025/26", "BestliTit", "Bestellung Lernmittel", "BearStatus", "0");
		group = id(new DoAuslGru(), "AuslGruBz", "7a", "Klassenstu", "7");
		// A single reader in the group, expected later as "1 Schüler".
		row(new DoLeser(), "Nachname", "Kind", "AuslGruNi", String.valueOf(group));
		int fach = id(new DoFachber(), "FachberBz", "Mathematik");
		int sperr = id(new DoSperrKat(), "SperrKatBz", "Gesperrt wegen Neuauflage");
		// Price 12.50, subject Mathematik, and flagged out of print.
		bought = id(new DoKata(), "Titel", "Mathe 7", "Verlag", "Klett", "Verlagsort", "Stuttgart", "ISBN", "978-3-12-000001-1",
				"NormPreis", "12.50", "FachberNi", String.valueOf(fach), "Vergriffen", "true");
		notOrdered = id(new DoKata(), "Titel", "Deutsch 7", "NormPreis", "9.00", "FachberNi", String.valueOf(fach));
		// No subject, so it falls under the "without" heading, and it carries the blocking reason.
		blocked = id(new DoKata(), "Titel", "Physik alt", "NormPreis", "5.00", "SperrKatNi", String.valueOf(sperr));
		position(bought, 3, 3);
		position(notOrdered, 0, 0);
		// Ordered once at 5.00.
		position(blocked, 2, 1);
	}

	static String html(String name) throws Exception
	{
		// Each report writes an HTML file named after itself into the user data directory.
		return Files.readString(new File(Global.getPerpustakaanUserDataDir(), name + ".html").toPath(), StandardCharsets.UTF_8);
	}

	static String title(int katalogNi)
	{
		DoKata kata = new DoKata();
		kata.load(katalogNi);
		return kata.getText("RAKkurz");
	}

	@Test
	void needsListShowsTitlesPerSubjectWithUsageAndHints() throws Exception
	{
		new BedarfsermittlungsListe(plan).run();
		String html = html("Bedarfsliste");
		assertTrue(html.contains("Plan 2025") && html.contains("2025/26"), html);
		// Titles without a subject come after the subject sections, under a bold "ohne" heading.
		int math = html.indexOf("Mathematik"), ohne = html.indexOf("<b>" + R.getString("ohne") + "</b>");
		assertTrue(math > 0 && ohne > math, html);
		assertTrue(html.indexOf(title(bought)) > math && html.indexOf(title(bought)) < ohne, html);
		// Place and publisher are shown as "Ort: Verlag".
		assertTrue(html.contains("Stuttgart: Klett") && html.contains("978-3-12-000001-1"), html);
		assertTrue(html.contains(Global.getInstance().twoDecimalFormat.format(12.5)), html);
		// A usage of 3 years is printed as "__3", and a usage of 0 as blanks.
		assertTrue(html.contains("Nutzung: __3 Jahr(e)") && html.contains("Nutzung: ___ Jahr(e)"), html);
		assertTrue(html.contains("Achtung: Titel ist vergriffen!"), html);
		// The blocking reason of the title without a subject appears in the "ohne" section.
		assertTrue(html.indexOf("Gesperrt wegen Neuauflage") > ohne, html);
	}

	@Test
	void orderListValuesQuantityTimesPriceAndSums() throws Exception
	{
		new Bestellliste(plan).run();
		String html = html("Bestellliste");
		// Quantity times price: 3 × 12.50 = 37.50.
		String f37 = Global.getInstance().twoDecimalFormat.format(37.5);
		// 37.50 + 1 × 5.00 = 42.50; the title with quantity 0 adds nothing.
		String sum = Global.getInstance().twoDecimalFormat.format(42.5);
		assertTrue(html.contains("Bestellung Lernmittel"), html);
		assertTrue(html.contains(">" + f37 + "<"), html);
		assertTrue(html.contains(R.getString("Summe") + ":"), html);
		assertTrue(html.indexOf(">" + sum + "<") > html.indexOf(R.getString("Summe") + ":"), html);
		assertFalse(html.contains(title(notOrdered)), "Menge 0 is not ordered");
	}

	@Test
	void handOutListListsUnblockedTitlesPerGroup() throws Exception
	{
		new Austeilliste(plan, true).run();
		String html = html("Austeilliste");
		// The umlaut may appear as the character itself or as an HTML entity.
		assertTrue(html.contains("7a (1 Sch\u00fcler)") || html.contains("7a (1 Sch&uuml;ler)"), html);
		assertTrue(html.contains(title(bought)) && html.contains("978-3-12-000001-1"), html);
		// A title with usage 0 is left out of the hand-out list.
		assertFalse(html.contains(title(notOrdered)), "NutzDauer 0");
		assertFalse(html.contains(title(blocked)), "blocked title");
	}
}
