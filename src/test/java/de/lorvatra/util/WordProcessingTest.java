/*
 * Tests RTF template filling with BatchWordProcessing. The template marks bookmarks with bkmkstart
 * and bkmkend groups, and typeTextAtBookmark puts text between them. Between beginWorkingWithTable
 * and endWorkingWithTable, newRow starts another table row for the next values. exec writes one
 * document into a folder under user.home, so the test points user.home at its temporary directory.
 */
package de.lorvatra.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WordProcessingTest
{
	@TempDir
	Path dir;

	@Test
	void fillsBookmarksAndTableRows() throws Exception
	{
		String home = System.getProperty("user.home");
		// The finally block sets user.home back so later tests see the real value.
		System.setProperty("user.home", dir.toString());
		try
		{
			fill();
		}
		finally
		{
			System.setProperty("user.home", home);
		}
	}

	private void fill() throws Exception
	{
		Path template = dir.resolve("invoice.rtf");
		// The template is written as ISO-8859-1. It holds the Nachname bookmark with placeholder
		// XX, a row with Titel and Preis, a row definition, and Summe after the table.
		Files.writeString(template, "{\\rtf1 Dear {\\*\\bkmkstart Nachname}XX{\\*\\bkmkend Nachname},\\par "
			+ "\\trowd\\cellx2000\\cellx4000 {\\*\\bkmkstart Titel}{\\*\\bkmkend Titel}\\cell {\\*\\bkmkstart Preis}{\\*\\bkmkend Preis}\\cell "
			+ "{\\trowd\\cellx2000\\cellx4000\\row }\\pard Sum {\\*\\bkmkstart Summe}{\\*\\bkmkend Summe}}", StandardCharsets.ISO_8859_1);
		AbstractWordProcessing wp = new BatchWordProcessing();
		// With this set to false, the call for Unknown, which has no bookmark, passes without any
		// visible effect.
		wp.setNoteNotMatchingBookmarks(false);
		wp.createNewDocumentFromTemplate(template.toString());
		// The placeholder XX is replaced. ü comes out as the RTF Unicode escape with a ? fallback,
		// and the braces are escaped with backslashes.
		wp.typeTextAtBookmark("Nachname", "Müller {x}");
		wp.typeTextAtBookmark("Unknown", "ignored");
		wp.beginWorkingWithTable();
		wp.typeTextAtBookmark("Titel", "Emil");
		wp.typeTextAtBookmark("Preis", "1,00");
		wp.newRow();
		wp.typeTextAtBookmark("Titel", "Momo");
		wp.typeTextAtBookmark("Preis", "2,00");
		wp.endWorkingWithTable();
		wp.typeTextAtBookmark("Summe", "3,00");
		wp.exec();

		File[] written = dir.resolve(".perpustakaan/documents").toFile().listFiles();
		// exec wrote exactly one document into the documents folder.
		assertEquals(1, written.length);
		String rtf = Files.readString(written[0].toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(rtf.contains("{\\*\\bkmkstart Nachname}M\\u252?ller \\{x\\}{\\*\\bkmkend Nachname}"), rtf);
		// The regex matches a backslash followed by "row ". The result must hold two row ends, one
		// for each filled row.
		assertEquals(2, rtf.split("\\\\row ", -1).length - 1, rtf);
		assertTrue(rtf.indexOf("Emil") < rtf.indexOf("Momo") && rtf.indexOf("Momo") < rtf.indexOf("3,00"), rtf);
		// Equal brace counts show that inserted text did not break the RTF group structure.
		assertEquals(rtf.chars().filter(c -> c == '{').count(), rtf.chars().filter(c -> c == '}').count());

		Path notRtf = dir.resolve("letter.docx");
		Files.writeString(notRtf, "PK...");
		// A file that starts like a ZIP archive rather than RTF is refused with a
		// RuntimeException.
		assertThrows(RuntimeException.class, () -> new InteractiveWordProcessing().createNewDocumentFromTemplate(notRtf.toString()));
	}
}
