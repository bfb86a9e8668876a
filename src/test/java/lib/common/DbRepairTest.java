/*
 * Tests DbRepair, which deletes loans whose MedienNi has no media row together with their
 * reminders, and reports a count per finding. The first test runs the repair directly. The second
 * builds a MainFrame on the Swing thread and calls its private repairDatabase method by
 * reflection. It then polls the open windows for the report dialog and searches its labels for the
 * expected count.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import lib.wui.MainFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DbRepairTest
{
	/**
	 * A static temporary directory shared by both tests; each test points user.home at it before
	 * touching Global.
	 */
	@TempDir
	static Path home;

	@Test
	void deletesLoansWithoutMediaAndTheirRemindersOnly() throws Exception
	{
		System.setProperty("user.home", home.toString());
		Connection c = Global.getInstance().getMainConnection();
		try (Statement st = c.createStatement())
		{
			// MedienNi 99999 has no Medien row, so this loan and its reminder are orphans. 77777
			// gets a reader, title and copy, so its loan and reminder are intact.
			st.execute("INSERT INTO Ausleihe (MedienNi, LeserNi) VALUES (99999, 1)");
			st.execute("INSERT INTO Mahnung (MedienNi, LeserNi) VALUES (99999, 1)");
			st.execute("INSERT INTO Leser (LeserNi, Nachname) VALUES (77777, 'Gemahnt')");
			st.execute("INSERT INTO Katalog (KatalogNi, Titel) VALUES (77777, 'T')");
			st.execute("INSERT INTO Medien (MedienNi, KatalogNi) VALUES (77777, 77777)");
			st.execute("INSERT INTO Ausleihe (MedienNi, LeserNi) VALUES (77777, 77777)");
			st.execute("INSERT INTO Mahnung (MedienNi, LeserNi) VALUES (77777, 77777)");
		}
		DbRepair repair = new DbRepair("main");
		repair.run();
		assertTrue(repair.getReport().contains(R.getString("Ausleihen_ohne_Medien") + ": 1\n"), repair.getReport());
		try (Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT (SELECT COUNT(*) FROM Ausleihe WHERE MedienNi = 99999) + (SELECT COUNT(*) FROM Mahnung WHERE MedienNi = 99999)"
						+ ", (SELECT COUNT(*) FROM Mahnung WHERE MedienNi = 77777)"))
		{
			rs.next();
			// The first column sums the orphan loan and reminder and must be 0 after the repair.
			// The second shows that the intact loan's reminder stays.
			assertEquals(0, rs.getInt(1));
			assertEquals(1, rs.getInt(2));
		}
	}

	/** The main window's entry runs the repair and shows its report in a dialog. */
	@Test
	void mainWindowEntryShowsReport() throws Exception
	{
		System.setProperty("user.home", home.toString());
		try (Statement st = Global.getInstance().getMainConnection().createStatement())
		{
			// A reminder for a copy with no loan, which the report should count under its own
			// heading.
			st.execute("INSERT INTO Mahnung (MedienNi, LeserNi) VALUES (88888, 1)");
		}
		MainFrame[] frame = new MainFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = new MainFrame());
		Method entry = MainFrame.class.getDeclaredMethod("repairDatabase");
		entry.setAccessible(true);
		SwingUtilities.invokeAndWait(() -> { try { entry.invoke(frame[0]); } catch (Exception e) { throw new RuntimeException(e); } });
		JDialog report = null;
		// Polls up to 200 times, about 10 seconds. The sleep sits in the update part, so it runs
		// after each pass over the windows.
		for (int i = 0; i < 200 && report == null; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && R.getString("Datenbank_reparieren").equals(((JDialog) w).getTitle()))
					report = (JDialog) w;
		assertNotNull(report);
		assertNotNull(find(report, R.getString("Mahnung_ohne_Ausleihen") + ": 1"));
		JDialog shown = report;
		// Both windows are disposed on the event thread so no dialog or frame stays open for later
		// tests.
		SwingUtilities.invokeAndWait(() -> { shown.dispose(); frame[0].dispose(); });
	}

	/**
	 * Depth-first search of the component tree for a JLabel whose text equals the given text
	 * exactly; returns null if none matches.
	 */
	static JLabel find(java.awt.Container c, String text)
	{
		for (java.awt.Component child : c.getComponents())
		{
			JLabel found = child instanceof JLabel && text.equals(((JLabel) child).getText()) ? (JLabel) child
					: child instanceof java.awt.Container ? find((java.awt.Container) child, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
