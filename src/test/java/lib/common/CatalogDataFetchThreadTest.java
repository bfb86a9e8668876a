/*
 * Tests fetching catalogue data by ISBN or ISSN over HTTP. A local CatalogServer on a free port
 * answers the SRU queries. When the proxy setting points at it, it also answers the fixed provider
 * and cover URLs. The start method writes the SRU URL parameters, and stop restores every changed
 * entry and the proxy fields. Each fetch runs CatalogDataFetchThread synchronously and reads the
 * message of its done event, where null means data was found. One test uses its own server that
 * sends its answer in two writes. The last test checks query building, the record limit and the
 * choice of the best record from local data only.
 */
package lib.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.lorvatra.middle.ParameterStore.Entry;

import java.awt.EventQueue;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import catalogserver.CatalogServer;

/** J20: catalogue data by ISBN/ISSN from the stand-in server (SRU, ZACK) and the cover. */
class CatalogDataFetchThreadTest
{
	static HttpServer server;
	static String base;
	/**
	 * Every parameter entry the tests overwrite. Parameter is a shared instance, so stop resets
	 * each entry to its default before later test classes run.
	 */
	static final Entry[] CHANGED = { Parameter.SRU_URL_BEFORE_ISBN, Parameter.SRU_URL_BEFORE_ISSN, Parameter.FREMDDATEN_BEZUG };

