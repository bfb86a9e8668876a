/*
 * Tests both report variants. ProportionalListReportByHtml writes an HTML file, adding .html to
 * the given name, and builds table columns from proportions. A row with proportions 4 and 11 gives
 * 15 COL elements and cells spanning 4 and 11 columns. ProportionalListReportDirectly lays lines
 * out on printed pages, and a run against an unknown printer ends with a failure event.
 */
package de.lorvatra.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.middle.ThreadDoneEvent;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProportionalListReportTest
{
	@TempDir
	Path dir;

	@Test
	void htmlRowsSpanTheirProportions() throws Exception
	{
		ProportionalListReportByHtml report = new ProportionalListReportByHtml(dir.resolve("Bestellliste").toString(), "Bestellliste", "Perpustakaan")
		{
			// The report's content comes from runCore, which run calls. The begin and end calls
			// frame the whole document.
			public void runCore()
			{
				beginHtml();
				outputTitle("Bestellliste");
				beginTableNormal();
				// A parameter in a normal table becomes a label cell with a trailing colon and a
				// value cell.
				outputParameter("Stand", "01.02.24");
				endTable();
				setDefaultProportion(new int[] { 4, 11 });
				beginTable();
				// The third array sets each cell's alignment: 2 gives right and 0 gives left, as
				// the expected cells show. The ampersand in the title is escaped as &amp;.
				println(new String[] { "1", "Emil & die Detektive" }, new int[] { 4, 11 }, new int[] { 2, 0 });
				endTable();
				endHtml();
			}
		};
		report.run();
		String html = Files.readString(dir.resolve("Bestellliste.html"), StandardCharsets.UTF_8);
		assertTrue(html.contains("<TR><TD>Stand:</TD><TD>01.02.24</TD></TR>"), html);
		// split with -1 keeps trailing empty pieces, so the number of pieces minus one is the
		// exact count of "<COL ".
		assertEquals(15, html.split("<COL ", -1).length - 1);
		assertTrue(html.contains("<TD colspan=\"4\" align=\"right\">1</TD><TD colspan=\"11\" align=\"left\">Emil &amp; die Detektive</TD>"), html);
		assertTrue(html.trim().endsWith("</HTML>"));
	}

	/**
	 * Fills a title and one two-column row, forces a page feed, records the page number, then adds
	 * 100 lines.
	 */
	static class List extends ProportionalListReportDirectly
	{
		int pages = 0;

		protected void fillList()
		{
			addTitle("Liste");
			setDefaultProportion(new int[] { 10, 25 });
			add(new String[] { "Name:", "Muster" });
			pageFeed();
			// The feed moves to page 1, so page numbers start at 0.
			pages = getCurrentPrintPosition().page;
			for(int i = 0; i < 100; i++)
			{
				add("line " + i);
			}
		}
	}

	@Test
	void directListPagesAndMissingPrinter() throws Exception
	{
		List list = new List();
		// fillList is called directly to lay out pages without printing.
		list.fillList();
		assertEquals(1, list.pages);
		// 100 lines of 10 pt do not fit on the page after the feed
		int lastPage = list.getCurrentPrintPosition().page;
		assertTrue(lastPage >= 2);
		BufferedImage image = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
		PageFormat format = new PageFormat();
		// print answers by page index: the last laid-out page exists, and the one after it does
		// not.
		assertEquals(Printable.PAGE_EXISTS, list.print(image.createGraphics(), format, lastPage));
		assertEquals(Printable.NO_SUCH_PAGE, list.print(image.createGraphics(), format, lastPage + 1));

		Vector<ThreadDoneEvent> events = new Vector<ThreadDoneEvent>();
		List noPrinter = new List();
		noPrinter.setPrinter("No such printer 4711");
		noPrinter.addThreadDoneListener(e -> events.add(e));
		// run on the test thread tries the unknown printer and reports state 9, with the printer
		// name in the message.
		noPrinter.run();
		EventQueue.invokeAndWait(() -> { });
		assertEquals(9, events.get(0).getFinalState());
		assertTrue(events.get(0).getEventMessage().contains("No such printer 4711"));
	}
}
