/*
 * Drives the catalogue administration windows from the JUnit thread while all Swing work runs on
 * the event dispatch thread, then checks results with SQL through TestRows.query. Fixtures are
 * written straight through the data objects by save and title. openList, confirming, await and
 * find then press buttons, wait for list loads that finish later and dismiss modal dialogs. The
 * helpers are static and package-visible, so CatalogueEnquiryTest imports them. All tests share
 * one database, so each uses its own titles and barcodes, and the filler rows of the title-limit
 * test are deleted in a finally block.
 */
package lib.wui;

import static lib.common.TestRows.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.middle.ParameterStore;
import de.lorvatra.wuic.ColumnDataListInlay;
import de.lorvatra.wuic.MustTextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lib.actions.LabelPrintAction;
import lib.common.Global;
import lib.common.LabelDrawer;
import lib.common.R;
import lib.data.DoKata;
import lib.data.DoMedien;
import lib.data.DoSystem;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J18, J19, J22, J23, J25: catalogue administration through the first-commit list and forms. */
class CatalogueAdministrationTest
{
	/**
	 * Points user.home at a fresh temporary directory before any test runs, so anything resolved
	 * from user.home during these tests resolves to a new, empty directory.
	 */
	@BeforeAll
	static void userHome() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("kata").toString());
	}


	/**
	 * Creates a row with the next allocated identifier, sets columnValues as alternating column
	 * name and value pairs, saves, and returns the new identifier; save(o, "Titel", "X",
	 * "MedArtKb", "Bk") sets two columns. The count must be even, because with an odd count the
	 * last name has no value and indexing it throws ArrayIndexOutOfBoundsException. A failed save
	 * fails the test at once.
	 */
	static int save(DataObject o, String... columnValues)
	{
		o.newRowWithNextIdentifierAllocation();
		for (int i = 0; i < columnValues.length; i += 2)
			o.setText(columnValues[i], columnValues[i + 1]);
		assertTrue(o.save());
		return o.getIdentifyValueInt();
	}

	/** A title with its copies, saved directly. */
	static int title(String titel, String... barcodes)
	{
		// The title is stored as media type Bk, and each barcode becomes one copy row that points
		// at it through KatalogNi; with no barcodes the title has no copies.
		int katalogNi = save(new DoKata(), "Titel", titel, "MedArtKb", "Bk");
		for (String barcode : barcodes)
			save(new DoMedien(), "KatalogNi", String.valueOf(katalogNi), "MedienEtik", barcode);
		return katalogNi;
	}

	/**
	 * Runs r on the event dispatch thread and blocks until it finishes; an exception thrown by r
	 * reaches the caller wrapped in InvocationTargetException.
	 */
	static void edt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Polls condition up to 200 times, 50 ms apart, which is about ten seconds, before failing.
	 * Each round first runs an empty task on the event dispatch thread, which returns only after
	 * every event queued before it has been handled, so the check sees the effects of earlier
	 * clicks and list loads. The condition itself runs on the test thread.
	 */
	static void await(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			edt(() -> {});
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		fail("condition not reached");
	}

	/**
	 * Searches c depth-first in component order and returns the first descendant that is an
	 * instance of type and passes test. A match is returned before its own children are searched,
	 * and null means nothing below c matched. The unchecked casts are covered by the isInstance
	 * check ahead of them.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child) && test.test((T) child))
				return (T) child;
			T found = child instanceof Container ? find((Container) child, type, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Reads the private field name of owner by reflection and casts it to MustTextField.
	 * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
	 * throws NoSuchFieldException, and a field of another type throws ClassCastException.
	 */
	static MustTextField field(Object owner, String name) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (MustTextField) f.get(owner);
	}

	/** Starts the action on the EDT and presses the default (else the first) button of the modal dialog it opens. */
	static void confirming(Runnable action) throws Exception
	{
		// invokeLater rather than edt: the action does not return until its modal dialog closes,
		// so waiting for it here would block the very thread that has to press the button.
		SwingUtilities.invokeLater(action);
		// Checks for a showing JDialog every 50 ms, up to 200 times, and fails with "no dialog"
		// after about ten seconds.
		for (int i = 0; i < 200; i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
				{
					JButton b = ((JDialog) w).getRootPane().getDefaultButton();
					// With no default button, the first JButton found depth-first in the content
					// pane is pressed.
					JButton button = b != null ? b : find(((JDialog) w).getContentPane(), JButton.class, x -> true);
					edt(button::doClick);
					// After the click, waits for the dialog to hide, then flushes the event queue
					// once more. This lets the rest of action, which resumes after the modal
					// dialog returns, run before the caller checks the database.
					await(() -> !w.isShowing());
					edt(() -> {});
					return;
				}
			Thread.sleep(50);
		}
		fail("no dialog");
	}

	/** The catalogue administration list in its frame, as the main window opens it. */
	static KataSearchListInlay openList() throws Exception
	{
		// A one-element array serves as holder because the anonymous class cannot assign to a
		// local variable; the method returns whatever createInlay stored there during the edt
		// call.
		KataSearchListInlay[] list = new KataSearchListInlay[1];
		edt(() -> new KataDataListFrame(null)
		{
			protected ColumnDataListInlay createInlay()
			{
				return list[0] = new KataSearchListInlay(this);
			}
		}.setVisible(true));
		return list[0];
	}

	@Test
	void j19NewBookWithTwoCopiesAndUniqueBarcodes() throws Exception
	{
		KataSearchListInlay list = openList();
		// NewBook opens the book form, which is reachable afterwards as list.kpiBk.
		edt(() -> list.actionPerformed(new ActionEvent(list, 0, "NewBook")));
		KataPropertyInlay form = list.kpiBk;
		assertTrue(form.getFrame() instanceof FrKataPrBk && form.getFrame().isShowing());
		edt(() -> {
			form.titel.setText("Sternkunde");
			form.medienEtik.setText("B-1");
			// btnSubOk takes the typed barcode into the copy list and btnSubNew starts the next
			// copy, so B-1 and B-2 each become their own copy. The repeated B-1 is refused.
			form.medienDataListWithButtons.btnSubOk.doClick();
			form.medienDataListWithButtons.btnSubNew.doClick();
			form.medienEtik.setText("B-2");
			form.medienDataListWithButtons.btnSubOk.doClick();
			form.medienDataListWithButtons.btnSubNew.doClick();
			form.medienEtik.setText("B-1");
			form.medienDataListWithButtons.btnSubOk.doClick();
		});
		assertEquals(R.getString("Mediennummer_bereits_vorhanden"),
				find(form.getFrame().getRootPane(), de.lorvatra.wuic.MustStatusLabel.class, l -> true).getText());
		// Clears the refused duplicate so that it is not the pending copy when the form is saved.
		edt(() -> form.medienEtik.setText(""));
		// OK after the presets of the next copy are in place: no copy without barcode is stored
		edt(() -> ((AbstractButton) form.panelButtons.getComponent(0)).doClick());
		// Checks the saved title in the database: media type Bk, compared after trimming, and
		// exactly two copy rows.
		String katalogNi = query("select KatalogNi from Katalog where Titel = 'Sternkunde'");
		assertEquals("Bk", query("select MedArtKb from Katalog where KatalogNi = ?", katalogNi).trim());
		assertEquals("2", query("select count(*) from Medien where KatalogNi = ?", katalogNi));
		assertTrue(!form.getFrame().isShowing(), "OK closes the form");
	}

	@Test
	void j19LightEditionSavesNoTitleBeyond2000() throws Exception
	{
		try (java.sql.Statement st = Global.getInstance().getMainConnection().createStatement())
		{
			// Tops the catalogue up to exactly 2000 titles. With 37 rows present, missing is 1963
			// and system_range(1, 1963) adds filler rows with KatalogNi 800001 to 801963.
			int missing = 2000 - Integer.parseInt(query("select count(*) from Katalog"));
			st.executeUpdate("insert into Katalog (KatalogNi, Titel) select 800000 + x, 'Fuellung' from system_range(1, " + missing + ")");
			KataSearchListInlay list = openList();
			edt(() -> list.actionPerformed(new ActionEvent(list, 0, "NewBook")));
			KataPropertyInlay form = list.kpiBk;
			edt(() -> form.titel.setText("Zuviel"));
			// The save is refused with a modal message, which confirming dismisses; the title is
			// not stored and the form stays open.
			confirming(((AbstractButton) form.panelButtons.getComponent(0))::doClick);
			assertEquals("0", query("select count(*) from Katalog where Titel = 'Zuviel'"));
			assertTrue(form.getFrame().isShowing(), "the form stays open");
			edt(form.getFrame()::closeInstance);
		}
		finally
		{
			// The filler rows are removed on every exit path, so the shared database is back under
			// the limit for the other tests.
			try (java.sql.Statement st = Global.getInstance().getMainConnection().createStatement())
			{
				st.executeUpdate("delete from Katalog where Titel = 'Fuellung'");
			}
		}
	}

	@Test
	void j18FindByTitleAndBarcodeAndDeleteWithCopies() throws Exception
	{
		int katalogNi = title("Mondreise", "M-77", "M-78");
		// A second title that the title filter must leave out.
		title("Marsreise");
		KataSearchListInlay list = openList();
		edt(() -> {
			try
			{
				// The lower-case fragment mondrei must match Mondreise, so the title filter
				// ignores case and accepts a partial title.
				field(list, "tfTitel").setText("mondrei");
			}
			catch (Exception e)
			{
				// field throws checked exceptions, which a Runnable cannot throw, so they are
				// rethrown unchecked.
				throw new IllegalStateException(e);
			}
			list.refreshList();
		});
		JTable table = find(list, JTable.class, t -> true);
		// The list loads asynchronously, so the test waits for the single expected row before
		// selecting it.
		await(() -> table.getRowCount() == 1);
		edt(() -> table.setRowSelectionInterval(0, 0));
		assertEquals(katalogNi, list.getSelectedIdentifier().getIntIdentifier());

		edt(() -> {
			try
			{
				field(list, "tfTitel").setText("");
				field(list, "tfMedienEtik").setText("M-78");
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
			list.refreshList();
		});
		// a single barcode hit opens the title's form on that copy
		await(() -> list.kpiBk != null && list.kpiBk.getFrame().isShowing() && "M-78".equals(list.kpiBk.medienList.getSelectedValue()));
		assertEquals(katalogNi, list.kpiBk.doKata1.getIdentifyValueInt());
		edt(() -> list.kpiBk.getFrame().closeInstance());

		// Row 0 is selected again before the delete, which asks for confirmation in a modal
		// dialog.
		edt(() -> table.setRowSelectionInterval(0, 0));
		confirming(list::deleteButtonAction);
		// Deleting the title removes its catalogue row and both copy rows. The pattern M-7_
		// matches M-77 and M-78 through the single-character wildcard, and both copies turn up as
		// rows in MedienAbg.
		assertEquals("0", query("select count(*) from Katalog where KatalogNi = ?", katalogNi));
		assertEquals("0", query("select count(*) from Medien where MedienEtik like 'M-7_'"));
		assertEquals("2", query("select count(*) from MedienAbg where MedienEtik like 'M-7_'"));
	}

	@Test
	void j18Isbn13WithoutHyphensFindsTheIsbn10Entry() throws Exception
	{
		// The title is stored with a hyphenated ten-digit ISBN, while the search enters the
		// thirteen-digit form without hyphens; the test expects this title as the only hit.
		int katalogNi = save(new DoKata(), "Titel", "Kometen", "ISBN", "3-12-345678-1", "MedArtKb", "Bk");
		KataSearchListInlay list = openList();
		MustTextField isbn = field(list, "tfISBN");
		edt(() -> {
			isbn.setText("9783123456786");
			list.refreshList();
		});
		JTable table = find(list, JTable.class, t -> true);
		await(() -> table.getRowCount() == 1);
		edt(() -> table.setRowSelectionInterval(0, 0));
		assertEquals(katalogNi, list.getSelectedIdentifier().getIntIdentifier());
	}

	@Test
	void j19BlockReasonCanBeChosenInSoundGameAndArticleForms() throws Exception
	{
		KataSearchListInlay list = openList();
		// Each command opens a different form, found afterwards in kpiSc, kpiGm and kpiEs.
		for (String command : new String[] { "NewSc", "NewGm", "NewEs" })
			edt(() -> list.actionPerformed(new ActionEvent(list, 0, command)));
		for (KataPropertyInlay form : new KataPropertyInlay[] { list.kpiSc, list.kpiGm, list.kpiEs })
		{
			// sperrKat must be enabled in each of the three forms.
			assertTrue(form.sperrKat.isEnabled());
			edt(form.getFrame()::closeInstance);
		}
	}

	@Test
	void j23DeletedCopyIsRestoredFromTheRecycleBin() throws Exception
	{
		int katalogNi = title("Tiefsee", "T-1", "T-2");
		// The book form is opened on the saved title without going through the list, and T-2 is
		// selected by scanning the copy list for its barcode.
		FrKataPrBk frame = FrKataPrBk.getOrCreateMainInstance(null);
		KataPropertyInlay form = frame.getKataPropertyInlay();
		edt(() -> {
			frame.loadValues(new de.lorvatra.dataobj.Identifier(katalogNi));
			frame.setVisible(true);
			for (int i = 0; i < form.medienList.getItemCount(); i++)
				if ("T-2".equals(form.medienList.getModel().getElementAt(i)))
					form.medienList.setSelectedIndex(i);
		});
		// Deleting the copy is confirmed in a dialog; the copy row then moves from Medien to
		// MedienAbg.
		confirming(form.medienDataListWithButtons.btnSubDelete::doClick);
		assertEquals("0", query("select count(*) from Medien where MedienEtik = 'T-2'"));
		assertEquals("1", query("select count(*) from MedienAbg where MedienEtik = 'T-2'"));
		edt(frame::closeInstance);

		FrMedienAbgSl bin = FrMedienAbgSl.getOrCreateMainInstance(null);
		edt(() -> {
			bin.open();
			try
			{
				field(bin, "tfMedienEtik").setText("T-2");
				// postActionEvent fires the field's action listeners as pressing Enter would,
				// which starts the recycle-bin search.
				field(bin, "tfMedienEtik").postActionEvent();
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
		JTable table = find(bin.getContentPane(), JTable.class, t -> true);
		await(() -> table.getRowCount() == 1);
		edt(() -> {
			table.setRowSelectionInterval(0, 0);
			// The restore button is found by its localized label.
			find(bin.getContentPane(), JButton.class, b -> R.getString("Wiederherstellen").equals(b.getText())).doClick();
		});
		// Restoring puts the copy back under its original title and removes it from MedienAbg, and
		// the table then refreshes to empty.
		assertEquals(String.valueOf(katalogNi), query("select KatalogNi from Medien where MedienEtik = 'T-2'"));
		assertEquals("0", query("select count(*) from MedienAbg where MedienEtik = 'T-2'"));
		await(() -> table.getRowCount() == 0);
		edt(bin::closeInstance);
	}

	@Test
	void j25SystematikChosenIntoTheField() throws Exception
	{
		DoSystem system = new DoSystem();
		system.newRow();
		system.setText("SystemId", "NAT");
		system.setText("SystemBz", "Naturwissenschaften");
		assertTrue(system.save());
		JTextField target = new JTextField();
		// open receives target as the field that takes the chosen group.
		edt(() -> FrSyst.getOrCreateMainInstance().open(target));
		FrSyst frSyst = FrSyst.getOrCreateMainInstance();
		@SuppressWarnings("unchecked")
		JList<String> groups = find(frSyst.getContentPane(), JList.class, l -> true);
		// Entries begin with the group id followed by a space. The prefix "NAT " therefore picks
		// NAT, and the trailing space keeps a longer id such as NATX from matching.
		await(() -> groups.getModel().getSize() > 0);
		edt(() -> {
			for (int i = 0; i < groups.getModel().getSize(); i++)
				if (groups.getModel().getElementAt(i).startsWith("NAT "))
					groups.setSelectedIndex(i);
			find(frSyst.getContentPane(), JButton.class, b -> b.getText().equals(
					de.lorvatra.wuic.WuicGlobal.getInstance().getResourceString("TEXT_TAKE_OVER_BUTTON"))).doClick();
		});
		// Taking over writes only the id into target and hides the window.
		assertEquals("NAT", target.getText());
		assertTrue(!frSyst.isShowing());
	}

	@Test
	void j22SpineLabelIsPrintedOnTheLabelPrinter() throws Exception
	{
		File folder = Files.createTempDirectory("labels").toFile();
		// pngprinter.dir names the folder the PNG print service writes its pages to; the test
		// later expects exactly one file there.
		System.setProperty("pngprinter.dir", folder.getPath());
		boolean known = false;
		// The PNG service is registered only when no service of that name exists yet, so repeated
		// runs in one JVM do not add it twice.
		for (PrintService s : PrintServiceLookup.lookupPrintServices(null, null))
			known |= "PNG".equals(s.getName());
		if (!known)
			PrintServiceLookup.registerServiceProvider(new pngprinter.PngPrintServiceLookup());
		// The printing user's parameters route the label drawer to the PNG printer, and the next
		// line reads that setting back.
		Global.getInstance().getParametersForPrintingUser().setValue(new ParameterStore.Entry("LabelDrawe", "", ""), "PNG");
		assertEquals("PNG", Global.getInstance().getParametersForPrintingUser().getPrinterName(LabelDrawer.class));

		DoKata doKata = new DoKata();
		int katalogNi = save(doKata, "Titel", "Vulkane", "SystemId", "GEO", "SignFort", "Vul");
		// Prints the spine label of the new title. The page is written asynchronously, so the test
		// retries until exactly one file exists and ImageIO decodes it to an image.
		new LabelPrintAction(doKata, new de.lorvatra.dataobj.Identifier(katalogNi)).run();
		BufferedImage[] read = new BufferedImage[1];
		await(() -> {
			try
			{
				return folder.listFiles().length == 1 && (read[0] = ImageIO.read(folder.listFiles()[0])) != null;
			}
			catch (java.io.IOException e)
			{
				return false;
			}
		});
		BufferedImage page = read[0];
		// Counts pixels in the top quarter of the page whose low RGB byte, the blue channel, is
		// below 128. On a 400 by 600 page that scans rows 0 to 149, and more than 50 such pixels
		// means something was drawn there.
		int dark = 0;
		for (int x = 0; x < page.getWidth(); x++)
			for (int y = 0; y < page.getHeight() / 4; y++)
				if ((page.getRGB(x, y) & 0xff) < 128)
					dark++;
		assertTrue(dark > 50, "the signature is drawn at the top of the label");
	}
}
