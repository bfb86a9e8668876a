/*
 * Tests the group loan inlay against the main database. Helpers create rows with fresh
 * identifiers, reach private fields through reflection, open an inlay with a group or course
 * chosen, and simulate a barcode scan and button click on the event thread. The tests cover
 * booking under a sorted view, bulk assignment with locked readers and spare copies, course
 * filtering by Jahrgang, and an unwritable protocol folder.
 */
package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.wuic.GlobalInWuicStd;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;
import de.lorvatra.wuic.MustStatusLabel;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import lib.common.Global;
import lib.common.TestRows;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GruppenausleiheInlayTest
{
	@BeforeAll
	static void userHome() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("ppk").toString());
	}

	/**
	 * Takes name/value pairs: Integer values go through setInt and all others are cast to String
	 * for setText, so an odd count or another type throws. The save must succeed, and the new
	 * row's identifier is returned.
	 */
	static int save(DataObject d, Object... columnValues)
	{
		d.newRowWithNextIdentifierAllocation();
		for (int i = 0; i < columnValues.length; i += 2)
			if (columnValues[i + 1] instanceof Integer)
				d.setInt((String) columnValues[i], (Integer) columnValues[i + 1]);
			else
				d.setText((String) columnValues[i], (String) columnValues[i + 1]);
		assertTrue(d.save());
		return d.getIdentifyValueInt();
	}

	/** A (private) field of o or of its superclasses. */
	static Object field(Object o, String name)
	{
		// Walks from the runtime class up through its superclasses. A class without the field
		// throws NoSuchFieldException, which is swallowed so the search goes on. If no class has
		// the field, IllegalArgumentException with the name is thrown.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			}
			catch (ReflectiveOperationException e)
			{
			}
		throw new IllegalArgumentException(name);
	}

	/** A new inlay with the entry of the given text chosen in its loan group or course box. */
	static GruppenausleiheInlay open(String choice) throws Exception
	{
		GruppenausleiheInlay[] inlay = new GruppenausleiheInlay[1];
		// Both boxes are searched, and any entry whose text equals choice is selected; a name
		// found in neither box leaves the selection untouched.
		SwingUtilities.invokeAndWait(() -> {
			inlay[0] = new GruppenausleiheInlay(new de.lorvatra.wuic.MenuFrame());
			for (de.lorvatra.wuic.HalfDataComboBox box : List.of(inlay[0].auslGru, inlay[0].kurs))
				for (int i = 0; i < box.getItemCount(); i++)
					if (choice.equals(box.getItemAt(i).toString()))
						box.setSelectedIndex(i);
		});
		return inlay[0];
	}

	/** Types the barcode and clicks the button (field name buttonAssign or buttonLoadMedien). */
	static void scan(GruppenausleiheInlay inlay, String barcode, String button) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			// setText fires no key events, so keyReleased is sent by hand to each listener, as
			// typing would, before the button is clicked.
			inlay.medienId.setText(barcode);
			for (KeyListener l : inlay.medienId.getKeyListeners())
				l.keyReleased(new KeyEvent(inlay.medienId, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
			((MustButton) field(inlay, button)).doClick();
		});
	}

	/** "reader=label" of each table row, in model order. */
	static List<String> rows(GruppenausleiheInlay inlay)
	{
		List<String> rows = new ArrayList<String>();
		// Reads the model, not the view, so a sorter on the table does not change the order;
		// columns 1 and 2 hold the reader and the label.
		for (int row = 0; row < inlay.table.getModel().getRowCount(); row++)
			rows.add(inlay.table.getModel().getValueAt(row, 1) + "=" + inlay.table.getModel().getValueAt(row, 2));
		return rows;
	}

	static void sql(String sql) throws Exception
	{
		try (PreparedStatement st = Global.getInstance().getMainConnection().prepareStatement(sql))
		{
			st.executeUpdate();
		}
	}

	/**
	 * J06: a loan group of three readers, three copies assigned one by one in a table sorted
	 * descending by name; booking lends each reader the copy shown in their row and writes the
	 * protocol.
	 */
	@Test
	void booksEachReaderTheCopyOfTheirRowAndWritesProtocol() throws Exception
	{
		// The remainder keeps the suffix between 0 and 999, so group names rarely repeat across
		// runs.
		String group = "9x" + System.nanoTime() % 1000;
		int gruNi = save(new DoAuslGru(), "AuslGruBz", group);
		int[] leser = new int[3];
		String[] names = { "Anna", "Berta", "Carla" };
		for (int i = 0; i < 3; i++)
			leser[i] = save(new DoLeser(), "Vorname", names[i], "Nachname", "Gruppe", "AuslGruNi", gruNi);
		int kata = save(new DoKata(), "Titel", "Rechenbuch", "RAKkurz", "Rechenbuch", "MedArtKb", "Bk");
		String[] barcodes = new String[3];
		for (int i = 0; i < 3; i++)
			save(new DoMedien(), "KatalogNi", kata, "MedienEtik", barcodes[i] = "G" + gruNi + "-" + i);

		File layoutDir = Files.createTempDirectory("layout").toFile();
		GlobalInWuicStd.layoutStorageDir = layoutDir.getPath();
		GruppenausleiheInlay[] inlay = { open(group) };
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(3, inlay[0].table.getRowCount());
			// Sorting the view descending by reader puts view and model order apart, so the check
			// below can tell whether booking follows the row as shown.
			inlay[0].table.getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(1, SortOrder.DESCENDING)));
		});
		for (String barcode : barcodes)
			scan(inlay[0], barcode, "buttonAssign");
		String[] shown = new String[3];
		SwingUtilities.invokeAndWait(() -> {
			// Reads through the view, so shown holds each row as the user sees it.
			for (int row = 0; row < 3; row++)
				shown[row] = inlay[0].table.getValueAt(row, 1) + "=" + inlay[0].table.getValueAt(row, 2);
			// Printing the protocol is expected to be ticked by default.
			assertTrue(((MustCheckBox) field(inlay[0], "checkBoxMitDruck")).isSelected());
			((MustButton) field(inlay[0], "buttonBook")).doClick();
		});

		for (int i = 0; i < 3; i++)
		{
			String lent = null;
			try (PreparedStatement st = Global.getInstance().getMainConnection()
					.prepareStatement("select m.MedienEtik from Ausleihe a join Medien m on m.MedienNi = a.MedienNi where a.LeserNi = ?"))
			{
				st.setInt(1, leser[i]);
				ResultSet rs = st.executeQuery();
				assertTrue(rs.next(), names[i] + " has a loan");
				lent = rs.getString(1);
				assertTrue(!rs.next(), names[i] + " has one loan");
			}
			// Each reader's single loan must equal the label shown beside their name, e.g. "Anna
			// Gruppe=G<gruNi>-2" if that label sat in Anna's row.
			assertTrue(List.of(shown).contains(names[i] + " Gruppe=" + lent), names[i] + " got " + lent + ", shown " + List.of(shown));
		}
		File[] protocols = new File(Global.getPerpustakaanUserDataDir(), "Ausleihen").listFiles((dir, name) -> name.startsWith("Prot_"));
		// Exactly one Prot_ file is expected, which holds only if no other booking in this user
		// data folder wrote one.
		assertEquals(1, protocols.length);
		// A 15:00 timestamp must format as 150000, so the pattern uses 24-hour time and bookings
		// at 3 a.m. and 3 p.m. get different names.
		assertEquals("2030-04-15_150000", inlay[0].fileDateFormat.format(java.sql.Timestamp.valueOf("2030-04-15 15:00:00")), "afternoon named apart from morning");
		String html = Files.readString(protocols[0].toPath(), StandardCharsets.UTF_8);
		assertTrue(html.contains("Rechenbuch"));
		for (String barcode : barcodes)
			assertTrue(html.contains(barcode), barcode);

		// the moved columns are kept in the layout folder
		SwingUtilities.invokeAndWait(() -> {
			// Moving a column and then deactivating the inlay is expected to write its layout into
			// layoutDir.
			inlay[0].table.getColumnModel().moveColumn(2, 1);
			inlay[0].deactivate();
		});
		// Cleared so that later tests do not write layouts into this folder.
		GlobalInWuicStd.layoutStorageDir = null;
		assertTrue(new File(layoutDir, "GruppenausleiheInlay.xml").isFile());
	}

	/**
	 * J06 bulk assignment: a locked reader holding a copy is listed once; once the user unticks a
	 * reader, only free rows can be ticked, a copy of another title is refused, and a rescanned
	 * spare copy is not handed out a second time.
	 */
	@Test
	void bulkAssignmentListsEachReaderOnceAndHandsEachCopyOnce() throws Exception
	{
		String group = "8x" + System.nanoTime() % 1000;
		int gruNi = save(new DoAuslGru(), "AuslGruBz", group);
		int ben = 0;
		for (String name : new String[] { "Anna", "Ben", "Carla", "Dora", "Emil" })
		{
			// Ben and Dora get SperrungNi 1, the others 0.
			int leserNi = save(new DoLeser(), "Vorname", name, "Nachname", "Bulk", "AuslGruNi", gruNi, "SperrungNi",
					name.equals("Ben") || name.equals("Dora") ? 1 : 0);
			if (name.equals("Ben"))
				ben = leserNi;
		}
		int kata = save(new DoKata(), "Titel", "Atlas", "RAKkurz", "Atlas", "MedArtKb", "Bk");
		String b = "B" + gruNi + "-";
		int lent = save(new DoMedien(), "KatalogNi", kata, "MedienEtik", b + 0);
		save(new DoMedien(), "KatalogNi", kata, "MedienEtik", b + 1);
		save(new DoMedien(), "KatalogNi", kata, "MedienEtik", b + 2);
		// Ben already has copy 0 on loan before the inlay opens.
		new DoAusl().book(lent, ben, new java.sql.Date(System.currentTimeMillis()));
		int other = save(new DoKata(), "Titel", "Lexikon", "RAKkurz", "Lexikon", "MedArtKb", "Bk");
		save(new DoMedien(), "KatalogNi", other, "MedienEtik", "L" + gruNi);

		GruppenausleiheInlay inlay = open(group);
		// Loading by one copy lists the title's copies: Ben's loaned copy first, then copies 1 and
		// 2 for Anna and Carla, while locked Dora and free Emil get none.
		scan(inlay, b + 1, "buttonLoadMedien");
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(List.of("Ben Bulk=" + b + 0, "Anna Bulk=" + b + 1, "Carla Bulk=" + b + 2, "Dora Bulk=", "Emil Bulk="),
					rows(inlay));
			// Anna is unticked: her copy becomes spare
			inlay.table.getModel().setValueAt(Boolean.FALSE, 1, 0);
			try
			{
				// controlVacancy is private, so it is called by reflection to recompute which rows
				// may be ticked after Anna's copy became spare.
				Method vacancy = GruppenausleiheInlay.class.getDeclaredMethod("controlVacancy");
				vacancy.setAccessible(true);
				vacancy.invoke(inlay);
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException(e);
			}
			assertFalse(inlay.table.getModel().isCellEditable(0, 0), "holder row");
			assertFalse(inlay.table.getModel().isCellEditable(3, 0), "locked reader's row");
			assertTrue(inlay.table.getModel().isCellEditable(4, 0), "free row");
		});
		// A copy of another title is refused, so Anna's row stays empty.
		scan(inlay, "L" + gruNi, "buttonAssign");
		SwingUtilities.invokeAndWait(() -> assertEquals("Anna Bulk=", rows(inlay).get(1)));
		// Rescanning Anna's former copy gives it back to her; with no spare copy left, even Emil's
		// row can no longer be ticked.
		scan(inlay, b + 1, "buttonAssign");
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("Anna Bulk=" + b + 1, rows(inlay).get(1));
			assertFalse(inlay.table.getModel().isCellEditable(4, 0), "no spare copy left");
		});
	}

	/** J06: a course lists only readers of its Jahrgang, not those of the same course code in another year. */
	@Test
	void courseListsReadersOfItsJahrgangOnly() throws Exception
	{
		String kursKb = "K" + System.nanoTime() % 1000;
		for (String year : new String[] { "11", "12" })
		{
			// Two courses share the code and differ only in Jahrgang, each with one reader
			// enrolled for that year.
			sql("insert into Kurse (KursKb, KursBez, Jahrgang) values ('" + kursKb + "', '" + kursKb + " " + year + "', '" + year + "')");
			int leserNi = save(new DoLeser(), "Vorname", "Y" + year, "Nachname", kursKb, "Jahrgang", year);
			sql("insert into LeserKurse (LeserNi, KursKb, Jahrgang) values (" + leserNi + ", '" + kursKb + "', '" + year + "')");
		}
		// Choosing the entry for year 11 must list only Y11.
		GruppenausleiheInlay inlay = open(kursKb + " 11");
		SwingUtilities.invokeAndWait(() -> assertEquals(List.of("Y11 " + kursKb + "="), rows(inlay)));
	}

	/** J06: when the protocol file can't be made, the user is told why and nothing is booked. */
	@Test
	void protocolThatCannotBeWrittenIsReported() throws Exception
	{
		String group = "7x" + System.nanoTime() % 1000;
		int gruNi = save(new DoAuslGru(), "AuslGruBz", group);
		int leserNi = save(new DoLeser(), "Vorname", "Paul", "Nachname", "Protokoll", "AuslGruNi", gruNi);
		int kata = save(new DoKata(), "Titel", "Heft", "RAKkurz", "Heft", "MedArtKb", "Bk");
		save(new DoMedien(), "KatalogNi", kata, "MedienEtik", "P" + gruNi);
		// a file where the protocol folder should be
		File folder = new File(Global.getPerpustakaanUserDataDir(), "Ausleihen");
		// An existing Ausleihen folder is moved aside and an empty file is created under its name,
		// so no protocol can be written there; finally restores the original state.
		File aside = new File(folder.getPath() + ".aside");
		assertTrue(!folder.exists() || folder.renameTo(aside));
		assertTrue(folder.createNewFile());
		try
		{
			GruppenausleiheInlay inlay = open(group);
			scan(inlay, "P" + gruNi, "buttonAssign");
			SwingUtilities.invokeAndWait(() -> ((MustButton) field(inlay, "buttonBook")).doClick());
			// The status label sits on the inlay's frame, and its text must name the folder.
			String message = ((MustStatusLabel) field(inlay.getFrame(), "statusLabel")).getText();
			assertTrue(message.contains("Ausleihen"), message);
			// No loan row exists for Paul, so the booking was not carried out.
			assertEquals("0", TestRows.query("select count(*) from Ausleihe where LeserNi = ?", leserNi));
		}
		finally
		{
			// Deletes the blocking file and, if a folder was moved aside, moves it back.
			assertTrue(folder.delete());
			assertTrue(!aside.exists() || aside.renameTo(folder));
		}
	}
}
