package de.lorvatra.print;

import de.lorvatra.io.HtmlFile;
import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.util.Browser;

import java.io.File;
import java.io.IOException;

/**
 * An HTML list whose table columns follow proportions: a table begun with beginTable() is a
 * grid of as many equal columns as the default proportions add up to, and a cell of proportion n
 * spans n of them. Alignment codes: 0 left, 1 centre, 2 right. Margins are in percent of the
 * page width. The file is path + ".html"; presentInBrowser() shows it.
 */
public abstract class ProportionalListReportByHtml extends HTMLOutputThread
{
	private String fileName;
	private int[] defaultProportion;
	private int leftMargin;
	private int rightMargin;

	public ProportionalListReportByHtml(String filePathWithoutExtension, String title, String application) throws IOException
	{
		File file = new File(filePathWithoutExtension + HtmlFile.HTML_FILE_EXTENSION);
		fileName = file.getName();
		setOutputFolder(file.getAbsoluteFile().getParent());
		out = new HtmlFile(file.getPath(), title, application);
	}

	public String getFileName()
	{
		return fileName;
	}

	protected void setDefaultProportion(int[] proportion)
	{
		defaultProportion = proportion;
	}

	protected void setLeftMargin(int percent)
	{
		leftMargin = percent;
	}

	protected void setRightMargin(int percent)
	{
		rightMargin = percent;
	}

	protected void beginHtml()
	{
		out.outputHeader(true);
		out.writelnNonConverted("<DIV style=\"margin-left: " + leftMargin + "%; margin-right: " + rightMargin + "%\">");
	}

	protected void endHtml()
	{
		out.writelnNonConverted("</DIV>");
		out.outputFooter();
		out.close();
	}

	protected void presentInBrowser()
	{
		Browser.visitURL("file://" + out.getFile().getAbsolutePath());
	}

	protected void outputTitle(String title)
	{
		out.writeln("<H1>" + title + "</H1>");
	}

	/** A row "name: value" of a table begun with beginTableNormal(). */
	protected void outputParameter(String name, String value)
	{
		out.writeln("<TR><TD>" + name + (value == null || value.length() == 0 ? "" : ":") + "</TD><TD>" + (value == null ? "" : value) + "</TD></TR>");
	}

	protected void beginTableNormal()
	{
		out.writeln("<TABLE border=\"0\" cellspacing=\"0\" cellpadding=\"2\">");
	}

	protected void beginTable()
	{
		out.writeln("<TABLE width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"2\" style=\"table-layout: fixed\">");
		int sum = 0;
		for(int i = 0; defaultProportion != null && i < defaultProportion.length; i++)
		{
			sum += defaultProportion[i];
		}
		if(sum > 0)
		{
			StringBuilder cols = new StringBuilder("<COLGROUP>");
			for(int i = 0; i < sum; i++)
			{
				cols.append("<COL width=\"").append(100.0 / sum).append("%\">");
			}
			out.writeln(cols.append("</COLGROUP>").toString());
		}
	}

	protected void endTable()
	{
		out.writeln("</TABLE>");
	}

	/** A header row in bold. */
	protected void outputHead(String[] cells, int[] proportion, int[] alignment)
	{
		writeRow("TH", cells, proportion, alignment);
	}

	protected void println(String[] cells)
	{
		writeRow("TD", cells, defaultProportion, null);
	}

	protected void println(String[] cells, int[] proportion, int[] alignment)
	{
		writeRow("TD", cells, proportion, alignment);
	}

	private void writeRow(String tag, String[] cells, int[] proportion, int[] alignment)
	{
		StringBuilder b = new StringBuilder("<TR valign=\"top\">");
		for(int i = 0; i < cells.length; i++)
		{
			b.append('<').append(tag);
			if(proportion != null && i < proportion.length)
			{
				b.append(" colspan=\"").append(proportion[i]).append('"');
			}
			int align = alignment != null && i < alignment.length ? alignment[i] : 0;
			b.append(" align=\"").append(align == 2 ? "right" : align == 1 ? "center" : "left").append("\">");
			b.append(cells[i] == null ? "" : cells[i]).append("</").append(tag).append('>');
		}
		out.writeln(b.append("</TR>").toString());
	}
}
