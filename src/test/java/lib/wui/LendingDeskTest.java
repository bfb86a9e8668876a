/*
 * Runs the desk jobs, namely lending, return, RFID packages, prolongation, account, reader
 * messages, fixed due dates, damage records, the reader overview, deletion and restore, through
 * real Swing screens inside one MenuFrame created for the class. Test data is written straight
 * through the data objects by copy, reader and lend, and results are checked both in the database
 * and in components found by walking the component tree. Every Swing access goes through edt,
 * which runs a Callable on the event thread and rethrows its exception on the calling thread, and
 * await polls such a condition. After each test every window except the host is disposed and every
 * inlay is closed, so no test sees another's screens.
 */
package lib.wui;

import static lib.common.TestRows.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.wuic.DataTextField;
import de.lorvatra.wuic.MenuFrame;
import de.lorvatra.wuic.MustStatusLabel;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.RecordSelectTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.data.DoAusl;
import lib.data.DoBeschaed;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoLeserAbg;
import lib.data.DoMedien;
import lib.data.DoMedienAbg;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The desk jobs J01–J16 through the first commit's tabs, frames and dialogs on a test main window. */
class LendingDeskTest
{
	/**
	 * Shared by all tests; closeWindows skips it, so it stays open for the whole class.
	 */
	static MenuFrame host;

	@BeforeAll
	static void start() throws Exception
	{
		// A fresh temporary home keeps files the screens write, such as the CSV export, out of the
		// real home directory.
		System.setProperty("user.home", Files.createTempDirectory("ppk").toString());
		host = edt(() -> {
			MenuFrame f = new MenuFrame();
			f.setSize(900, 600);
			f.setVisible(true);
			return f;
		});
	}

	@AfterEach
	void closeWindows() throws Exception
	{
		// Other windows are disposed first, then inlays are closed one by one; the loop ends only
		// once close leaves no active inlay.
		edt(() -> {
			for (Window w : Window.getWindows())
				if (w != host)
					w.dispose();
			while (host.getActiveInlay() != null)
				host.close(host.getActiveInlay());
			return null;
		});
	}

	/**
	 * The two arrays carry the result and any Exception out of the lambda, which is then rethrown
	 * here on the caller's thread. An Error such as AssertionError is not caught, so invokeAndWait
	 * reports it wrapped in InvocationTargetException. Like invokeAndWait itself, this must not be
	 * called from the event thread.
	 */
	static <T> T edt(Callable<T> c) throws Exception
	{
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result[0] = c.call();
			}
			catch (Exception e)
			{
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/**
	 * Checks up to 100 times, 50 ms apart, about 5 seconds, then asserts once more so a timeout
	 * fails as an assertion.
	 */
	static void await(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 100 && !edt(condition); i++)
			Thread.sleep(50);
		assertTrue(edt(condition));
	}