	@BeforeAll
	static void start() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("fetch").toString());
		// Port 0 lets the system pick a free port; base carries the chosen one into the URLs
		// below.
		server = CatalogServer.start(0);
		base = "http://localhost:" + server.getAddress().getPort();
		Parameter p = Parameter.getInstance();
		// Each URL ends in an encoded '=' (%3D), so the thread can append the ISBN or ISSN
		// directly to form the query.
		p.setValue(Parameter.SRU_URL_BEFORE_ISBN, base + "/gvk?version=1.1&operation=searchRetrieve&query=pica.isb%3D");
		p.setValue(Parameter.SRU_URL_BEFORE_ISSN, base + "/gvk?version=1.1&operation=searchRetrieve&query=pica.iss%3D");
	}

	@AfterAll
	static void stop()
	{
		Parameter p = Parameter.getInstance();
		for (Entry e : CHANGED)
			p.setValue(e, e.getDefaultValue());
		// The ZACK test turns the proxy on; these three calls switch it off again so later classes
		// connect directly.
		p.setProxyPortToUse(false);
		p.setProxyHost("");
		p.setProxyPort(-1);
		server.stop(0);
	}

	/** Runs the thread in this thread and returns the message of its done event. */
	static String fetch(CatalogDataFetchThread thread) throws Exception
	{
		// The listener keeps the last event message. An empty invokeAndWait returns only after
		// every event queued earlier on the Swing event thread has run, so a done event delivered
		// there is recorded before the read.
		AtomicReference<String> message = new AtomicReference<String>();
		thread.addThreadDoneListener(e -> message.set(e.getEventMessage()));
		thread.run();
		EventQueue.invokeAndWait(() -> {});
		return message.get();
	}

	@Test
	void sruFillsKnownIsbnAndIssnAndGivesNothingForUnknownIsbn() throws Exception
	{
		Parameter.getInstance().setValue(Parameter.FREMDDATEN_BEZUG, "SRU");
		CatalogDataFetchThread thread = new CatalogDataFetchThread();
		thread.setISBN("978-3-16-148410-0");
		// A null message means the thread found data; the fields below are read from the server's
		// record for this ISBN.
		assertNull(fetch(thread));
		CatalogData cd = thread.getCatalogData();
		assertEquals("Die Bienen im Schulgarten", cd.titel);
		assertEquals("ein Jahr mit dem Volk", cd.untTitel);
		assertEquals("Berger, Anna", cd.autor);
		assertEquals("Gartenbuch-Verlag", cd.verlag);
		assertEquals(2019, cd.erschJahr);
		assertEquals("978-3-16-148410-0", cd.ISBN);
		// For SRU the source is the URL the data came from, so it starts with the local server's
		// base.
		assertTrue(thread.getSource().startsWith(base));

		thread = new CatalogDataFetchThread();
		thread.setISSN("1234-5679");
		fetch(thread);
		assertEquals("Junge Forscher", thread.getCatalogData().titel);

		thread = new CatalogDataFetchThread();
		thread.setISBN("978-0-00-000000-2");
		// For an unknown ISBN the message names that no provider delivered data, and both the data
		// and the source stay null.
		assertEquals(R.getString("Keiner_der_Anbieter_lieferte_Daten_zu_dieser_ISBN"), fetch(thread));
		assertNull(thread.getCatalogData());
		assertNull(thread.getSource());
	}

	/** The fixed ZACK and cover URLs reach the stand-in through the proxy setting. */
	@Test
	void zackAndCoverThroughProxy() throws Exception
	{
		Parameter p = Parameter.getInstance();
		p.setValue(Parameter.FREMDDATEN_BEZUG, "ZACK");
		// With ZACK the provider and cover URLs are fixed in the code, so they only reach the
		// local server through a proxy set to its host and port.
		p.setProxyPortToUse(true);
		p.setProxyHost("127.0.0.1");
		p.setProxyPort(server.getAddress().getPort());
		CatalogDataFetchThread thread = new CatalogDataFetchThread();
		thread.setISBN("3-12-345678-1");
		assertNull(fetch(thread));
		CatalogData cd = thread.getCatalogData();
		assertEquals("Sterne über dem Fjord", cd.titel);
		assertEquals("Lindqvist, Sven", cd.autor);
		assertEquals("Nordlicht", cd.verlag);
		// For this provider the source is the fixed name "dnb" rather than a URL.
		assertEquals("dnb", thread.getSource());

		thread = new CatalogDataFetchThread();
		thread.setISBN("978-0-00-000000-2");
		assertNotNull(fetch(thread));
		assertNull(thread.getSource());

		// fetchAndSave writes the cover to the given path and returns that path; ImageIO.read
		// proves the file is a readable image. For an unknown ISBN it returns null and creates no
		// file.
		String path = ParamLoc.getImageDirectoryPath() + "/M7";
		assertEquals(path, new ImageFetcher().fetchAndSave("3-12-345678-1", path));
		assertNotNull(ImageIO.read(new File(path)));
		assertNull(new ImageFetcher().fetchAndSave("978-0-00-000000-2", ParamLoc.getImageDirectoryPath() + "/M8"));
		assertTrue(!new File(ParamLoc.getImageDirectoryPath() + "/M8").exists());
	}

	/** A provider whose answer arrives in two parts, the record marker line split between them. */
	@Test
	void zackAnswerArrivingInPartsIsRead() throws Exception
	{
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slow.createContext("/", x -> {
			// The body is a marker line padded with String.format to 23 characters before a final
			// "h", followed by a title line. ISO-8859-1 keeps the "ü" as a single byte.
			byte[] mab = ("### " + String.format("%-23sh", "00000nM2.0  00000") + "\n331 Sterne über dem Fjord\n").getBytes(StandardCharsets.ISO_8859_1);
			// A length of 0 makes the HTTP server send the body in chunks, so the two writes below
			// can reach the client as separate parts.
			x.sendResponseHeaders(200, 0);
			try (OutputStream out = x.getResponseBody()) {
				// The first 20 bytes end inside the marker line, and the 300 ms pause lets the
				// reader see them on their own. A parser that handled each read separately would
				// then miss the record.
				out.write(mab, 0, 20);
				out.flush();
				Thread.sleep(300);
				out.write(mab, 20, mab.length - 20);
			} catch (InterruptedException e) {}
		});
		slow.start();
		Parameter p = Parameter.getInstance();
		p.setValue(Parameter.FREMDDATEN_BEZUG, "ZACK");
		p.setProxyPortToUse(true);
		p.setProxyHost("127.0.0.1");
		p.setProxyPort(slow.getAddress().getPort());
		try {
			CatalogDataFetchThread thread = new CatalogDataFetchThread();
			thread.setISBN("3-12-345678-1");
			assertNull(fetch(thread));
			assertEquals("Sterne über dem Fjord", thread.getCatalogData().titel);
			assertEquals("dnb", thread.getSource());
		} finally {
			slow.stop(0);
		}
	}

	/**
	 * The SRU title search joins all its terms with "and" and reads at most its maximum of records;
	 * the best record counts an annotation once.
	 */
	@Test
	void sruQueryAndBestRecord() throws Exception
	{
		XMLMARC21CatalogDataSource cds = new XMLMARC21CatalogDataSource();
		cds.setBaseUrl(base);
		cds.setTitel("Bienen");
		cds.setVolltext("Garten");
		// Both terms are joined by "and". The title term is quoted and URL-encoded, with + for
		// spaces, %3D for '=' and %22 for the quotes.
		assertTrue(cds.getURL().contains("pica.tit+%3D+%22Bienen%22+and+Garten&"), cds.getURL());
		Path three = Files.createTempFile("marc", ".xml");
		Files.writeString(three, "<collection>\n" + "<record>\n<datafield tag=\"245\"><subfield code=\"a\">T</subfield></datafield>\n</record>\n".repeat(3) + "</collection>\n");
		cds.setMaxRecords(2);
		// The file holds three identical records, and the maximum of 2 stops reading after the
		// second.
		assertEquals(2, cds.getFromURL(three.toUri().toString()).size());

		CatalogData dated = new CatalogData();
		dated.autor = "Berger, Anna";
		dated.erschJahr = 2019;
		CatalogData annotated = new CatalogData();
		annotated.annotation = "Ein Jahr im Schulgarten";
		annotated.verlag = "Gartenbuch-Verlag";
		Vector<CatalogData> list = new Vector<CatalogData>();
		list.add(annotated);
		list.add(dated);
		// Each record fills two fields and the annotated one comes first in the list. Expecting
		// the dated record shows that getBestOf does not let the annotation tip the choice.
		assertEquals(dated, CatalogData.getBestOf(list));
	}
}
