/*
 * Drives the title-search wizard of the pending-catalogue frame end to end against a local HTTP
 * catalog server started once for the class. The class setup points the SRU search URL and the
 * proxy settings at that server, and the teardown puts those parameters back to their defaults.
 * The first test enters three ISBN and barcode pairs through the inlay's private text fields, then
 * shows the frame and polls the database until the background pass has filled each title and
 * fetched a cover. The second test hides and reshows the frame and counts the wizard threads that
 * remain registered.
 */
package lib.wui;

import static lib.common.TestRows.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.lorvatra.middle.InterruptibleBatchThread;
import de.lorvatra.middle.ParameterStore.Entry;
import de.lorvatra.wuic.MustTextField;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import lib.common.ParamLoc;
import lib.common.Parameter;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import catalogserver.CatalogServer;

/** J21: the wizard turns ISBN + barcode pairs into titles filled from the stand-in server. */
class KatPendingSearchListInlayTest
{
	static HttpServer server;

	@BeforeAll
	static void start() throws Exception
	{
		// user.home is pointed at a fresh temporary directory before anything reads it, so files
		// written by the run land there.
		System.setProperty("user.home", Files.createTempDirectory("wizard").toString());
		// Port 0 lets the system pick a free port; the real port is read back from getAddress for
		// the URL and the proxy.
		server = CatalogServer.start(0);
		Parameter p = Parameter.getInstance();
		// Each looked-up ISBN is appended after this prefix, so the whole query string ends with
		// the number.
		p.setValue(Parameter.SRU_URL_BEFORE_ISBN, "http://localhost:" + server.getAddress().getPort() + "/gvk?operation=searchRetrieve&query=pica.isb%3D");
		p.setValue(Parameter.FREMDDATEN_BEZUG, "SRU");
		// the fixed cover URL reaches the stand-in through the proxy setting
		p.setProxyPortToUse(true);
		p.setProxyHost("127.0.0.1");
		p.setProxyPort(server.getAddress().getPort());
	}

	@AfterAll
	static void stop()
	{
		Parameter p = Parameter.getInstance();
		// Each entry gets its declared default back rather than an empty value.
		for (Entry e : new Entry[] { Parameter.SRU_URL_BEFORE_ISBN, Parameter.FREMDDATEN_BEZUG })
			p.setValue(e, e.getDefaultValue());
		p.setProxyPortToUse(false);
		p.setProxyHost("");
		p.setProxyPort(-1);
		server.stop(0);
	}

	/**
	 * Reaches a private MustTextField of the inlay by reflection; the name must match the declared
	 * field exactly or getDeclaredField throws NoSuchFieldException.
	 */
	static void set(Object inlay, String field, String text) throws Exception
	{
		Field f = KatPendingSearchListInlay.class.getDeclaredField(field);
		f.setAccessible(true);
		((MustTextField) f.get(inlay)).setText(text);
	}

	static String statImp(String barcode) throws Exception
	{
		return query("select StatImp from KatPending where MedienEtik = ?", barcode);
	}

	@Test
	void wizardFetchesDataAndCoverOrMarksUnknownIsbn() throws Exception
	{
		// A one-element array lets the lambda run on the event thread hand the frame back to the
		// test thread.
		FrKatPending[] frame = new FrKatPending[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = FrKatPending.getOrCreateMainInstance());
		Field f = FrKatPending.class.getDeclaredField("katPendingSearchListInlay");
		f.setAccessible(true);
		KatPendingSearchListInlay inlay = (KatPendingSearchListInlay) f.get(frame[0]);
		// Three new titles are added below, so at most 97 existing rows keeps the catalogue at 100
		// or fewer.
		assertTrue(Integer.parseInt(query("select count(*) from Katalog")) <= 97,
				"the Light edition's wizard refuses new pairs above 100 titles");
		String[][] pairs = { { "978-3-16-148410-0", "W-1" }, { "3-12-345678-1", "W-2" }, { "978-0-00-000000-2", "W-3" } };
		for (String[] pair : pairs)
		{
			SwingUtilities.invokeAndWait(() -> {
				try
				{
					set(inlay, "iSBN", pair[0]);
					set(inlay, "medienEtik", pair[1]);
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e);
				}
				inlay.listButtonAction();
			});
			// Right after the button action each pending row is expected at status 0, before any
			// background pass has run.
			assertEquals("0", statImp(pair[1]));
		}
		// Until the lookup runs, a new title carries only "ISBN " followed by the number as typed.
		assertEquals("ISBN 3-12-345678-1", query(
				"select Titel from Katalog k, Medien m where k.KatalogNi = m.KatalogNi and MedienEtik = 'W-2'"));
		SwingUtilities.invokeAndWait(() -> frame[0].setVisible(true));
		try
		{
			// Polls at most 150 times, 200 ms apart, about 30 seconds, until all three rows reach
			// status 3 or more; on timeout the loop simply ends and the asserts below fail.
			for (int i = 0; i < 150 && !"3".equals(query(
					"select count(*) from KatPending where MedienEtik in ('W-1', 'W-2', 'W-3') and StatImp >= 3")); i++)
				Thread.sleep(200);
		}
		finally
		{
			// Runs even when the wait is interrupted, so the frame is closed before the next test.
			SwingUtilities.invokeAndWait(() -> {
				frame[0].setVisible(false);
				frame[0].closeInstance();
			});
		}
		// The two ISBNs the server knows end at status 4, the unknown one stays at 3.
		assertEquals("4", statImp("W-1"));
		assertEquals("4", statImp("W-2"));
		assertEquals("3", statImp("W-3"));
		String id = query("select KatalogNi from Medien where MedienEtik = 'W-2'");
		assertEquals("Sterne über dem Fjord", query("select Titel from Katalog where KatalogNi = ?", id));
		assertEquals("Lindqvist, Sven", query("select Autor from Katalog where KatalogNi = ?", id));
		assertEquals("Nordlicht", query("select Verlag from Katalog where KatalogNi = ?", id));
		// The cover is stored in the image directory under "M" followed by the catalogue id.
		assertTrue(new File(ParamLoc.getImageDirectoryPath(), "M" + id).isFile());
	}

	@Test
	void wizardStoppedAndRestartedRunsInOneThread() throws Exception
	{
		FrKatPending[] frame = new FrKatPending[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = FrKatPending.getOrCreateMainInstance();
			frame[0].setVisible(true);
		});
		// stopped and restarted while the first thread sleeps between its passes
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(() -> {
			frame[0].setVisible(false);
			frame[0].setVisible(true);
		});
		// The 3.5 second wait gives a second thread, if one were started, time to show up in the
		// registry before counting.
		Thread.sleep(3500);
		// Only wizard threads are counted; other registered batch threads are ignored.
		long wizards = InterruptibleBatchThread.getThreads().stream().filter(t -> t instanceof KatPendingSearchListInlay.WizardThread).count();
		SwingUtilities.invokeAndWait(() -> {
			frame[0].setVisible(false);
			frame[0].closeInstance();
		});
		assertEquals(1, wizards);
	}
}
