package de.lorvatra.print;

import de.lorvatra.util.KeyValuePairNum;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws a Code 128 barcode (code set B: printable ASCII; other characters become '?') with the
 * text below it. One module is one printer unit (1/72 inch) wide, the bars are 30 units high.
 */
public class BarcodeDrawer
{
	static final String[] PATTERNS = {
		"212222", "222122", "222221", "121223", "121322", "131222", "122213", "122312", "132212", "221213",
		"221312", "231212", "112232", "122132", "122231", "113222", "123122", "123221", "223211", "221132",
		"221231", "213212", "223112", "312131", "311222", "321122", "321221", "312212", "322112", "322211",
		"212123", "212321", "232121", "111323", "131123", "131321", "112313", "132113", "132311", "211313",
		"231113", "231311", "112133", "112331", "132131", "113123", "113321", "133121", "313121", "211331",
		"231131", "213113", "213311", "213131", "311123", "311321", "331121", "312113", "312311", "332111",
		"314111", "221411", "431111", "111224", "111422", "121124", "121421", "141122", "141221", "112214",
		"112412", "122114", "122411", "142112", "142211", "241211", "221114", "413111", "241112", "134111",
		"111242", "121142", "121241", "114212", "124112", "124211", "411212", "421112", "421211", "212141",
		"214121", "412121", "111143", "111341", "131141", "114113", "114311", "411113", "411311", "113141",
		"114131", "311141", "411131", "211412", "211214", "211232", "2331112" };

	private static final int START_B = 104;
	private static final int STOP = 106;
	private static final int HEIGHT = 30;

	/** The barcode types offered for labels. */
	public static KeyValuePairNum[] getAvailableBarcodeTypes()
	{
		return new KeyValuePairNum[] { new KeyValuePairNum(0, "Code 128") };
	}

	/** Draws the barcode of code with its top left corner at x, y. */
	public void drawBarcode(Graphics2D g, String code, int x, int y)
	{
		String widths = getModuleWidths(code);
		Color old = g.getColor();
		g.setColor(Color.BLACK);
		double pos = x;
		for(int i = 0; i < widths.length(); i++)
		{
			int w = widths.charAt(i) - '0';
			if(i % 2 == 0)
			{
				g.fill(new Rectangle2D.Double(pos, y, w, HEIGHT));
			}
			pos += w;
		}
		Font oldFont = g.getFont();
		g.setFont(new Font("SansSerif", Font.PLAIN, 8));
		FontMetrics metrics = g.getFontMetrics();
		int textX = x + (int) ((pos - x - metrics.stringWidth(code)) / 2);
		g.drawString(code, textX, y + HEIGHT + metrics.getAscent());
		g.setFont(oldFont);
		g.setColor(old);
	}

	/** Bar and space widths in modules, bar first: start B, data, check symbol, stop. */
	static String getModuleWidths(String code)
	{
		StringBuilder b = new StringBuilder(PATTERNS[START_B]);
		int sum = START_B;
		for(int i = 0; i < code.length(); i++)
		{
			char c = code.charAt(i);
			int value = c >= 32 && c < 128 ? c - 32 : '?' - 32;
			b.append(PATTERNS[value]);
			sum += (i + 1) * value;
		}
		b.append(PATTERNS[sum % 103]).append(PATTERNS[STOP]);
		return b.toString();
	}
}
