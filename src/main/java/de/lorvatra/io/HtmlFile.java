/*
 * Writes an HTML 4.01 report through one buffered UTF-8 PrintWriter that the constructor opens. A
 * report is written as outputHeader, then body content such as text, tables and page breaks, then
 * outputFooter and finally close. Text given to writeln or println goes through convert, so &
 * becomes &amp; and each non-ASCII character is replaced by Miscellaneous.getReplacement. The cell
 * and table header methods insert their text unchanged, so callers have to escape it themselves.
 */
package de.lorvatra.io;

import de.lorvatra.util.Miscellaneous;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes an HTML report file (UTF-8). writeln and println convert their text (&amp; and
 * non-ASCII characters become entities, markup stays); the table cell methods write their text as
 * given, writelnNonConverted writes raw.
 */
public class HtmlFile
{
	public static final String HTML_FILE_EXTENSION = ".html";

	private File file;
	private String title;
	private String application;
	private PrintWriter out;

	/** Creates the file (and its folder) at path. */
	public HtmlFile(String path, String title, String application) throws IOException
	{
		this.file = new File(path);
		this.title = title;
		this.application = application;
		// getAbsoluteFile gives a bare file name a parent, the working directory; the null check
		// covers a path at the file system root.
		File parent = file.getAbsoluteFile().getParentFile();
		if(parent != null)
		{
			parent.mkdirs();
		}
		// Opening the stream truncates any existing file at this path.
		out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)));
	}

	public File getFile()
	{
		return file;
	}

	public void outputHeader()
	{
		outputHeader(false);
	}

	/**
	 * Writes the document head and opens the body; withStyle adds a style sheet for printing
	 * (sans-serif text, padded cells, tables kept together in rows).
	 */
	public void outputHeader(boolean withStyle)
	{
		out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
		out.println("<HTML>");
		out.println("<HEAD>");
		out.println("<META http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
		out.println("<META name=\"generator\" content=\"" + Miscellaneous.getReplacement(application) + "\">");
		out.println("<TITLE>" + Miscellaneous.getReplacement(title) + "</TITLE>");
		if(withStyle)
		{
			out.println("<STYLE type=\"text/css\">body { font-family: sans-serif; } td, th { padding: 2px 4px; } tr { page-break-inside: avoid; }</STYLE>");
		}
		out.println("</HEAD>");
		out.println("<BODY>");
	}

	public void outputFooter()
	{
		out.println("</BODY>");
		out.println("</HTML>");
	}

	public void close()
	{
		// Closing flushes the buffered writer; without it, the end of the report may never reach
		// the file.
		out.close();
	}

	public void writeln(String s)
	{
		out.println(convert(s));
	}

	public void println(String s)
	{
		writeln(s);
	}

	public void writelnNonConverted(String s)
	{
		out.println(s);
	}

	public void pageBreak()
	{
		out.println("<DIV style=\"page-break-after: always\"></DIV>");
	}

	public void beginTable()
	{
		out.println("<TABLE>");
	}

	public void endTable()
	{
		out.println("</TABLE>");
	}

	public void beginRow()
	{
		out.println("<TR>");
	}

	public void endRow()
	{
		out.println("</TR>");
	}

	public void outTD(String s)
	{
		out.println("<TD>" + s + "</TD>");
	}

	public void outTD(int i)
	{
		outTD(String.valueOf(i));
	}

	/** A cell in bold. */
	public void outTDb(String s)
	{
		outTD("<B>" + s + "</B>");
	}

	public void writeTableHeader(String[] cells)
	{
		// print keeps the whole row on one line of the file; only the closing tag ends it.
		out.print("<TR>");
		for(String cell : cells)
		{
			out.print("<TH>" + cell + "</TH>");
		}
		out.println("</TR>");
	}

	public void writeTableRow(String[] cells)
	{
		out.print("<TR>");
		for(String cell : cells)
		{
			out.print("<TD>" + cell + "</TD>");
		}
		out.println("</TR>");
	}

	private static String convert(String s)
	{
		// A null text writes an empty line, not the word null.
		if(s == null)
		{
			return "";
		}
		StringBuilder b = new StringBuilder(s.length() + 16);
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if(c == '&')
			{
				// Only & is escaped; < and > are ASCII and pass through, so markup in writeln text
				// still works.
				b.append("&amp;");
			}
			else if(c < 128)
			{
				b.append(c);
			}
			else
			{
				// For a character outside the Basic Multilingual Plane, codePointAt returns the
				// whole surrogate pair; the extra increment skips the low surrogate so that it is
				// not replaced a second time.
				b.append(Miscellaneous.getReplacement(new String(Character.toChars(s.codePointAt(i)))));
				if(Character.isHighSurrogate(c))
				{
					i++;
				}
			}
		}
		return b.toString();
	}
}
