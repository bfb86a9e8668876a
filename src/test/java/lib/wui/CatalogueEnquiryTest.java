/*
 * Tests the catalogue enquiry window through one frame, list and table that titles sets up once
 * before any test runs. The fixture holds three titles with distinct authors, catchwords and
 * Systematik ids, one copy on loan, one title without copies, and a synonym row. Each test calls
 * search, which resets the list, fills one search field and collects the resulting identifiers in
 * view order. Helpers from CatalogueAdministrationTest drive the event dispatch thread and the
 * dialogs, and the assertions read the table, written files or opened windows.
 */
package lib.wui;

import static lib.wui.CatalogueAdministrationTest.await;
import static lib.wui.CatalogueAdministrationTest.confirming;
import static lib.wui.CatalogueAdministrationTest.edt;
import static lib.wui.CatalogueAdministrationTest.field;
import static lib.wui.CatalogueAdministrationTest.find;
import static lib.wui.CatalogueAdministrationTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.RecordSelectTableModel;

import java.awt.Desktop;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoKata;
import lib.data.DoMedien;
import lib.data.DoSynonyme;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J17: the catalogue enquiry FrKareSl with KareSearchListInlay, its lists and files. */
class CatalogueEnquiryTest
{
	/**
	 * Identifiers of the three fixture titles, compared with the lists that search returns.
	 */
	static int kosmos, wolken, quasare;
	/**
	 * Shared by all tests; search resets it before each use, so no test depends on another's
	 * search fields.
	 */
	static KareSearchListInlay list;
	static JTable table;

