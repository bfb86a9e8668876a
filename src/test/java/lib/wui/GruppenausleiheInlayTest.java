package lib.wui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.wuic.GlobalInWuicStd;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustCheckBox;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import lib.common.Global;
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

	/**
	 * J06: a loan group of three readers, three copies assigned one by one in a table sorted
	 * descending by name; booking lends each reader the copy shown in their row and writes the
	 * protocol.
	 */
	@Test
	void booksEachReaderTheCopyOfTheirRowAndWritesProtocol() throws Exception
	{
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
		GruppenausleiheInlay[] inlay = new GruppenausleiheInlay[1];
		SwingUtilities.invokeAndWait(() -> {
			inlay[0] = new GruppenausleiheInlay(new de.lorvatra.wuic.MenuFrame());
			for (int i = 0; i < inlay[0].auslGru.getItemCount(); i++)
				if (group.equals(inlay[0].auslGru.getItemAt(i).toString()))
					inlay[0].auslGru.setSelectedIndex(i);
			assertEquals(3, inlay[0].table.getRowCount());
			inlay[0].table.getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(1, SortOrder.DESCENDING)));
		});
		for (String barcode : barcodes)
			SwingUtilities.invokeAndWait(() -> {
				inlay[0].medienId.setText(barcode);
				for (KeyListener l : inlay[0].medienId.getKeyListeners())
					l.keyReleased(new KeyEvent(inlay[0].medienId, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
				((MustButton) field(inlay[0], "buttonAssign")).doClick();
			});
		String[] shown = new String[3];
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < 3; row++)
				shown[row] = inlay[0].table.getValueAt(row, 1) + "=" + inlay[0].table.getValueAt(row, 2);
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
			assertTrue(List.of(shown).contains(names[i] + " Gruppe=" + lent), names[i] + " got " + lent + ", shown " + List.of(shown));
		}
		File[] protocols = new File(Global.getPerpustakaanUserDataDir(), "Ausleihen").listFiles((dir, name) -> name.startsWith("Prot_"));
		assertEquals(1, protocols.length);
		String html = Files.readString(protocols[0].toPath(), StandardCharsets.UTF_8);
		assertTrue(html.contains("Rechenbuch"));
		for (String barcode : barcodes)
			assertTrue(html.contains(barcode), barcode);

		// the moved columns are kept in the layout folder
		SwingUtilities.invokeAndWait(() -> {
			inlay[0].table.getColumnModel().moveColumn(2, 1);
			inlay[0].deactivate();
		});
		GlobalInWuicStd.layoutStorageDir = null;
		assertTrue(new File(layoutDir, "GruppenausleiheInlay.xml").isFile());
	}
}
