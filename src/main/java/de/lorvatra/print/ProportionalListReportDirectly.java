/*
 * Lays out a printed list in memory first, then paints it page by page. runCore fixes the page
 * format and then calls fillList, whose add, addTitle, addTableHeader and addEmptyLine calls go
 * through addLine. addLine advances a running page and vertical offset and records each line with
 * both. When the job prints, print() draws only the recorded lines of the requested page. The font
 * and proportion setters affect only the lines added after them.
 */
package de.lorvatra.print;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleBatchThread;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Line2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;

/**
 * A list printed directly on the printer named by setPrinter (the default printer if none).
 * fillList() collects the lines; they are laid out on pages of getPageFormat() as they come, in
 * columns whose widths follow the given proportions of the printable width. A missing printer
 * ends the run with a logged error and the event message.
 */
public abstract class ProportionalListReportDirectly extends InterruptibleBatchThread implements Printable
{
	/** Where the next line goes: its page (from 0). */
	public static class PrintPosition
	{
		public int page;
	}

	/**
	 * One laid-out line; baseline is measured from the top of the imageable area of its page.
	 */
	private static class Line
	{
		int page;
		double baseline;
		Font font;
		String[] cells;
		int[] proportion;
		boolean underlined;
	}

	/**
	 * Measures fonts without a Graphics (identity transform, antialiased, fractional metrics),
	 * because lines are laid out before any page is drawn.
	 */
	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

	private String printerName;
	private PageFormat pageFormat;
	private Font defaultFont = new Font("SansSerif", Font.PLAIN, 10);
	private Font font = defaultFont;
	private int[] defaultProportion;
	private List<Line> lines = new ArrayList<Line>();
	/**
	 * Page of the next line and its offset from the top of the imageable area; pageFeed and
	 * addLine keep them in step.
	 */
	private int page;
	private double y;

	/** Adds the lines of the list. */
	protected abstract void fillList();

	public String getPrinterJobName()
	{
		return getClass().getSimpleName();
	}

	protected PageFormat getPageFormat(PrinterJob printerJob)
	{
		return printerJob.defaultPage();
	}

	protected void setPrinter(String printerName)
	{
		this.printerName = printerName;
	}

	protected void runCore() throws Exception
	{
		PrintService service = SimplePrinting.findPrintService(printerName);
		if(service == null)
		{
			Logger.getInstance().error(getClass(), "printer not found: " + printerName);
			setEventErrorMessage("Printer not found: " + printerName);
			return;
		}
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintService(service);
		job.setJobName(getPrinterJobName());
		// Must come before fillList so that addLine breaks pages by this format's imageable
		// height.
		pageFormat = getPageFormat(job);
		fillList();
		// A cancelled run or an empty list sends nothing to the printer.
		if(isToRun() && !lines.isEmpty())
		{
			job.setPrintable(this, pageFormat);
			job.print();
		}
	}

	public int print(Graphics graphics, PageFormat format, int pageIndex) throws PrinterException
	{
		// page is the last page any line was put on, so higher indexes end the job.
		if(lines.isEmpty() || pageIndex > page)
		{
			return NO_SUCH_PAGE;
		}
		Graphics2D g = (Graphics2D) graphics;
		double width = format.getImageableWidth();
		for(Line line : lines)
		{
			if(line.page != pageIndex)
			{
				continue;
			}
			g.setFont(line.font);
			int sum = 0;
			for(int i = 0; line.proportion != null && i < line.cells.length && i < line.proportion.length; i++)
			{
				sum += line.proportion[i];
			}
			double x = format.getImageableX();
			double top = format.getImageableY();
			for(int i = 0; i < line.cells.length; i++)
			{
				// With a printable width of 500 and proportions {10, 25}, the columns are 142.9
				// and 357.1 wide. Without proportions, or beyond them, a cell takes the rest of
				// the width, so a one-cell title spans the full line.
				double columnWidth = sum > 0 && i < line.proportion.length ? width * line.proportion[i] / sum : width - (x - format.getImageableX());
				// The 4 units kept free separate a cut text from the next column.
				String text = fit(g, line.cells[i] == null ? "" : line.cells[i], columnWidth - 4);
				g.drawString(text, (float) x, (float) (top + line.baseline));
				x += columnWidth;
			}
			if(line.underlined)
			{
				// The underline sits one descent below the baseline, under the letters'
				// descenders.
				double underline = top + line.baseline + line.font.getLineMetrics("Xg", FRC).getDescent();
				g.draw(new Line2D.Double(format.getImageableX(), underline, format.getImageableX() + width, underline));
			}
		}
		return PAGE_EXISTS;
	}

	private static String fit(Graphics2D g, String text, double maxWidth)
	{
		// Drops characters from the end until the text fits; the result may be empty.
		while(text.length() > 0 && g.getFontMetrics().stringWidth(text) > maxWidth)
		{
			text = text.substring(0, text.length() - 1);
		}
		return text;
	}

	protected PrintPosition getCurrentPrintPosition()
	{
		PrintPosition position = new PrintPosition();
		position.page = page;
		return position;
	}

	protected Font getDefaultFont()
	{
		return defaultFont;
	}

	protected void setFont(Font font)
	{
		this.font = font;
	}

	protected void resetFont()
	{
		font = defaultFont;
	}

	/** Column proportions of the following rows, e.g. {10, 25}: the first column takes 10/35. */
	protected void setDefaultProportion(int[] proportion)
	{
		defaultProportion = proportion;
	}

	protected void addTitle(String title)
	{
		Font old = font;
		// The title is always derived from the default font, in bold at 1.5 times its size,
		// whatever font is current.
		font = defaultFont.deriveFont(Font.BOLD, defaultFont.getSize2D() * 1.5f);
		addLine(new String[] { title }, null, false);
		font = old;
		addEmptyLine(0.5);
	}

	protected void addTableHeader(String[] cells)
	{
		Font old = font;
		font = font.deriveFont(Font.BOLD);
		addLine(cells, defaultProportion, true);
		font = old;
		addEmptyLine(0.3);
	}

	protected void add(String[] cells)
	{
		addLine(cells, defaultProportion, false);
	}

	/** A line over the full width. */
	protected void add(String text)
	{
		addLine(new String[] { text }, null, false);
	}

	protected void addEmptyLine()
	{
		addEmptyLine(1.0);
	}

	/** Moves down by factor line heights of the current font. */
	protected void addEmptyLine(double factor)
	{
		y += factor * getLineHeight();
	}

	/** The following lines start on a new page. */
	protected void pageFeed()
	{
		page++;
		y = 0;
	}

	private void addLine(String[] cells, int[] proportion, boolean underlined)
	{
		double height = getLineHeight();
		double pageHeight = pageFormat != null ? pageFormat.getImageableHeight() : new PageFormat().getImageableHeight();
		// The y > 0 check lets a line taller than the page stand alone on a fresh page rather than
		// feeding pages endlessly.
		if(y > 0 && y + height > pageHeight)
		{
			pageFeed();
		}
		Line line = new Line();
		line.page = page;
		line.baseline = y + font.getLineMetrics("Xg", FRC).getAscent();
		line.font = font;
		line.cells = cells;
		line.proportion = proportion;
		line.underlined = underlined;
		lines.add(line);
		y += height;
	}

	private double getLineHeight()
	{
		LineMetrics metrics = font.getLineMetrics("Xg", FRC);
		// The height includes leading, so consecutive lines of one font are spaced evenly.
		return metrics.getAscent() + metrics.getDescent() + metrics.getLeading();
	}
}
