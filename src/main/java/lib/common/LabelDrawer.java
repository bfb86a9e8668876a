package lib.common;

import de.lorvatra.print.SimplePrinting;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Draws a spine label (one page): the Systematik group and its addition, on one line or two as the
 * signature layout (SIGNATUR_FELDZAHL) says, left margin and font sizes from the label settings,
 * centred if so set. Format 1 is the narrow tape of a Brother PT-2420PC: one small line.
 */
public class LabelDrawer implements Printable
{
	/** The two parts of the signature printed on the label. */
	public class LabelData
	{
		private final String systemId;
		private final String signFort;

		public LabelData(String systemId, String signFort)
		{
			this.systemId = systemId == null ? "" : systemId.trim();
			this.signFort = signFort == null ? "" : signFort.trim();
		}
	}

	private LabelData data;
	private int format;

	public void setData(LabelData data)
	{
		this.data = data;
	}

	public void setFormat(int format)
	{
		this.format = format;
	}

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
	{
		if (pageIndex > 0 || data == null)
			return NO_SUCH_PAGE;
		Parameter parameter = Parameter.getInstance();
		String[] lines;
		int[] sizes;
		if (format == 1 || "1".equals(parameter.getValue(Parameter.SIGNATUR_FELDZAHL)))
		{
			lines = new String[] { (data.systemId + " " + data.signFort).trim() };
			sizes = new int[] { format == 1 ? 10 : size(parameter.getBreSize1()) };
		}
		else
		{
			lines = new String[] { data.systemId, data.signFort };
			sizes = new int[] { size(parameter.getBreSize1()), size(parameter.getBreSize2()) };
		}
		boolean centred = parameter.getValueAsBoolean(Parameter.CENTER_BOOK_LABEL);
		Graphics2D g = (Graphics2D) graphics;
		g.setColor(Color.BLACK);
		double left = pageFormat.getImageableX() + SimplePrinting.getPx(parameter.getBreLeftM());
		double y = pageFormat.getImageableY();
		for (int i = 0; i < lines.length; i++)
		{
			g.setFont(new Font("SansSerif", Font.BOLD, sizes[i]));
			FontMetrics metrics = g.getFontMetrics();
			y += metrics.getAscent();
			double x = centred ? pageFormat.getImageableX()
					+ (pageFormat.getImageableWidth() - metrics.stringWidth(lines[i])) / 2 : left;
			g.drawString(lines[i], (float) x, (float) y);
			y += metrics.getDescent();
		}
		return PAGE_EXISTS;
	}

	/** A font size of the settings; 0 is the standard size. */
	private static int size(int setting)
	{
		return setting > 0 ? setting : 12;
	}
}
