/*
 * Checks that rebuilding the catchword table splits each catalogue row's Schlagwort text into
 * single words, stores each distinct word once and shortens long words. The test saves three
 * catalogue rows and starts the rebuild. It then waits for the rebuild's thread and counts
 * SchlagwKet rows per word.
 */
package lib.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import lib.common.Global;
import lib.data.DoKata;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J24: the rebuild fills the catchword table with each word of Katalog.Schlagwort once. */
class CatchwordBuildActionTest
{
	@BeforeAll
	static void userHome() throws Exception
	{
		// Runs once before the tests, so every path the code derives from user.home points into a
		// new temporary directory for this class.
		System.setProperty("user.home", Files.createTempDirectory("catchw").toString());
	}

	static int count(String word) throws Exception
	{
		try (PreparedStatement ps = Global.getInstance().getMainConnection().prepareStatement("select count(*) from SchlagwKet where Schlagwort = ?"))
		{
			ps.setString(1, word);
			try (ResultSet rs = ps.executeQuery())
			{
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	@Test
	void rebuildHoldsEachWordOnce() throws Exception
	{
		// "Garten" appears in two rows with different spacing around the semicolons, so a count of
		// one shows that words are trimmed and merged. The 70-character word is expected back as
		// its first 60 characters.
		for (String schlagwort : new String[] { "Bienen ; Garten", "Garten;Imkerei; ", "x".repeat(70) })
		{
			DoKata kata = new DoKata();
			kata.newRowWithNextIdentifierAllocation();
			kata.setText("Titel", "Schlagwort-Test");
			kata.setText("Schlagwort", schlagwort);
			kata.save();
		}
		// The constructor starts the work on a background thread. The loop waits up to 20 seconds
		// for each thread whose name starts with the action's localized title; without it the
		// counts would race the rebuild.
		new CatchwordBuildAction(null);
		for (Thread t : Thread.getAllStackTraces().keySet())
		{
			if (t.getName().startsWith(lib.common.R.getString("Schlagwortliste_neu_aufbauen")))
				t.join(20000);
		}
		assertEquals(1, count("Bienen"));
		assertEquals(1, count("Garten"));
		assertEquals(1, count("Imkerei"));
		assertEquals(1, count("x".repeat(60)));
		// The empty piece after the last semicolon must not become a catchword.
		assertEquals(0, count(""));
	}
}
