/*
 * Checks FrParam in two OK rounds: a number field rejects a typed letter, OK stores values that a
 * newly constructed Parameter reads back, and only a changed Synch-ID empties the change log.
 */
package lib.wui;

import static lib.wui.GruppenausleiheInlayTest.field;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.lorvatra.wuic.MustIntField;
import de.lorvatra.wuic.MustTextField;

import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import lib.common.Global;
import lib.common.Parameter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FrParamTest
{
	@BeforeAll
	static void userHome() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("ppk").toString());
	}

	/**
	 * Counts all ChangeLog rows; the result set and statement are both closed by
	 * try-with-resources.
	 */
	static int changeLogRows() throws Exception
	{
		try (Statement st = Global.getInstance().getMainConnection().createStatement(); ResultSet rs = st.executeQuery("select count(*) from ChangeLog"))
		{
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * J42: letters typed into a number field are refused; OK stores a new SRU URL that a fresh
	 * Parameter reads from the database; OK without a new Synch-ID keeps the change log, a new one
	 * empties it.
	 */
	@Test
	void refusesInvalidInputStoresSruUrlAndNewSynchIdEmptiesChangeLog() throws Exception
	{
		try (Statement st = Global.getInstance().getMainConnection().createStatement())
		{
			// One change-log row as a known baseline, so the test can tell whether OK kept or
			// emptied the log.
			st.executeUpdate("insert into ChangeLog (ChangeNi, TabName, Ident, ChangeArt) values (1, 'Leser', '7', 'U')");
		}
		String url = "http://localhost:8099/sru?query=pica.isb=";
		SwingUtilities.invokeAndWait(() -> {
			FrParam d = new FrParam(null);
			MustIntField port = (MustIntField) field(d, "proxyPort");
			port.setText("8080");
			try
			{
				// A letter inserted at offset 4, the end of 8080, is refused by the field's
				// document, so the text stays 8080.
				port.getDocument().insertString(4, "x", null);
			}
			catch (BadLocationException e)
			{
				throw new IllegalStateException(e);
			}
			assertEquals("8080", port.getText());
			((MustTextField) field(d, "sruBefore")).setText(url);
			d.actionPerformed(new ActionEvent(d, 0, "OK"));
		});
		// Each newInstance call builds a separate Parameter apart from getInstance, so its values
		// must come from what was stored.
		Constructor<Parameter> fresh = Parameter.class.getDeclaredConstructor();
		fresh.setAccessible(true);
		assertEquals(url, fresh.newInstance().getValue(Parameter.SRU_URL_BEFORE_ISBN));
		assertEquals(8080, fresh.newInstance().getProxyPort());
		// Counted after the first OK and before the Synch-ID changes.
		assertEquals(1, changeLogRows());

		SwingUtilities.invokeAndWait(() -> {
			FrParam d = new FrParam(null);
			((MustTextField) field(d, "opacSynchId")).setText("Z42");
			d.actionPerformed(new ActionEvent(d, 0, "OK"));
		});
		assertEquals("Z42", Parameter.getInstance().getValue(Parameter.OPAC_SYNCH_ID));
		assertEquals(0, changeLogRows());
	}
}
