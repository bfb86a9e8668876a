/*
 * Prints the reader book for one reader and then for a whole lending group, with the printer of
 * the "ReaderBook" entry set to "PNG", and checks the PNG pages that appear in the "printed"
 * folder of the user data directory. The group print follows the single print without clearing the
 * folder, so the expected page count grows from one to three. Each page is checked by counting the
 * bars that cross one pixel row through the barcode area. Every expected bar count is the Code 128
 * count for a six-character card id.
 */
package lib.common;

import static lib.common.TestRows.id;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorvatra.middle.ParameterStore;
import de.lorvatra.print.SimplePrinting;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J34: the learning-aid withdrawal list printed on the printer of the print settings (the PNG stand-in). */
class ReaderBookPrintingTest
{
	@BeforeAll
	static void userHome() throws Exception
	{
		// Runs once before the tests, so that anything the program writes below the user home goes
		// to a new temporary directory.
		System.setProperty("user.home", Files.createTempDirectory("ppk").toString());
	}


	static File[] pages(File folder)
	{
		// listFiles gives null when the folder does not exist or cannot be read.
		File[] files = folder.listFiles((d, n) -> n.endsWith(".png"));
		// A missing folder counts as zero pages instead of failing with a NullPointerException.
		return files == null ? new File[0] : files;
	}

	/** Bars crossed by a line through the middle of the barcode (the stand-in renders at 144 dpi). */
	static int bars(BufferedImage image)
	{
		// Both coordinates are SimplePrinting.getPx values doubled; the scanned row lies 30 pixels
		// below the doubled 35.0 mark, and the scan starts at the doubled 150.0 mark and runs to
		// the right edge.
		int n = 0, y = 2 * SimplePrinting.getPx(35.0) + 30;
		boolean dark = false;
		for (int x = 2 * SimplePrinting.getPx(150.0); x < image.getWidth(); x++)
		{
			// Only the low byte (blue) is tested, so a pixel is dark when that channel is below
			// 128.
			boolean d = (image.getRGB(x, y) & 0xff) < 128;
			// Only light-to-dark changes are counted, so a bar several pixels wide counts once;
			// for example the pixels light, dark, dark, light, dark give 2.
			if (d && !dark)
				n++;
			dark = d;
		}
		return n;
	}

	@Test
	void printsOnePagePerReaderWithTheCardBarcode() throws Exception
	{
		Global.getInstance().getParametersForPrintingUser().setValue(new ParameterStore.Entry("ReaderBook", "", ""), "PNG");
		// Checks that the lookup by class resolves to the entry set above.
		assertEquals("PNG", Global.getInstance().getParametersForPrintingUser().getPrinterName(ReaderBookPrinting.class));
		int gruppe = id(new DoAuslGru(), "AuslGruBz", "7b", "Klassenstu", "7");
		// Two readers share the group; only the first id is kept for the single-reader print.
		int leser = id(new DoLeser(), "Vorname", "Eva", "Nachname", "Lernmittel", "AusweisId", "L-4711", "Jahrgang", "07b", "AuslGruNi", String.valueOf(gruppe));
		id(new DoLeser(), "Vorname", "Tom", "Nachname", "Lernmittel", "AusweisId", "L-4712", "Jahrgang", "07b", "AuslGruNi", String.valueOf(gruppe));
		// One title is marked NurKauf and one is not, both at class level 7 like the group.
		id(new DoKata(), "Titel", "Atlas", "Klassenstu", "7", "NurKauf", "true");
		id(new DoKata(), "Titel", "Mathe 7", "Klassenstu", "7");
		File folder = new File(Global.getPerpustakaanUserDataDir(), "printed");

		// Single-reader print, which must write exactly one page.
		new ReaderBookPrinting(Global.getInstance(), leser, false).run();
		File[] single = pages(folder);
		// On failure the message lists every file in the folder, not only the PNGs.
		assertEquals(1, single.length, Arrays.toString(folder.list()));
		// Code 128 of "L-4711": start, 6 characters, check symbol (3 bars each) and stop (4 bars)
		assertEquals(3 * 8 + 4, bars(ImageIO.read(single[0])), "card barcode in the top right");

		// Group print by group id; its pages are added to the page already in the folder.
		new ReaderBookPrinting(Global.getInstance(), gruppe, "", false).run();
		File[] all = pages(folder);
		assertEquals(3, all.length, "one more page for each of the two readers");
		for (File f : all)
			assertEquals(3 * 8 + 4, bars(ImageIO.read(f)), f.getName());
	}
}
