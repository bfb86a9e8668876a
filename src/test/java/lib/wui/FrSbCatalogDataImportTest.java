/*
 * Drives catalog import end to end against the shared test database. A MAB file goes through the
 * import dialog, whose result text reaches a small owner window through a queue. One title is then
 * re-imported in band format, and a MARCXML record goes straight through CatalogDataImport. Each
 * step is checked by reading the stored rows back with query.
 */
package lib.wui;

import static lib.common.TestRows.query;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorvatra.io.MustFile;
import de.lorvatra.middle.MessageReceiver;
import de.lorvatra.wuic.FileSpecification;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import lib.common.CatalogDataImport;
import lib.common.R;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J29: MAB import through the dialog; known titles (by ISBN) are completed, not doubled. */
class FrSbCatalogDataImportTest
{
	/** An owner window that takes the result text. */
	static class Owner extends JFrame implements MessageReceiver
	{
		/**
		 * Holds at most five messages; add throws IllegalStateException once the queue is full, so
		 * more than five results without a poll would fail inside receive.
		 */
		final BlockingQueue<String> messages = new ArrayBlockingQueue<String>(5);

		public void receive(String message)
		{
			messages.add(message);
		}
	}

	@BeforeAll
	static void userHome() throws Exception
	{
		// Runs once before the tests of this class, so user.home points at a fresh temporary
		// directory for all of them.
		System.setProperty("user.home", Files.createTempDirectory("mabimp").toString());
	}

	/**
	 * Depth-first search in component order: each child is tested before its own children are
	 * searched, and the first match is returned, or null when none is found.
	 */
	static <T> T find(Container c, Class<T> type)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				return type.cast(child);
			T found = child instanceof Container ? find((Container) child, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Opens the dialog, enters the file and presses OK (on the EDT); returns the result text. */
	static String runDialog(Owner owner, JDialog dialog, String path) throws Exception
	{
		// Both steps run on the event thread, and invokeAndWait returns only after the click has
		// been handled there.
		SwingUtilities.invokeAndWait(() -> {
			find(dialog.getContentPane(), FileSpecification.class).setFilePath(path);
			dialog.getRootPane().getDefaultButton().doClick();
		});
		// Waits up to 30 seconds for the result text; if none arrives it returns null, which then
		// fails the caller's assertEquals.
		return owner.messages.poll(30, TimeUnit.SECONDS);
	}


	@Test
	void mabFileCreatesTitlesAndCopiesAndReimportCompletes() throws Exception
	{
		// The format pads the 17-character text to 23 and appends 'h', giving a 24-character field
		// after the four-character prefix.
		String header = "### " + String.format("%-23sh", "00000nM2.0  00000");
		File mab = Files.createTempFile("PC2", ".MS5").toFile();
		// Two records separated by a blank line, written in code page 850; the first one's 544
		// line yields both the class Nat and the copy K7771001 checked below.
		Files.write(mab.toPath(), (header + "\n001 5550001\n100 Keller, Jonas\n331 Die alte Mühle\n410 Bremen\n412 Heideverlag\n425 2015\n"
				+ "540aISBN 978-3-16-148411-7\n544 Nat 3 K7771001\n710 Moor\n\n"
				+ header + "\n001 5550002\n100 Sommer, Lea\n331 Das Haus am See\n540 Broschur\n540aISBN 978-3-16-148412-4\n").getBytes(Charset.forName("IBM850")));
		Owner owner = new Owner();
		FrSbCatalogDataImport[] dialog = new FrSbCatalogDataImport[1];
		// The dialog is built on the event thread, and the one-element array lets the lambda hand
		// it back.
		SwingUtilities.invokeAndWait(() -> dialog[0] = new FrSbCatalogDataImport(owner));
		assertEquals("2" + R.getString("_Titel_importiert."), runDialog(owner, dialog[0], mab.getPath()));

		String id = query("select KatalogNi from Katalog where DokNr = 5550001");
		assertEquals("Die alte Mühle", query("select Titel from Katalog where KatalogNi = ?", id));
		assertEquals("Heideverlag", query("select Verlag from Katalog where KatalogNi = ?", id));
		assertEquals("Nat", query("select SystemId from Katalog where KatalogNi = ?", id).trim());
		assertEquals(id, query("select KatalogNi from Medien where MedienEtik = 'K7771001'"));
		assertEquals("Das Haus am See", query("select Titel from Katalog where DokNr = 5550002"));
		assertEquals("978-3-16-148412-4", query("select ISBN from Katalog where DokNr = 5550002"));

		// the same title again in the MAB2 band format (0x1E ends a field, 0x1D a record), mode "complete"
		File band = Files.createTempFile("ekz", ".adt").toFile();
		// substring(4) drops the leading "### ", so the band record starts with the bare
		// 24-character header.
		Files.write(band.toPath(), (header.substring(4) + "001 5550001\u001e331 Anderer Titel\u001e540aISBN 978-3-16-148411-7\u001e750 Ein Buch über Mühlen\u001e\u001d")
				.getBytes(Charset.forName("windows-1252")));
		CatalogDataImport cdi = new CatalogDataImport(() -> true);
		cdi.setAsciiEncoded(false);
		// The assertions below expect this mode to keep the existing title and fill only the empty
		// annotation.
		cdi.setMode(1, true, false);
		cdi.importData(new MustFile(band.getPath()));
		assertEquals(1, cdi.getImportAmount());
		// Still one row for the ISBN, so the band record matched the first title instead of
		// inserting a second.
		assertEquals("1", query("select count(*) from Katalog where ISBN = '978-3-16-148411-7'"));
		assertEquals("Die alte Mühle", query("select Titel from Katalog where KatalogNi = ?", id));
		assertEquals("Ein Buch über Mühlen", query("select Annotation from Katalog where KatalogNi = ?", id));
	}

	/** A MARCXML file: ISBN from 020 $a, class from 082 $a (not its edition $2), escaped text decoded once. */
	@Test
	void marcXmlFileTakesIsbnClassAndTextAsGiven() throws Exception
	{
		File xml = Files.createTempFile("marc", ".xml").toFile();
		// The title holds &amp;lt; in the XML, which the parser yields as &lt;; the test expects
		// it stored like that, not decoded again to <.
		Files.write(xml.toPath(), ("<collection xmlns=\"http://www.loc.gov/MARC21/slim\">\n<record>\n"
				+ "<datafield tag=\"020\" ind1=\" \" ind2=\" \">\n<subfield code=\"a\">9783161484148</subfield>\n</datafield>\n"
				+ "<datafield tag=\"082\" ind1=\"0\" ind2=\"4\">\n<subfield code=\"a\">943.08</subfield>\n<subfield code=\"2\">22/ger</subfield>\n</datafield>\n"
				+ "<datafield tag=\"245\" ind1=\"1\" ind2=\"0\">\n<subfield code=\"a\">HTML-Zeichen wie &amp;lt;p&amp;gt; erklärt</subfield>\n</datafield>\n"
				+ "</record>\n</collection>\n").getBytes("UTF-8"));
		CatalogDataImport cdi = new CatalogDataImport(() -> true);
		cdi.setMode(0, true, false);
		cdi.importData(new MustFile(xml.getPath()));
		assertEquals(1, cdi.getImportAmount());
		assertEquals("HTML-Zeichen wie &lt;p&gt; erklärt", query("select Titel from Katalog where ISBN = '9783161484148'"));
		// Only 943.08 from $a is expected, not the value of $2.
		assertEquals("943.08", query("select SystemId from Katalog where ISBN = '9783161484148'").trim());
	}
}
