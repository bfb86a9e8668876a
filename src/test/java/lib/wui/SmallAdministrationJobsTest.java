/*
 * Runs small administration screens, namely refused lend dates, closing days with calendar import,
 * term replacements, subject-area order and the day's loan list, on one MenuFrame shared by the
 * class. It reuses the Swing helpers and data builders of LendingDeskTest and adds rows to read
 * query results as pipe-joined strings, cells to type into a table and press Save, and status to
 * read the first status label. After each test every window except the host is disposed.
 */
package lib.wui;

import static lib.common.TestRows.id;
import static lib.wui.LendingDeskTest.await;
import static lib.wui.LendingDeskTest.click;
import static lib.wui.LendingDeskTest.copy;
import static lib.wui.LendingDeskTest.edt;
import static lib.wui.LendingDeskTest.find;
import static lib.wui.LendingDeskTest.inDays;
import static lib.wui.LendingDeskTest.lend;
import static lib.wui.LendingDeskTest.reader;
import static lib.wui.LendingDeskTest.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.util.DateString;
import de.lorvatra.wuic.MenuFrame;
import de.lorvatra.wuic.MustStatusLabel;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.WuicGlobal;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import lib.common.Global;
import lib.common.R;
import lib.data.DoFachber;
import lib.data.DoLeserGru;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J09 (refusal), J10, J26, J27, J32 through the screens as the main window opens them. */
class SmallAdministrationJobsTest
{
	static MenuFrame host;

