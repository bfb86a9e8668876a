/*
 * Imports semicolon-separated media rows through the import dialog, reusing the owner window and
 * runDialog of the catalog import test. The first test checks which rows become titles, which
 * copies join an existing title, and that a repeated barcode is skipped. The second test caps the
 * import at one title.
 */
package lib.wui;

import static lib.common.TestRows.query;
import static org.junit.jupiter.api.Assertions.assertEquals;


import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import lib.common.R;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J30: CSV media import through the dialog. */
class FrSbMediaImportTest
{
	@BeforeAll
	static void userHome() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("csvimp").toString());
	}


	@Test
	void csvRowsBecomeTitlesAndCopies() throws Exception
	{
		File csv = Files.createTempFile("Medien", ".csv").toFile();
		// The second and fourth rows quote a title that contains the separator. C-9005 shares the
		// ISBN of C-9001, C-9003 repeats the C-9002 row without an ISBN, and the last row reuses
		// barcode C-9001.
		Files.write(csv.toPath(), String.join("\n",
				"C-9001;978-3-16-148413-1;Roth, Clara;Kleine Sternkunde;;;Köln;Himmel-Verlag;2011;ja;;Bk;Nat;Rot;;96 S.;Sterne;;;2. Aufl.",
				"C-9002;;Vogt, Emil;\"Reise; zum Mond\";;;;Raketen-Verlag;1999",
				"",
				"C-9003;;Vogt, Emil;\"Reise; zum Mond\";;;;Raketen-Verlag;1999",
				"C-9004;978-3-16-148414-8;;Dritter Titel;;;;;;;;CD",
				"C-9005;978-3-16-148413-1;Roth, Clara;Kleine Sternkunde",
				"C-9001;;Niemand;Doppelter Barcode").getBytes(StandardCharsets.UTF_8));
		FrSbCatalogDataImportTest.Owner owner = new FrSbCatalogDataImportTest.Owner();
		FrSbMediaImport[] dialog = new FrSbMediaImport[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new FrSbMediaImport(owner));
		// Three titles are expected: Kleine Sternkunde, Reise; zum Mond and Dritter Titel.
		assertEquals("3" + R.getString("_Titel_importiert."), FrSbCatalogDataImportTest.runDialog(owner, dialog[0], csv.getPath()));

		String sterne = query("select KatalogNi from Medien where MedienEtik = 'C-9001'");
		assertEquals("Kleine Sternkunde", query("select Titel from Katalog where KatalogNi = ?", sterne));
		assertEquals("Himmel-Verlag", query("select Verlag from Katalog where KatalogNi = ?", sterne));
		assertEquals("Köln", query("select Verlagsort from Katalog where KatalogNi = ?", sterne));
		// The "ja" column is expected to be stored as TRUE in VerfWerk.
		assertEquals("TRUE", query("select VerfWerk from Katalog where KatalogNi = ?", sterne));
		assertEquals(sterne, query("select KatalogNi from Medien where MedienEtik = 'C-9005'"));
		String mond = query("select KatalogNi from Medien where MedienEtik = 'C-9002'");
		// The quoted field keeps its semicolon instead of being split there.
		assertEquals("Reise; zum Mond", query("select Titel from Katalog where KatalogNi = ?", mond));
		assertEquals(mond, query("select KatalogNi from Medien where MedienEtik = 'C-9003'"));
		assertEquals("CD", query("select MedArtKb from Katalog k, Medien m where k.KatalogNi = m.KatalogNi and MedienEtik = 'C-9004'").trim());
		// The repeated barcode added no second copy, and its title was never created.
		assertEquals("1", query("select count(*) from Medien where MedienEtik = 'C-9001'"));
		assertEquals("0", query("select count(*) from Katalog where Titel = 'Doppelter Barcode'"));
	}

	@Test
	void importStopsAtTheCallersMaximum() throws Exception
	{
		File csv = Files.createTempFile("Medien", ".csv").toFile();
		Files.write(csv.toPath(), "D-1;;Berg, Ida;Erster Band\nD-2;;Berg, Ida;Zweiter Band\n".getBytes(StandardCharsets.UTF_8));
		FrSbCatalogDataImportTest.Owner owner = new FrSbCatalogDataImportTest.Owner();
		FrSbMediaImport[] dialog = new FrSbMediaImport[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new FrSbMediaImport(owner));
		// Set before the dialog runs; only the first of the two rows is expected to be imported.
		dialog[0].setMaxImport(1);
		assertEquals("1" + R.getString("_Titel_importiert."), FrSbCatalogDataImportTest.runDialog(owner, dialog[0], csv.getPath()));
		assertEquals("0", query("select count(*) from Katalog where Titel = 'Zweiter Band'"));
	}
}
