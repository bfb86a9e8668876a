/*
 * Tests window layout storage and the registry of main frame instances. While layoutStorageDir
 * names a folder, closeInstance stores a dialog's bounds, and the next instance of the same class
 * reads them and reports isLaidOut. Without a folder nothing is restored. noStorage clears the
 * static folder after each test, so later tests start with no layout folder.
 * getOrCreateMainInstance keeps one instance per frame class until it is closed, then creates a
 * new one.
 */
package de.lorvatra.wuic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WindowLayoutTest
{
	public static class TestDialog extends MustDialog
	{
	}

	public static class TestFrame extends MustFrameWithStatusLabel
	{
	}

	@AfterEach
	void noStorage()
	{
		// Static and shared by all windows, so it is cleared even when a test fails midway.
		GlobalInWuicStd.layoutStorageDir = null;
	}

	@Test
	void dialogLayoutIsStoredOnCloseAndReadOnOpen() throws Exception
	{
		GlobalInWuicStd.layoutStorageDir = Files.createTempDirectory("layout").toString();
		TestDialog first = new TestDialog();
		assertFalse(first.isLaidOut());
		first.pack();
		first.setBounds(30, 40, 310, 220);
		first.closeInstance();

		TestDialog second = new TestDialog();
		assertTrue(second.isLaidOut());
		// The second dialog opens with exactly the bounds the first one had when closed.
		assertEquals(new Rectangle(30, 40, 310, 220), second.getBounds());
		second.dispose();

		GlobalInWuicStd.layoutStorageDir = null;
		assertFalse(new TestDialog().isLaidOut(), "no storage without a layout folder");
	}

	@Test
	void oneMainInstancePerFrameClass()
	{
		MustFrameWithStatusLabel f = MustFrameWithStatusLabel.getOrCreateMainInstance(TestFrame.class);
		assertTrue(f instanceof TestFrame);
		// The overload with a second null argument returns the same instance.
		assertSame(f, MustFrameWithStatusLabel.getOrCreateMainInstance(TestFrame.class, null));
		f.closeInstance();
		MustFrameWithStatusLabel g = MustFrameWithStatusLabel.getOrCreateMainInstance(TestFrame.class);
		assertNotSame(f, g, "a closed main instance is replaced");
		g.closeInstance();
	}
}
