/*
 * Tests the Code 128 pattern table and the drawing in BarcodeDrawer. Each pattern is a string of
 * widths that alternate bar and space, starting with a bar. The second test builds the expected
 * widths by hand, compares them with getModuleWidths, then reads them back from a rendered image.
 */
package de.lorvatra.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class BarcodeDrawerTest
{
	@Test
	void code128TableIsConsistent()
	{
		HashSet<String> seen = new HashSet<String>();
		// For every value, the widths sum to 11 modules, or 13 for the stop value 106. The bar
		// widths sum to an even number, and each pattern is unique, giving 107 in all.
		for(int v = 0; v < BarcodeDrawer.PATTERNS.length; v++)
		{
			String p = BarcodeDrawer.PATTERNS[v];
			int bars = 0;
			int all = 0;
			for(int i = 0; i < p.length(); i++)
			{
				all += p.charAt(i) - '0';
				// Even indices are bars and odd indices are spaces.
				bars += i % 2 == 0 ? p.charAt(i) - '0' : 0;
			}
			assertEquals(v == 106 ? 13 : 11, all, "value " + v);
			assertEquals(0, bars % 2, "value " + v);
			assertTrue(seen.add(p));
		}
		assertEquals(107, seen.size());
	}

	@Test
	void drawsStartDataCheckAndStop()
	{
		// "AB": values 33, 34; check (104 + 33 + 2*34) % 103 = 102
		String expected = "211214" + "111323" + "131123" + "411131" + "2331112";
		// The expected string is start, A, B, the check symbol, then the 7-width stop.
		assertEquals(expected, BarcodeDrawer.getModuleWidths("AB"));

		BufferedImage image = new BufferedImage(400, 150, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 400, 150);
		// Scale 2 makes one module two pixels wide, so each run is halved when read back. The
		// drawing starts at x 10, so the scan starts at pixel 20.
		g.scale(2, 2);
		new BarcodeDrawer().drawBarcode(g, "AB", 10, 5);
		g.dispose();
		// read the bar and space widths back along a line through the bars
		StringBuilder read = new StringBuilder();
		int y = 2 * 20;
		// The scan starts in black, assuming pixel 20 is the left edge of the first bar.
		boolean black = true;
		int run = 0;
		for(int x = 20; x < 400; x++)
		{
			boolean isBlack = (image.getRGB(x, y) & 0xFFFFFF) == 0;
			if(isBlack == black)
			{
				run++;
			}
			else
			{
				// A run is written only when the colour changes, so the white space after the last
				// stop bar is never added.
				read.append(run / 2);
				black = isBlack;
				run = 1;
			}
		}
		assertEquals(expected, read.toString());
	}
}
