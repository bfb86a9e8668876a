/*
 * Buys two titles for one reader, opens the sale invoice dialog on the event thread, unticks one
 * purchase and confirms. It then checks the single RTF document written under the user data folder
 * for the reader's name, the allocated invoice number and the sum of the ticked purchases only.
 */
package lib.wui;

import static lib.common.TestRows.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.util.PriceFormat;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import lib.common.Global;
import lib.common.Parameter;
import lib.data.DoKata;
import lib.data.DoKauf;
import lib.data.DoLeser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J40: sale invoice for one reader, filled into the shipped RTF template. */
class FrSbInvoiceSaleTest
{
	@BeforeAll
	static void userHome() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("ppk").toString());
	}


	/**
	 * Inserts one purchase row; the price is stored as text exactly as given.
	 */
	static void buy(int leserNi, int katalogNi, String preis)
	{
		DoKauf kauf = new DoKauf();
		kauf.newRow();
		kauf.setInt("LeserNi", leserNi);
		kauf.setInt("KatalogNi", katalogNi);
		kauf.setText("Preis", preis);
		kauf.insert();
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws Exception
	{
		// Polls every 50 ms for up to 200 rounds, about ten seconds, then asserts the condition so
		// that a timeout fails the test.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void tickedPurchasesAreInvoicedWithNameNumberAndSum() throws Exception
	{
		int leserNi = id(new DoLeser(), "Vorname", "Anna", "Nachname", "Kaeuferin", "Strasse", "Weg 1", "PLZ", "12345", "Ort", "Hausen");
		int atlas = id(new DoKata(), "Titel", "Atlas", "NormPreis", "30.00");
		int heft = id(new DoKata(), "Titel", "Arbeitsheft", "NormPreis", "8.40");
		buy(leserNi, atlas, "12.50");
		// A price of 0 for the workbook; the dialog is expected to show its NormPreis of 8.40
		// instead.
		buy(leserNi, heft, "0");

		FrSbInvoiceSale[] dialog = new FrSbInvoiceSale[1];
		JFrame frame = new JFrame();
		// invokeLater, followed by polling, leaves the test thread free while present runs on the
		// event thread.
		SwingUtilities.invokeLater(() -> {
			dialog[0] = new FrSbInvoiceSale(frame);
			dialog[0].present(leserNi);
		});
		waitFor(() -> dialog[0] != null && dialog[0].isShowing());
		int[] rows = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			// Column 0 is the tick box and column 4 the price as a Double; the table is read and
			// changed only on the event thread.
			rows[0] = dialog[0].tableModel.getRowCount();
			for (int r = 0; r < rows[0]; r++)
				if (dialog[0].tableModel.getValueAt(r, 1).toString().contains("Arbeitsheft"))
				{
					assertEquals(8.4, (Double) dialog[0].tableModel.getValueAt(r, 4), 0.001, "no stored price: NormPreis x 100 %");
					dialog[0].tableModel.setValueAt(Boolean.FALSE, r, 0);
				}
		});
		assertEquals(2, rows[0]);

		SwingUtilities.invokeLater(() -> dialog[0].getRootPane().getDefaultButton().doClick());
		// without a word processor the desktop's open fails after writing and a notice is shown
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w != dialog[0] && w instanceof javax.swing.JDialog && w.isShowing())
					SwingUtilities.invokeLater(w::dispose);
			return !dialog[0].isShowing();
		});

		int allocated = Parameter.getInstance().getValueAsInt(new Parameter.Entry("RechNr", "", 0));
		File[] documents = new File(Global.getPerpustakaanUserDataDir(), "documents").listFiles();
		assertEquals(1, documents.length);
		String rtf = Files.readString(documents[0].toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(rtf.contains("{\\*\\bkmkstart Nachname}Kaeuferin{\\*\\bkmkend Nachname}"), rtf);
		assertTrue(rtf.contains("{\\*\\bkmkstart Addressline1}Anna Kaeuferin{\\*\\bkmkend Addressline1}"), rtf);
		assertTrue(allocated > 0 && rtf.contains("{\\*\\bkmkstart Rechnungsnummer}" + allocated + "{\\*\\bkmkend Rechnungsnummer}"), rtf);
		// Only the atlas at 12.50 stays ticked, so the sum is 12.5 as formatted by PriceFormat.
		assertTrue(rtf.contains("{\\*\\bkmkstart Summe}" + PriceFormat.format(12.5) + "{\\*\\bkmkend Summe}"), rtf);
		assertTrue(rtf.contains("Atlas"), rtf);
		assertFalse(rtf.contains("Arbeitsheft"), "unticked row");
		SwingUtilities.invokeAndWait(frame::dispose);
	}
}
