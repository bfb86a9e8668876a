/*
 * Checks HtmlFile and ICalParser. The first test writes a small HTML report and reads the file
 * back as UTF-8. It looks for the title, the escaped text, the table cells and the closing tag.
 * The second test parses an iCalendar text held in a string and checks each event's dates and
 * text.
 */
package de.lorvatra.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HtmlFileTest
{
	@TempDir
	Path dir;

	@Test
	void writesReportWithConversion() throws Exception
	{
		// The test does not create the Ausleihen folder, so the file can only be read back if
		// HtmlFile creates its parent directory.
		Path file = dir.resolve("Ausleihen/Prot_1.html");
		HtmlFile out = new HtmlFile(file.toString(), "Ausleihprotokoll", "Perpustakaan");
		out.outputHeader(true);
		// writeln escapes its text, so the umlaut becomes &uuml; and the ampersand &amp;.
		// writelnNonConverted passes its entity and tag through unchanged, as the next assertions
		// show.
		out.writeln("<H1>Rückgabe & Co</H1>");
		out.writelnNonConverted("&nbsp;</td>");
		out.beginTable();
		out.writeTableRow(new String[] { "a", "b" });
		out.beginRow();
		// outTD writes the number 1987 as plain cell text, while outTDb wraps its text in B tags
		// inside the cell.
		out.outTD(1987);
		out.outTDb("Titel");
		out.endRow();
		out.endTable();
		out.outputFooter();
		out.close();
		String html = Files.readString(file, StandardCharsets.UTF_8);
		assertTrue(html.contains("<TITLE>Ausleihprotokoll</TITLE>"));
		assertTrue(html.contains("<H1>R&uuml;ckgabe &amp; Co</H1>"));
		assertTrue(html.contains("&nbsp;</td>"));
		assertTrue(html.contains("<TR><TD>a</TD><TD>b</TD></TR>"));
		assertTrue(html.contains("<TD>1987</TD>") && html.contains("<TD><B>Titel</B></TD>"));
		// trim is needed because the footer may end with a line break after the closing tag.
		assertTrue(html.trim().endsWith("</HTML>"));
	}

	@Test
	void icalEventsWithInclusiveEnd() throws Exception
	{
		// The SUMMARY is folded: the line that starts with a space continues the one before, so
		// "Weihnachts" and "ferien" join with no space, and the escaped comma becomes a plain
		// comma. DTEND 20250107 is expected back as 2025-01-06, so the parser stores an inclusive
		// end.
		String ics = "BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nDTSTART;VALUE=DATE:20241223\r\nDTEND;VALUE=DATE:20250107\r\n"
			+ "SUMMARY:Weihnachts\r\n ferien\\, Schule\r\nEND:VEVENT\r\nBEGIN:VEVENT\r\nDTSTART:20250501T080000Z\r\nDESCRIPTION:Feiertag\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
		Vector<ICalParser.Event> events = new ICalParser().getEvents(new BufferedReader(new StringReader(ics)));
		assertEquals(2, events.size());
		assertEquals(Date.valueOf("2024-12-23"), events.get(0).begin);
		assertEquals(Date.valueOf("2025-01-06"), events.get(0).end);
		assertEquals("Weihnachtsferien, Schule", events.get(0).description);
		// The second event has only a DTSTART with a time, and its end is expected on that same
		// day. Its text comes from DESCRIPTION, since it has no SUMMARY.
		assertEquals(Date.valueOf("2025-05-01"), events.get(1).end);
		assertEquals("Feiertag", events.get(1).description);
	}
}