	@BeforeAll
	static void start() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("ppk").toString());
		host = edt(() -> {
			MenuFrame f = new MenuFrame();
			f.setVisible(true);
			return f;
		});
	}

	@AfterEach
	void closeWindows() throws Exception
	{
		edt(() -> {
			for (Window w : Window.getWindows())
				if (w != host)
					w.dispose();
			return null;
		});
	}

	/**
	 * Columns are joined with "|"; an SQL NULL comes back as a null string and is appended as
	 * "null", as in "2030-05-01|null|".
	 */
	static List<String> rows(String sql) throws Exception
	{
		List<String> rows = new ArrayList<String>();
		try (Statement st = Global.getInstance().getMainConnection().createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			while (rs.next())
			{
				StringBuilder b = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					b.append(i > 1 ? "|" : "").append(rs.getString(i));
				rows.add(b.toString());
			}
		}
		return rows;
	}

	static String status(Container c) throws Exception
	{
		return edt(() -> find(c, MustStatusLabel.class).get(0).getText());
	}

	/**
	 * Turns an ISO date into the editable short form the screens accept.
	 */
	static String day(String iso)
	{
		return new DateString(java.sql.Date.valueOf(iso)).getEditableDateStringShort();
	}

	/**
	 * Takes triples of row, column and value, sets them through the table model on the event
	 * thread, then presses Save; cells(c, 0, 1, x) writes x into row 0, column 1.
	 */
	static TableModel cells(Container c, Object... rowColumnValue) throws Exception
	{
		TableModel m = find(c, JTable.class).get(0).getModel();
		edt(() -> {
			for (int i = 0; i < rowColumnValue.length; i += 3)
				m.setValueAt(rowColumnValue[i + 2], (Integer) rowColumnValue[i], (Integer) rowColumnValue[i + 1]);
			return null;
		});
		click(c, WuicGlobal.getInstance().getResourceString("TEXT_SAVE_BUTTON"));
		return m;
	}

	@Test
	void j09LendDateOutOfRangeOrMalformedIsRefused() throws Exception
	{
		SwingUtilities.invokeLater(() -> FrLendDate.open(host));
		FrLendDate dlg = window(FrLendDate.class);
		MustTextField field = find(dlg.getContentPane(), MustTextField.class).get(0);
		String[][] cases = { { new DateString(inDays(4100)).getEditableDateStringShort(), "Datum_ausserhalb_des_zulaessigen_Bereichs" },
				{ new DateString(inDays(-2)).getEditableDateStringShort(), "Datum_ausserhalb_des_zulaessigen_Bereichs" },
				{ "1.2.3.4", "Formal_ungueltig" } };
		for (String[] c : cases)
		{
			edt(() -> {
				field.setText(c[0]);
				return null;
			});
			click(dlg.getContentPane(), "OK");
			assertTrue(dlg.isShowing());
			assertEquals(R.getString(c[1]), status(dlg.getContentPane()));
			assertNull(Global.getInstance().specialLendDate);
		}
	}

	@Test
	void j10ClosingDaysEditRefuseAndIcsImport() throws Exception
	{
		FrClosed f = edt(() -> {
			FrClosed x = FrClosed.getOrCreateMainInstance();
			x.setVisible(true);
			return x;
		});
		Container c = f.getContentPane();
		// A "to" date before the "from" date is refused with a message and nothing is saved.
		cells(c, 0, 0, day("2030-03-10"), 0, 1, day("2030-03-05"), 0, 2, "Ausflug");
		assertEquals(R.getString("Bis-Angabe_kleiner_als_Von-Angabe"), status(f));
		assertEquals(List.of(), rows("select * from Closed"));
		cells(c, 0, 1, day("2030-03-12"));
		// Row 1 gets only a start date and is saved with no end date and an empty description.
		cells(c, 0, 2, "Betriebsausflug", 1, 0, day("2030-05-01"));
		assertEquals(List.of("2030-03-10|2030-03-12|Betriebsausflug", "2030-05-01|null|"),
				rows("select DtClosed, DtClosedTo, ClosedBz from Closed order by DtClosed"));

		File ics = Files.createTempFile("ferien", ".ics").toFile();
		// The first event's exclusive DTEND of 20300420 is expected back as 2030-04-19; the second
		// event has no DTEND and is expected to end on its start day.
		Files.writeString(ics.toPath(), "BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nDTSTART;VALUE=DATE:20300415\r\nDTEND;VALUE=DATE:20300420\r\n"
				+ "SUMMARY:Osterferien\r\nEND:VEVENT\r\nBEGIN:VEVENT\r\nDTSTART;VALUE=DATE:20301003\r\nSUMMARY:Feiertag\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
		importIcs(c, ics);
		await(() -> rows("select * from Closed").size() == 4);
		assertEquals(List.of("2030-04-15|2030-04-19|Osterferien", "2030-10-03|2030-10-03|Feiertag"),
				rows("select DtClosed, DtClosedTo, ClosedBz from Closed where DtClosed in (DATE '2030-04-15', DATE '2030-10-03') order by DtClosed"));
		assertEquals(5, find(c, JTable.class).get(0).getRowCount(), "four rows and the empty one");

		// a date written as 2030-12-24 cannot be read: the user is told, the cursor is back
		Files.writeString(ics.toPath(), "BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nDTSTART:2030-12-24\r\nSUMMARY:Heiligabend\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
		importIcs(c, ics);
		// Waits for any status text, since the import reports its failure there.
		await(() -> find(f, MustStatusLabel.class).get(0).getText().length() > 0);
		assertTrue(status(f).startsWith(R.getString("Fehler_beim_Import")), status(f));
		assertEquals(Cursor.DEFAULT_CURSOR, f.getCursor().getType());
		assertEquals(4, rows("select * from Closed").size());
	}

	/** Presses Import and picks the file in the chooser. */
	static void importIcs(Container c, File ics) throws Exception
	{
		// invokeLater leaves the test thread free to drive the file chooser the click opens.
		SwingUtilities.invokeLater(() -> find(c, javax.swing.AbstractButton.class).stream()
				.filter(b -> b.getText().equals(R.getString("Import"))).findFirst().get().doClick());
		// The first showing JDialog is taken as the chooser.
		JDialog chooser = window(JDialog.class);
		edt(() -> {
			JFileChooser fc = find(chooser.getContentPane(), JFileChooser.class).get(0);
			fc.setSelectedFile(ics);
			fc.approveSelection();
			return null;
		});
	}

	@Test
	void j26TermReplacementsAreSaved() throws Exception
	{
		FrTermRepla f = edt(() -> {
			FrTermRepla x = FrTermRepla.getOrCreateMainInstance();
			x.setVisible(true);
			return x;
		});
		// The rows are entered out of position order and read back sorted by position; each is
		// expected to get its own TermNI.
		cells(f.getContentPane(), 0, 0, "Strasse", 0, 1, "Straße", 0, 2, "2", 1, 0, "Fussball", 1, 1, "Fußball", 1, 2, "1");
		assertEquals(List.of("Fussball|Fußball|1", "Strasse|Straße|2"), rows("select TermOri, TermNew, position from TermRepla order by position"));
		assertEquals(List.of("2"), rows("select count(distinct TermNI) from TermRepla where TermNI is not null"));
	}

	@Test
	void j27SubjectAreasListedByPositionAndName() throws Exception
	{
		// Two areas share position 1, so the expected order is by position and then by name:
		// Chemie, Physik, Biologie.
		id(new DoFachber(), "FachberBz", "Physik", "position", "1");
		id(new DoFachber(), "FachberBz", "Biologie", "position", "2");
		id(new DoFachber(), "FachberBz", "Chemie", "position", "1");
		SwingUtilities.invokeLater(() -> new DlFachberSl(host).setVisible(true));
		DlFachberSl dlg = window(DlFachberSl.class);
		JList<?> list = find(dlg.getContentPane(), JList.class).get(0);
		await(() -> list.getModel().getSize() == 3);
		assertEquals(List.of("Chemie", "Physik", "Biologie"), edt(() -> List.of(list.getModel().getElementAt(0), list.getModel().getElementAt(1), list.getModel().getElementAt(2))));
	}

	@Test
	void j32DaysLoanListWritesTodaysLoans() throws Exception
	{
		int gruppe = id(new DoLeserGru(), "LeserGruBz", "Klasse 5a");
		int leserNi = reader("Tagleser", "LeserGruNi", String.valueOf(gruppe));
		lend(copy("J32-2"), leserNi, inDays(14));
		lend(copy("J32-1"), reader("Ohnegruppe"), inDays(14));
		int old = copy("J32-0");
		lend(old, leserNi, inDays(3));
		try (Statement st = Global.getInstance().getMainConnection().createStatement())
		{
			// Moving the loan date back one day means J32-0 is not lent today and must be missing
			// from the list.
			st.executeUpdate("update Ausleihe set AuslDatum = AuslDatum - 1 where MedienNi = " + old);
		}
		SwingUtilities.invokeLater(() -> new FrSbLoanTodayList(host).setVisible(true));
		FrSbLoanTodayList dlg = window(FrSbLoanTodayList.class);
		click(dlg.getContentPane(), "OK");
		File file = new File(Global.getPerpustakaanUserDataDir(), "loantoday.html");
		// Polls until the file holds the closing tag, so the export has finished writing.
		await(() -> file.isFile() && Files.readString(file.toPath()).contains("</HTML>"));
		String html = Files.readString(file.toPath());
		assertTrue(html.contains("<H1>" + R.getString("Tagesausleihliste") + "</H1>"), html);
		int one = html.indexOf("J32-1"), two = html.indexOf("J32-2");
		// J32-1 is expected before J32-2 in the page.
		assertTrue(one > 0 && two > one, html);
		assertTrue(html.contains("Titel J32-2") && html.contains("Vera Tagleser") && html.contains("Klasse 5a") && html.contains("Vera Ohnegruppe"), html);
		assertFalse(html.contains("J32-0"), html);
	}
}