	@BeforeAll
	static void titles() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("kare").toString());
		kosmos = save(new DoKata(), "Titel", "Kosmos für alle", "Autor", "Quendel, Ilka", "Schlagwort", "Pulsare; Quasare",
				"SystemId", "QZX", "MedArtKb", "Bk");
		save(new DoMedien(), "KatalogNi", String.valueOf(kosmos), "MedienEtik", "Q-1");
		wolken = save(new DoKata(), "Titel", "Wolkengeschichten", "Autor", "Xaver, Olaf", "Schlagwort", "Wolken", "SystemId",
				"QZY", "MedArtKb", "Bk");
		int medienNi = save(new DoMedien(), "KatalogNi", String.valueOf(wolken), "MedienEtik", "Q-2");
		// A loan row dated today for the Wolkengeschichten copy, so that title does not show as
		// available.
		try (PreparedStatement ps = Global.getInstance().getMainConnection().prepareStatement(
				"insert into Ausleihe (MedienNi, LeserNi, AuslDatum, Rueckgabe) values (?, 1, current_date, current_date + 14)"))
		{
			ps.setInt(1, medienNi);
			ps.executeUpdate();
		}
		quasare = save(new DoKata(), "Titel", "Quasare", "Autor", "Yberg, Ute", "Schlagwort", "Funkastronomie", "SystemId", "QZXA",
				"MedArtKb", "Bk");
		// One synonym row linking Radioastronomie and Funkastronomie; only quasare carries
		// Funkastronomie as a catchword.
		save(new DoSynonyme(), "Synonyme", "Radioastronomie; Funkastronomie");
		// The frame is shown once here, and the list and its table are then looked up by type
		// inside it.
		FrKareSl frame = FrKareSl.getOrCreateMainInstance();
		edt(() -> frame.setVisible(true));
		list = find(frame.getContentPane(), KareSearchListInlay.class, l -> true);
		table = find(list, JTable.class, t -> true);
	}

	/** Sets the search field, lists until n rows show, and returns the KatalogNi of the rows in their order. */
	static List<Integer> search(String fieldName, String text, int n) throws Exception
	{
		edt(() -> {
			list.reset();
			try
			{
				field(list, fieldName).setText(text);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
			list.refreshList();
		});
		// Waiting for at least n rows is not enough for an exact check, because further rows could
		// still arrive. The test therefore pauses 300 ms and flushes the event queue before
		// reading the final rows.
		await(() -> table.getRowCount() >= n);
		Thread.sleep(300);
		edt(() -> {});
		List<Integer> ids = new ArrayList<>();
		for (int r = 0; r < table.getRowCount(); r++)
			ids.add(((RecordSelectTableModel) table.getModel()).getIdentifier(table.convertRowIndexToModel(r)).getIntIdentifier());
		return ids;
	}

	static String availability(int row)
	{
		// The last column holds the availability text, which is empty for a title without copies.
		return (String) table.getValueAt(row, table.getColumnCount() - 1);
	}

	@Test
	void titleAuthorAndSystematikListTitlesWithAvailability() throws Exception
	{
		// A fragment from inside the title finds it; that title's only copy is on loan, so its
		// availability is not the available text.
		assertEquals(List.of(wolken), search("tfTitel", "lkengeschicht", 1));
		assertTrue(!availability(0).startsWith(R.getString("verfuegbar")), availability(0));
		assertEquals(List.of(kosmos), search("tfAutor", "quendel", 1));
		assertEquals(R.getString("verfuegbar"), availability(0));
		// the Systematik group includes the groups below it (QZXA)
		assertEquals(List.of(kosmos, quasare), search("tfSignatur", "QZX", 2));
		assertEquals("", availability(1), "a title without copies");
	}

	@Test
	void catchwordFindsItsSynonyms() throws Exception
	{
		// The catchword itself and its synonym both find the same title.
		assertEquals(List.of(quasare), search("tfSchlagwort", "Funkastronomie", 1));
		assertEquals(List.of(quasare), search("tfSchlagwort", "Radioastronomie", 1));
		// several catchwords: all of them
		assertEquals(List.of(kosmos), search("tfSchlagwort", "Quasare; Pulsare", 1));
	}

	@Test
	void subTitleAndVolumeOptionIsOnInANewWindowAndAfterReset() throws Exception
	{
		// Planetenbahnen carries Himmelsatlas only as its series, so a title search for
		// Himmelsatlas finds it only when the UB option is on.
		int planeten = save(new DoKata(), "Titel", "Planetenbahnen", "Reihe", "Himmelsatlas", "MedArtKb", "Bk");
		FrKareSl[] fresh = new FrKareSl[1];
		edt(() -> fresh[0] = new FrKareSl());
		// A freshly built window starts with the UB box checked.
		assertTrue(find(fresh[0].getContentPane(), MustCheckBox.class, b -> R.getString("UB").equals(b.getText())).isSelected());
		edt(fresh[0]::dispose);
		// The box is unchecked on the shared list. search calls reset first, and the hit through
		// the series then shows that the option is on again afterwards.
		edt(() -> find(list, MustCheckBox.class, b -> R.getString("UB").equals(b.getText())).setSelected(false));
		assertEquals(List.of(planeten), search("tfTitel", "Himmelsatlas", 1));
	}

	@Test
	void keywordSearchRanksTheHits() throws Exception
	{
		// "Quasare" is the whole title of one and a catchword of the other; both words must occur
		assertEquals(List.of(quasare, kosmos), search("searchField", "quasare", 2));
		// With two words, only a title holding both remains.
		assertEquals(List.of(kosmos), search("searchField", "quasare pulsare", 1));
	}

	@Test
	void druckAndPlWriteTheirFilesAndTheDetailViewOpens() throws Exception
	{
		assertEquals(2, search("tfSignatur", "QZX", 2).size());
		// Both files are written to the user data directory that Global reports.
		File userData = new File(Global.getPerpustakaanUserDataDir());

		edt(() -> find(list, MustButton.class, b -> R.getString("Druck").equals(b.getText())).doClick());
		File bibliography = new File(userData, "bibliography.html");
		// Waits for the closing tag, so the file is read only after it has been fully written.
		await(() -> bibliography.exists() && Files.readString(bibliography.toPath()).contains("</HTML>"));
		String html = Files.readString(bibliography.toPath());
		// Entries appear in list order, with author and title in bold and ü written as an HTML
		// entity; the title outside QZX is absent.
		assertTrue(html.indexOf("<B>Quendel, Ilka: Kosmos f&uuml;r alle</B>") < html.indexOf("<B>Yberg, Ute: Quasare</B>"), html);
		assertTrue(!html.contains("Wolkengeschichten"));

		edt(() -> find(list, MustButton.class, b -> "PrintL".equals(b.getActionCommand())).doClick());
		// Read without waiting, so the title list must already be written by the time the click
		// returns.
		String titles = Files.readString(new File(userData, "titles.html").toPath());
		assertTrue(titles.contains("Kosmos") && titles.contains(R.getString("Titelliste")), titles);

		edt(() -> {
			table.setRowSelectionInterval(0, 0);
			// Presenting the selected row opens a detail window, which is then found among the
			// showing windows.
			list.presentButtonAction();
		});
		FrKataDt detail = null;
		for (Window w : Window.getWindows())
			if (w instanceof FrKataDt && w.isShowing())
				detail = (FrKataDt) w;
		assertTrue(detail != null, "the detail view opens");
		assertTrue(find(detail.getContentPane(), JLabel.class, l -> "Quendel, Ilka".equals(l.getText())) != null);
		// The copy is listed by its barcode followed by a colon.
		assertTrue(find(detail.getContentPane(), JLabel.class, l -> "Q-1:".equals(l.getText())) != null);
		edt(detail::closeInstance);
	}

	@Test
	void expWritesTheChosenColumns() throws Exception
	{
		assertEquals(2, search("tfSignatur", "QZX", 2).size());
		File userData = new File(Global.getPerpustakaanUserDataDir());
		File export = new File(userData, "export.csv");
		// The export target and columns come from parameters set here; Verfuegbarkeit adds the
		// availability text as a column.
		Parameter.getInstance().setValue(Parameter.MEDIEN_EXPORT_OUTPUT_FILE_NAME, export.getPath());
		Parameter.getInstance().setValue(Parameter.MEDIEN_EXPORT_COLUMNS, "Titel,MedienEtik,Verfuegbarkeit");
		// The export first asks in a modal dialog, which confirming accepts.
		confirming(find(list, MustButton.class, b -> R.getString("Exp").equals(b.getText()))::doClick);
		// The expected file has a quoted header, then one line per title in list order, with
		// fields quoted and joined by semicolons. Quasare has no copy, so its barcode and
		// availability are empty.
		List<String> expected = List.of("\"Titel\";\"MedienEtik\";\"Verfuegbarkeit\"",
				"\"Kosmos für alle\";\"Q-1\";\"" + R.getString("verfuegbar") + "\"", "\"Quasare\";\"\";\"\"");
		await(() -> export.exists() && expected.equals(Files.readAllLines(export.toPath(), StandardCharsets.UTF_8)));

		JLabel message = null;
		// Looks for the result dialog for up to about five seconds.
		for (int i = 0; i < 100 && message == null; i++)
		{
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && message == null)
					message = find((JDialog) w, JLabel.class, l -> l.getText() != null && l.getText().startsWith("Recherche"));
		}
		// DesktopProcessRunner counts a desktop without a program for the file as a failed export
		if (message == null)
			assumeTrue(!(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)),
					"no desktop program opens the export");
		assertEquals("Rechercheergebnis wurde nach " + export.getPath() + " exportiert", message.getText());
		// Dismisses the message dialog by pressing its button; the passed action does nothing.
		confirming(() -> {});
	}
}