	/**
	 * Depth first in component order, so get(0) or get(5) in the tests pick by position in the
	 * tree; the root itself is never tested, only its descendants.
	 */
	static <T extends Component> List<T> find(Container root, Class<T> c)
	{
		List<T> found = new ArrayList<T>();
		for (Component child : root.getComponents())
		{
			if (c.isInstance(child))
				found.add(c.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, c));
		}
		return found;
	}

	/**
	 * Waits until a showing window of the class exists, then returns the first one.
	 */
	static <T extends Window> T window(Class<T> c) throws Exception
	{
		await(() -> visible(c) != null);
		return visible(c);
	}

	/**
	 * Returns the first showing window of the class in Window.getWindows order, or null when there
	 * is none.
	 */
	static <T extends Window> T visible(Class<T> c)
	{
		for (Window w : Window.getWindows())
			if (c.isInstance(w) && w.isShowing())
				return c.cast(w);
		return null;
	}

	static void click(Container root, String text) throws Exception
	{
		// When no button matches, the AssertionError is not caught by edt and reaches the caller
		// wrapped in InvocationTargetException.
		edt(() -> {
			for (AbstractButton b : find(root, AbstractButton.class))
				if (text.equals(b.getText()) || text.equals(b.getActionCommand()))
				{
					b.doClick();
					return null;
				}
			throw new AssertionError("no button " + text);
		});
	}

	/** Types the card number into the identification dialog and presses OK. */
	static void identify(String card) throws Exception
	{
		DlAusweis dlg = window(DlAusweis.class);
		edt(() -> {
			// The first MustTextField in the dialog is taken as the card number field.
			find(dlg.getContentPane(), MustTextField.class).get(0).setText(card);
			return null;
		});
		click(dlg.getContentPane(), "OK");
	}

	static void enter(MustTextField field, String text) throws Exception
	{
		edt(() -> {
			field.setText(text);
			// The KEY_PRESSED event goes straight to each listener rather than through the event
			// queue, so its handling is done when edt returns.
			KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
			for (KeyListener l : field.getKeyListeners())
				l.keyPressed(enter);
			field.postActionEvent(); // as the Enter key binding does after the key listeners
			return null;
		});
	}


	static int copy(String barcode, String... titleValues)
	{
		// Builds name and value pairs: the first four entries are fixed, and the caller's pairs
		// follow. For example copy("J07-1", "Titel", "Rechenbuch 7", "Klassenstu", "7") yields
		// MedArtKb, Bk, Titel, Titel J07-1, Titel, Rechenbuch 7, Klassenstu, 7.
		String[] values = new String[titleValues.length + 4];
		values[0] = "MedArtKb";
		values[1] = "Bk";
		values[2] = "Titel";
		values[3] = "Titel " + barcode;
		System.arraycopy(titleValues, 0, values, 4, titleValues.length);
		// The catalogue row is created first so its KatalogNi can link the copy; the copy's
		// MedienNi is returned.
		int katalogNi = id(new DoKata(), values);
		return id(new DoMedien(), "KatalogNi", String.valueOf(katalogNi), "MedienEtik", barcode);
	}

	static int reader(String name, String... values)
	{
		// The card number is "C-" plus the name, so reader("Lender") is identified with
		// "C-Lender". Extra values are name and value pairs applied after creation; an odd count
		// would throw ArrayIndexOutOfBoundsException at values[i + 1].
		int leserNi = id(new DoLeser(), "Vorname", "Vera", "Nachname", name, "AusweisId", "C-" + name);
		if (values.length > 0)
		{
			DoLeser l = new DoLeser();
			l.load(leserNi);
			for (int i = 0; i < values.length; i += 2)
				l.setText(values[i], values[i + 1]);
			l.save();
		}
		return leserNi;
	}

	static DoAusl loan(int medienNi)
	{
		DoAusl a = new DoAusl();
		// Returns null when no loan row loads for the copy, which the tests use to check a return.
		return a.load(medienNi) ? a : null;
	}

	static void lend(int medienNi, int leserNi, Date due)
	{
		new DoAusl().book(medienNi, leserNi, due);
	}

	static Date inDays(int days)
	{
		// A negative count gives a past date, as for the overdue loan in j05.
		return Date.valueOf(LocalDate.now().plusDays(days));
	}

	@Test
	void j01j02IdentifyTheReaderThenLend() throws Exception
	{
		// A reader with SperrungNi set to 1 is expected to be refused at identification.
		reader("Banned", "SperrungNi", "1");
		int leserNi = reader("Lender", "AuslGruNi", "0");
		int medienNi = copy("J02-1");
		AusleiheTabInlay[] tab = new AusleiheTabInlay[1];
		// invokeLater leaves the test thread free to answer the identification dialog that the tab
		// brings up.
		SwingUtilities.invokeLater(() -> host.publish(tab[0] = new AusleiheTabInlay(host, new AusleiheTabInlay.ReactivationVariant())));
		identify("UNKNOWN");
		identify("C-Banned");
		// After the unknown and the blocked card the dialog is still showing and no reader counts
		// as identified.
		assertNotNull(visible(DlAusweis.class));
		assertFalse(Global.getInstance().identifiedReader.identified);
		identify("C-Lender");
		await(() -> host.getActiveInlay() == tab[0]);
		assertTrue(Global.getInstance().identifiedReader.identified);
		assertEquals(leserNi, Global.getInstance().currentReader.getIdentifyValueInt());
		assertTrue(find(tab[0], AusleiheListInlay.class).get(0).getTitle().contains("Vera Lender"));

		// Returns true once the barcode is booked for the identified reader; an unknown barcode
		// gives false further down.
		assertTrue(edt(() -> tab[0].bookFromAsynchronousInput("J02-1")));
		assertEquals(leserNi, loan(medienNi).getInt("LeserNi"));
		// the account list beside the desk refreshes after the loan and leaves the desk's message
		RecordSelectTable account = find(find(tab[0], AccountInlay.class).get(0), RecordSelectTable.class).get(0);
		await(() -> account.getRowCount() == 1);
		// The pause lets any later status write land before the label is read.
		Thread.sleep(500);
		assertEquals("1 " + R.getString("Ausleihen_verbucht"), edt(() -> find(host.getRootPane(), MustStatusLabel.class).get(0).getText()));
		// The due date is expected to be the 21-day target, and the copy's Zustand becomes 1.
		assertEquals(new DoAusl().getTargetDate(21), loan(medienNi).getDate("Rueckgabe"));
		DoMedien m = new DoMedien();
		m.load(medienNi);
		assertEquals(1, m.getInt("Zustand"));
		assertFalse(edt(() -> tab[0].bookFromAsynchronousInput("NO-SUCH")));

		// the next reader without a photo sees the list, not the photo of the one before
		int photo = reader("Photo", "Passbild", "photo.png"), none = reader("NoPhoto");
		AusleiheListInlay desk = find(tab[0], AusleiheListInlay.class).get(0);
		// Loading a reader into identifiedReader redraws the desk: one ImageLabel for the reader
		// with a photo, none for the next.
		edt(() -> Global.getInstance().identifiedReader.load(photo));
		assertEquals(1, find(desk, de.lorvatra.wuic.ImageLabel.class).size());
		edt(() -> Global.getInstance().identifiedReader.load(none));
		assertEquals(0, find(desk, de.lorvatra.wuic.ImageLabel.class).size());
	}

	@Test
	void j03ReturnAndJ12RfidPackageHandling() throws Exception
	{
		int leserNi = reader("Returner");
		int a = copy("J03-1"), b = copy("J03-2"), c = copy("J03-3");
		lend(a, leserNi, inDays(3));
		lend(b, leserNi, inDays(3));
		lend(c, leserNi, inDays(3));
		RuecknahmeTabInlay tab = edt(() -> {
			// The returned tab is published and handed back from the event thread in one step.
			RuecknahmeTabInlay t = new RuecknahmeTabInlay(host, false);
			host.publish(t);
			return t;
		});
		assertTrue(edt(() -> tab.bookFromAsynchronousInput("J03-1")));
		assertNull(loan(a));
		// Returning a copy makes its borrower the current reader.
		assertEquals(leserNi, Global.getInstance().currentReader.getIdentifyValueInt());

		List<String> secured = new ArrayList<String>();
		// The controller runs no device loop, always reports an open API, refuses to write tags,
		// records the IDs it checks in, and ignores checkouts.
		RFIDController rfid = new RFIDController()
		{
			protected void runCore()
			{
			}

			public boolean gotAPI()
			{
				return true;
			}

			public boolean isOpen()
			{
				return true;
			}

			public boolean writeItemId(String label, String code)
			{
				return false;
			}

			protected void checkinMedia(java.util.Vector<String> ids)
			{
				secured.addAll(ids);
			}

			protected void checkoutMedia(java.util.Vector<String> ids)
			{
			}
		};
		rfid.setRuecknahmeListInlay(find(tab, RuecknahmeListInlay.class).get(0));
		// The parameter is switched on only around handlePackage and switched off right after.
		Parameter.getInstance().set(Parameter.RFID_CHECK_IN_OUT, true);
		RFIDController.Package p = new RFIDController.Package();
		p.medien.add(p.new Media(0, "J03-2"));
		// J03-3 lacks one package item, so the package is not complete; only J03-2 is expected to
		// be returned and checked in, while J03-3 stays on loan.
		RFIDController.Package.Media partly = p.new Media(0, "J03-3");
		partly.missingMediaPackageItems = 1;
		p.medien.add(partly);
		assertFalse(rfid.isAllComplete(p));
		assertTrue(rfid.isAllLend(p));
		rfid.handlePackage(p);
		Parameter.getInstance().set(Parameter.RFID_CHECK_IN_OUT, false);
		assertNull(loan(b));
		assertNotNull(loan(c));
		assertEquals(List.of("J03-2"), secured);
		// With J03-2 returned, the package no longer counts as all lent.
		assertFalse(rfid.isAllLend(p));

		// the stand-in device library keeps its licence check: the reader does not open
		BibliothecaRFIDController device = new BibliothecaRFIDController();
		RFIDConsoleInlay console = edt(() -> new RFIDConsoleInlay(null));
		device.setConsole(console);
		device.start();
		javax.swing.JTextArea lines = find(console, javax.swing.JTextArea.class).get(0);
		// Waits up to about 5 seconds for the licence error line in the console's text area.
		await(() -> lines.getText().contains("Could not open licence file"));
		assertTrue(device.gotAPI() && !device.isOpen());
		device.close();
	}

	@Test
	void j04ProlongByScanning() throws Exception
	{
		int medienNi = copy("J04-1");
		lend(medienNi, reader("Prolonger"), inDays(2));
		VerlaengerungTabInlay tab = edt(() -> {
			VerlaengerungTabInlay t = new VerlaengerungTabInlay(host);
			host.publish(t);
			return t;
		});
		// The first MustTextField in the prolongation list is the scan field; enter fires the key
		// listeners and then the action event.
		enter(find(find(tab, VerlaengerungListInlay.class).get(0), MustTextField.class).get(0), "J04-1");
		// A loan due in 2 days is moved to the 21-day target and its AnzVerl count becomes 1.
		assertEquals(new DoAusl().getTargetDate(21), loan(medienNi).getDate("Rueckgabe"));
		assertEquals(1, loan(medienNi).getInt("AnzVerl"));
		enter(find(find(tab, VerlaengerungListInlay.class).get(0), MustTextField.class).get(0), "NO-SUCH");
		assertEquals(R.getString("Medium_nicht_gefunden") + ": NO-SUCH", edt(() -> find(host.getRootPane(), MustStatusLabel.class).get(0).getText()));
	}

	@Test
	void j05AccountListsTheLoansAndJ08ClearsTheReaderMessage() throws Exception
	{
		int leserNi = reader("Account", "Nachricht", "Bitte Ausweis erneuern");
		// One loan is overdue by 2 days and one is due in 9; both are expected in the account
		// table, with J05-1 in row 0.
		lend(copy("J05-1"), leserNi, inDays(-2));
		lend(copy("J05-2"), leserNi, inDays(9));
		AccountTabInlay[] tab = new AccountTabInlay[1];
		SwingUtilities.invokeLater(() -> host.publish(tab[0] = new AccountTabInlay(host)));
		identify("C-Account");
		DlLeserBenachrichtigung message = window(DlLeserBenachrichtigung.class);
		edt(() -> {
			// Ticking the first checkbox before OK clears the reader's Nachricht.
			find(message.getContentPane(), JCheckBox.class).get(0).setSelected(true);
			return null;
		});
		click(message.getContentPane(), "OK");
		DoLeser l = new DoLeser();
		l.load(leserNi);
		assertEquals("", l.getText("Nachricht"));
		RecordSelectTable table = find(tab[0], RecordSelectTable.class).get(0);
		await(() -> table.getRowCount() == 2);
		assertEquals("Titel J05-1", table.getValueAt(0, 2));

		// the next reader's message asks anew: the box starts unticked
		int next = reader("Next", "Nachricht", "Buch abholen");
		java.lang.reflect.Field last = GlobalInWui.class.getDeclaredField("lastUserMessage");
		last.setAccessible(true);
		// The private lastUserMessage field is set to 0 by reflection before presenting again; the
		// test relies on this to get the dialog for the next reader.
		last.setLong(GlobalInWui.getInstance(), 0);
		SwingUtilities.invokeLater(() -> GlobalInWui.getInstance().presentUserMessage(host, new de.lorvatra.dataobj.Identifier(next)));
		DlLeserBenachrichtigung again = window(DlLeserBenachrichtigung.class);
		assertFalse(edt(() -> find(again.getContentPane(), JCheckBox.class).get(0).isSelected()));
		click(again.getContentPane(), "OK");
		l.load(next);
		// OK with the box left unticked keeps the message.
		assertEquals("Buch abholen", l.getText("Nachricht"));
	}

	@Test
	void j07LearningAidListInTheLendingTab() throws Exception
	{
		// Both parameters are put back in the finally block so later tests lend without them.
		Parameter.getInstance().setValue(Parameter.USAGE, "learnAid");
		Parameter.getInstance().set(Parameter.OVERVIEW_TO_LOAN, true);
		try
		{
			int leserNi = reader("Pupil", "Jahrgang", "7");
			copy("J07-1", "Titel", "Rechenbuch 7", "Klassenstu", "7");
			AusleiheTabInlay tab = edt(() -> {
				AusleiheTabInlay t = new AusleiheTabInlay(host, new AusleiheTabInlay.ReactivationVariant()
				{
					public boolean isToBypassUserIdentification()
					{
						return true;
					}
				});
				host.publish(t);
				Global.getInstance().identifiedReader.load(leserNi);
				return t;
			});
			UserBooksInlay books = find(tab, UserBooksInlay.class).get(0);
			await(() -> find(books, JLabel.class).stream().anyMatch(x -> x.getText().contains("Rechenbuch 7")));

			// a title the reader gets on own initiative is marked green like one on loan
			try (var ps = Global.getInstance().getMainConnection().prepareStatement("insert into LeserBuchInfo select ?, KatalogNi, 'E' from Medien where MedienNi = ?"))
			{
				ps.setInt(1, leserNi);
				ps.setInt(2, copy("J07-2", "Titel", "Atlas 7", "Klassenstu", "7"));
				ps.executeUpdate();
			}
			// Reloading the reader makes the list redraw with the new row; the expected green is
			// RGB 0, 150, 0.
			edt(() -> Global.getInstance().identifiedReader.load(leserNi));
			assertEquals(new java.awt.Color(0, 150, 0), edt(() -> find(books, JLabel.class).stream().filter(x -> x.getText().contains("Atlas 7")).findFirst().get().getForeground()));

			// once the tab is closed, the list no longer follows the identified reader
			edt(() -> host.close(tab));
			int later = reader("Later");
			edt(() -> Global.getInstance().identifiedReader.load(later));
			assertFalse(find(books, JLabel.class).stream().anyMatch(x -> x.getText().contains("Later")));
		}
		finally
		{
			Parameter.getInstance().setValue(Parameter.USAGE, "");
			Parameter.getInstance().set(Parameter.OVERVIEW_TO_LOAN, false);
		}
	}

	@Test
	void j09FixedReturnDate() throws Exception
	{
		// invokeLater leaves the test thread free to fill the dialog once window finds it.
		SwingUtilities.invokeLater(() -> FrLendDate.open(host));
		FrLendDate dlg = window(FrLendDate.class);
		String date = new de.lorvatra.util.DateString(inDays(30)).getEditableDateStringShort();
		edt(() -> {
			find(dlg.getContentPane(), MustTextField.class).get(0).setText(date);
			// With the first checkbox ticked, the asserts below expect the date in Parameter as
			// well as in Global.
			find(dlg.getContentPane(), JCheckBox.class).get(0).setSelected(true);
			return null;
		});
		click(dlg.getContentPane(), "OK");
		try
		{
			assertEquals(inDays(30), Global.getInstance().specialLendDate);
			// Given a fixed date, the target date for any catalogue entry is that date.
			assertEquals(inDays(30), new DoAusl().getTargetDateForKatalogNi(0, 0, false));
			assertEquals(inDays(30), Parameter.getInstance().getSpecialLendDate());

			// an empty field takes the fixed date back, the stored one too (its box starts ticked)
			SwingUtilities.invokeLater(() -> FrLendDate.open(host));
			FrLendDate again = window(FrLendDate.class);
			edt(() -> {
				find(again.getContentPane(), MustTextField.class).get(0).setText("");
				return null;
			});
			click(again.getContentPane(), "OK");
			// The dialog must be gone before the cleared values are checked.
			await(() -> !again.isShowing());
			assertNull(Global.getInstance().specialLendDate);
			assertNull(Parameter.getInstance().getSpecialLendDate());
		}
		finally
		{
			// Both values are cleared here so later tests lend with normal due dates.
			Global.getInstance().specialLendDate = null;
			Parameter.getInstance().setSpecialLendDate(null);
		}
	}

	@Test
	void j11DamageRecordAndCsvExport() throws Exception
	{
		int leserNi = reader("Damager", "Strasse", "Am Bach 1");
		int medienNi = copy("J11-1");
		FrBeschaedPr form = edt(() -> {
			FrBeschaedPr f = new FrBeschaedPr();
			// newInput ties the form to the copy and the reader before the description is typed.
			f.newInput(medienNi, leserNi);
			return f;
		});
		edt(() -> {
			find(form.getContentPane(), DataTextField.class).get(0).setText("Einband eingerissen");
			return null;
		});
		click(form.getContentPane(), "OK");
		DoBeschaed d = new DoBeschaed();
		assertTrue(d.select("*", "MedienNi = " + medienNi) && d.nextRow());
		assertEquals(leserNi, d.getInt("LeserNi"));
		assertEquals("Einband eingerissen", d.getText("BeschaedBz"));
		// The record is expected to carry today as its entry date.
		assertEquals(inDays(0), d.getDate("ErfassDat"));
		d.closeQuery();

		FrBeschaedSl list = edt(() -> FrBeschaedSl.getOrCreateMainInstance(host));
		// The export writes Beschaedigungen.csv into the user data directory; await polls until it
		// holds the reader's street.
		click(list.getContentPane(), "Exp");
		File csv = new File(Global.getPerpustakaanUserDataDir(), "Beschaedigungen.csv");
		await(() -> csv.isFile() && Files.readString(csv.toPath()).contains("Am Bach 1"));
		assertTrue(Files.readString(csv.toPath()).contains("Einband eingerissen"));
	}

	@Test
	void j13OverviewJ15DeleteWithLoansJ16Restore() throws Exception
	{
		// Two readers share a surname and differ by street; the second gets its own card number.
		int first = reader("Gleich", "Strasse", "Nordweg 1");
		reader("Gleich", "Strasse", "Suedweg 2", "AusweisId", "C-Gleich2");
		int medienNi = copy("J15-1");
		lend(medienNi, first, inDays(5));
		FrLeserSl overview = edt(() -> {
			FrLeserSl f = FrLeserSl.getOrCreateMainInstance();
			f.setVisible(true);
			MustTextField nachname = find(f.getContentPane(), MustTextField.class).get(0);
			nachname.setText("Gleich");
			// postActionEvent starts the surname search as the Enter key would.
			nachname.postActionEvent();
			return f;
		});
		@SuppressWarnings("unchecked")
		JList<String> list = find(overview.getContentPane(), JList.class).get(0);
		await(() -> list.getModel().getSize() == 2);
		// The entry with Nordweg 1 is expected first.
		assertTrue(list.getModel().getElementAt(0).contains("Nordweg 1"), list.getModel().getElementAt(0));
		assertTrue(list.getModel().getElementAt(1).contains("Suedweg 2"));

		edt(() -> {
			list.setSelectedIndex(0);
			return null;
		});
		// invokeLater because the click opens the confirmation dialog, which the test thread then
		// answers; the button is found by its localized delete text.
		SwingUtilities.invokeLater(() -> find(overview.getContentPane(), AbstractButton.class).stream()
				.filter(x -> x.getText().equals(de.lorvatra.wuic.WuicGlobal.getInstance().getResourceString("TEXT_DELETE_BUTTON"))).findFirst().get().doClick());
		DlLeserDelConf confirm = window(DlLeserDelConf.class);
		edt(() -> {
			JTextComponent password = find(confirm.getContentPane(), de.lorvatra.wuic.MustPasswordField.class).get(0);
			// The password is set and then a keyReleased event is fed to each listener so the
			// dialog reacts as to typing.
			password.setText("OK");
			for (KeyListener l : password.getKeyListeners())
				l.keyReleased(new KeyEvent(password, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_K, 'K'));
			return null;
		});
		click(confirm.getContentPane(), "OK");
		await(() -> list.getModel().getSize() == 1);
		// presented again for a reader with a message: an empty password, only this reader's loans
		int second = reader("Zweiter", "Nachricht", "Bitte melden");
		lend(copy("J15-2"), second, inDays(5));
		// The same dialog is presented again for the second reader; the loans area shows the title
		// followed by the barcode in brackets.
		SwingUtilities.invokeLater(() -> confirm.present(new de.lorvatra.dataobj.Identifier(second)));
		await(() -> confirm.isShowing());
		assertEquals("", edt(() -> find(confirm.getContentPane(), de.lorvatra.wuic.MustPasswordField.class).get(0).getPasswordText()));
		assertEquals("Titel J15-2 (J15-2)", edt(() -> find(confirm.getContentPane(), de.lorvatra.wuic.MustTextArea.class).get(0).getText()));
		click(confirm.getContentPane(), javax.swing.UIManager.getString("OptionPane.cancelButtonText", confirm.getLocale()));
		// The deleted reader's row and loan are gone, and the copy is no longer in Medien but
		// found once in MedienAbg.
		assertFalse(new DoLeser().load(first));
		assertNull(loan(medienNi));
		assertFalse(new DoMedien().load(medienNi));
		assertTrue(new DoMedienAbg().getNbrOfFittingItems("MedienNi = " + medienNi) == 1);

		FrLeserAbgSl bin = edt(() -> {
			FrLeserAbgSl f = FrLeserAbgSl.getOrCreateMainInstance(host);
			f.open();
			// The third MustTextField of the deleted-readers frame is its surname field.
			MustTextField nachname = find(f.getContentPane(), MustTextField.class).get(2);
			nachname.setText("Gleich");
			nachname.postActionEvent();
			return f;
		});
		RecordSelectTable table = find(bin.getContentPane(), RecordSelectTable.class).get(0);
		await(() -> table.getRowCount() == 1);
		edt(() -> {
			table.setRowSelectionInterval(0, 0);
			return null;
		});
		click(bin.getContentPane(), lib.common.R.getString("Wiederherstellen"));
		await(() -> table.getRowCount() == 0);
		// After restore the reader loads from Leser again and no longer from the deleted-readers
		// table.
		assertTrue(new DoLeser().load(first));
		assertFalse(new DoLeserAbg(Global.getInstance()).load(first));
	}

	@Test
	void j14CreateReaderWithUniqueCardAndTheLightLimit() throws Exception
	{
		// Card DUP-1 and acronym EX are taken, so the form must refuse either one.
		reader("Existing", "AusweisId", "DUP-1", "Kuerzel", "EX");
		FrLeserPr form = edt(() -> {
			FrLeserPr f = FrLeserPr.getOrCreateMainInstance();
			f.newInput();
			f.setVisible(true);
			return f;
		});
		List<DataTextField> fields = find(form.getContentPane(), DataTextField.class);
		edt(() -> {
			// By position in the form, field 0 is the card number, 1 the acronym and 5 the
			// surname.
			fields.get(0).setText("DUP-1");
			fields.get(5).setText("Neuleser");
			return null;
		});
		click(form.getContentPane(), "OK");
		// A refused save keeps the form showing and writes no row.
		assertTrue(form.isShowing());
		assertEquals(0, new DoLeser().getNbrOfFittingItems("Nachname = 'Neuleser'"));
		// without a card number the acronym must still be unique
		edt(() -> {
			fields.get(0).setText("");
			fields.get(1).setText("EX");
			return null;
		});
		click(form.getContentPane(), "OK");
		assertEquals(0, new DoLeser().getNbrOfFittingItems("Nachname = 'Neuleser'"));
		edt(() -> {
			fields.get(0).setText("NEW-1");
			fields.get(1).setText("");
			return null;
		});
		click(form.getContentPane(), "OK");
		assertEquals(1, new DoLeser().getNbrOfFittingItems("Nachname = 'Neuleser' and AusweisId = 'NEW-1'"));

		// system_range(1, 501) adds 501 readers with LeserNi 100001 to 100501, all named Bulk;
		// they are deleted in the finally block.
		try (var ps = Global.getInstance().getMainConnection()
				.prepareStatement("insert into Leser (LeserNi, Nachname) select X + 100000, 'Bulk' from system_range(1, 501)"))
		{
			ps.executeUpdate();
		}
		try
		{
			FrLeserSl readers = edt(() -> FrLeserSl.getOrCreateMainInstance());
			SwingUtilities.invokeLater(() -> find(readers.getContentPane(), AbstractButton.class).stream()
					.filter(x -> x.getText().equals(de.lorvatra.wuic.WuicGlobal.getInstance().getResourceString("TEXT_NEW_BUTTON"))).findFirst().get().doClick());
			// The New button is expected to show a notice dialog instead of the form; after OK and
			// a pause no reader form may be showing.
			javax.swing.JDialog notice = window(javax.swing.JDialog.class);
			click(notice.getContentPane(), "OK");
			Thread.sleep(500);
			assertNull(edt(() -> visible(FrLeserPr.class)), "no form past the reader limit");
		}
		finally
		{
			new DoLeser().getConnection().createStatement().executeUpdate("delete from Leser where Nachname = 'Bulk'");
		}
	}

	@Test
	void windowConceptMFramesLendReturnAndOpenTheAccount() throws Exception
	{
		int leserNi = reader("Windows");
		int medienNi = copy("LD-M-1");
		FrAuslSl lending = edt(() -> {
			Global.getInstance().identifiedReader.load(leserNi);
			// The reader is loaded before the lending window opens, so the booking below goes to
			// this reader.
			FrAuslSl f = FrAuslSl.open(host, true);
			f.refresh();
			return f;
		});
		assertTrue(edt(() -> find(lending.getContentPane(), AusleiheTabInlay.class).get(0).bookFromAsynchronousInput("LD-M-1")));
		assertEquals(leserNi, loan(medienNi).getInt("LeserNi"));

		// With auto-account on, opening the return window is expected to open the account window
		// too; the setting is reset in the finally block.
		Parameter.getInstance().setAutoAccount(true);
		try
		{
			edt(() -> {
				FrRunaSl.open(host);
				return null;
			});
			assertNotNull(visible(FrAccountSl.class));
			assertTrue(edt(() -> find(visible(FrRunaSl.class).getContentPane(), RuecknahmeTabInlay.class).get(0).bookFromAsynchronousInput("LD-M-1")));
			assertNull(loan(medienNi));
		}
		finally
		{
			Parameter.getInstance().setAutoAccount(false);
		}
		edt(() -> {
			// Destroying the global data objects is expected to close all three windows.
			GlobalInWui.getInstance().destroyGlobalDataObjects();
			return null;
		});
		assertNull(visible(FrAuslSl.class));
		assertNull(visible(FrRunaSl.class));
		assertNull(visible(FrAccountSl.class));
	}
}
