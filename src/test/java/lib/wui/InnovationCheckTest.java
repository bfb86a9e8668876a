/*
 * Serves a version file from a local HTTP server, reached through the JVM's HTTP proxy properties.
 * It checks that InnovationCheck adds a news panel to the toolbar and that closing the panel
 * stores the offered version in the personal settings file. A second check of the same version
 * must add no panel.
 */
package lib.wui;

import static lib.wui.GruppenausleiheInlayTest.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import lib.common.Global;
import lib.common.Parameter;
import lib.common.ParametersFromPropertyFiles;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class InnovationCheckTest
{
	@BeforeAll
	static void userHome() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("ppk").toString());
	}

	/**
	 * Scans only the toolbar's direct children on the event thread and returns the last
	 * InnovationPanel found, or null.
	 */
	static InnovationPanel panelIn(JPanel toolbar) throws Exception
	{
		InnovationPanel[] found = new InnovationPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : toolbar.getComponents())
				if (c instanceof InnovationPanel)
					found[0] = (InnovationPanel) c;
		});
		return found[0];
	}

	/**
	 * J49: the version file, served locally (the JVM's HTTP proxy setting points the fixed URL at
	 * the local server), offers a newer version: the panel shows; closing it stores the version in
	 * the personal settings file, and the next check shows nothing.
	 */
	@Test
	void newerVersionShowsPanelOnceClosedStaysClosed() throws Exception
	{
		AtomicInteger hits = new AtomicInteger();
		// Port 0 binds a free port, which is read back for the proxy setting.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ppklneu1.txt", exchange -> {
			byte[] body = "version=5.1.02\nheadline=Neu\ntext=Schneller\nreleaseNote=Fehler behoben\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			// Counts requests, so the second check can be seen to have fetched the file.
			hits.incrementAndGet();
		});
		server.start();
		// With these properties set, plain HTTP requests to any host are sent to the local server
		// as a proxy.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try
		{
			JPanel toolbar = new JPanel();
			new InnovationCheck(toolbar);
			InnovationPanel panel = null;
			// Polls up to 100 times every 100 ms, since the panel appears some time after the
			// check is created.
			for (int i = 0; i < 100 && panel == null; i++)
			{
				Thread.sleep(100);
				panel = panelIn(toolbar);
			}
			assertTrue(panel != null, "news panel shown");
			InnovationPanel shown = panel;
			SwingUtilities.invokeAndWait(() -> {
				for (Component c : shown.getComponents())
					if (c instanceof JButton)
						((JButton) c).doClick();
			});
			assertTrue(panelIn(toolbar) == null);
			// The private fileName field of the loaded property-file parameters locates the
			// personal settings file, which is then read back afresh.
			String personal = (String) field(Global.getInstance().getParametersFromPropertyFiles(), "fileName");
			assertEquals("5.1.02", new ParametersFromPropertyFiles(personal).getValue(Parameter.NEW_VERSION_INFO_ALREADY_CLOSED));

			JPanel nextToolbar = new JPanel();
			new InnovationCheck(nextToolbar);
			for (int i = 0; i < 100 && hits.get() < 2; i++)
				Thread.sleep(100);
			assertEquals(2, hits.get());
			// The extra half second gives a late panel time to appear before asserting there is
			// none.
			Thread.sleep(500);
			assertTrue(panelIn(nextToolbar) == null, "closed version not offered again");
		}
		finally
		{
			// Cleared in finally so the proxy settings do not carry over into later tests.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}
}
