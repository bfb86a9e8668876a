package de.lorvatra.util;

import de.lorvatra.io.Logger;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills letter templates in RTF. A bookmark is the text between {\*\bkmkstart Name} and
 * {\*\bkmkend Name}; typeTextAtBookmark replaces it. Between beginWorkingWithTable and
 * endWorkingWithTable the bookmarks lie in a table row (\trowd … \row); newRow appends a fresh
 * copy of that row, which the following bookmarks fill. exec() writes every document to
 * <user.home>/.perpustakaan/documents and then prints it (printAndForget) or presents it.
 */
public abstract class AbstractWordProcessing
{
	private List<String> documentNames = new ArrayList<String>();
	private List<StringBuilder> documents = new ArrayList<StringBuilder>();
	private StringBuilder current;
	private boolean noteNotMatchingBookmarks = true;
	private boolean toPrint;

	private boolean inTable;
	private int rowStart = -1;
	private String rowTemplate;

	/** Starts a new document as a copy of the RTF template. */
	public void createNewDocumentFromTemplate(String templatePath)
	{
		try
		{
			String text = new String(Files.readAllBytes(new File(templatePath).toPath()), StandardCharsets.ISO_8859_1);
			if(!text.startsWith("{\\rtf"))
			{
				throw new IOException("No RTF template: " + templatePath);
			}
			current = new StringBuilder(text);
			documents.add(current);
			String name = new File(templatePath).getName();
			documentNames.add(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
			inTable = false;
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** false: bookmarks missing in the template are skipped silently, true: they are logged. */
	public void setNoteNotMatchingBookmarks(boolean note)
	{
		noteNotMatchingBookmarks = note;
	}

	public void typeTextAtBookmark(String bookmark, String text)
	{
		int from = inTable && rowStart >= 0 ? rowStart : 0;
		Matcher start = Pattern.compile("\\{\\\\\\*\\\\bkmkstart\\s+" + Pattern.quote(bookmark) + "\\s*\\}").matcher(current);
		if(!start.find(from))
		{
			if(noteNotMatchingBookmarks)
			{
				Logger.getInstance().warn(getClass(), "bookmark not in template: " + bookmark);
			}
			return;
		}
		if(inTable && rowStart < 0)
		{
			rememberRow(start.start());
		}
		Matcher end = Pattern.compile("\\{\\\\\\*\\\\bkmkend\\s+" + Pattern.quote(bookmark) + "\\s*\\}").matcher(current);
		int contentEnd = end.find(start.end()) ? end.start() : start.end();
		current.replace(start.end(), contentEnd, escape(text == null ? "" : text));
	}

	public void beginWorkingWithTable()
	{
		inTable = true;
		rowStart = -1;
		rowTemplate = null;
	}

	/** Appends a copy of the table row as it was before filling; later bookmarks fill the copy. */
	public void newRow()
	{
		if(rowTemplate == null)
		{
			return;
		}
		int insertAt = getRowEnd(rowStart);
		current.insert(insertAt, rowTemplate);
		rowStart = insertAt;
	}

	public void endWorkingWithTable()
	{
		inTable = false;
		rowStart = -1;
		rowTemplate = null;
	}

	/** The documents are printed rather than shown. */
	public void printAndForget()
	{
		toPrint = true;
	}

	/** Writes all documents and prints or presents each. */
	public void exec() throws IOException
	{
		File folder = new File(System.getProperty("user.home"), ".perpustakaan" + File.separator + "documents");
		folder.mkdirs();
		String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new java.util.Date());
		for(int i = 0; i < documents.size(); i++)
		{
			File file = new File(folder, documentNames.get(i) + "_" + stamp + "_" + (i + 1) + ".rtf");
			Files.write(file.toPath(), documents.get(i).toString().getBytes(StandardCharsets.ISO_8859_1));
			Logger.getInstance().info(getClass(), "document written: " + file);
			try
			{
				if(toPrint)
				{
					if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.PRINT))
					{
						Desktop.getDesktop().print(file);
					}
					else
					{
						Logger.getInstance().info(getClass(), "no desktop printing, not printed: " + file);
					}
				}
				else
				{
					present(file);
				}
			}
			catch(IOException e)
			{
				// the document is written; a desktop that cannot open it only costs the viewing
				Logger.getInstance().error(getClass(), e);
			}
		}
		documents.clear();
		documentNames.clear();
	}

	/** Hands a written document to the user. */
	protected abstract void present(File document) throws IOException;

	private void rememberRow(int bookmarkPos)
	{
		int start = current.lastIndexOf("\\trowd", bookmarkPos);
		if(start < 0)
		{
			return;
		}
		rowStart = start;
		rowTemplate = current.substring(start, getRowEnd(start));
	}

	/** End of the row beginning at from: after its \row and the braces still open in it. */
	private int getRowEnd(int from)
	{
		Matcher row = Pattern.compile("\\\\row(?![a-z])").matcher(current);
		if(!row.find(from + 1))
		{
			return current.length();
		}
		int end = row.end();
		int depth = 0;
		for(int i = from; i < end; i++)
		{
			char c = current.charAt(i);
			if(c == '\\')
			{
				i++;
			}
			else if(c == '{')
			{
				depth++;
			}
			else if(c == '}')
			{
				depth--;
			}
		}
		while(depth > 0 && end < current.length())
		{
			char c = current.charAt(end++);
			if(c == '}')
			{
				depth--;
			}
		}
		return end;
	}

	private static String escape(String text)
	{
		StringBuilder b = new StringBuilder();
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if(c == '\\' || c == '{' || c == '}')
			{
				b.append('\\').append(c);
			}
			else if(c == '\n')
			{
				b.append("\\line ");
			}
			else if(c == '\r')
			{
			}
			else if(c < 128)
			{
				b.append(c);
			}
			else
			{
				b.append("\\u").append((int) (short) c).append('?');
			}
		}
		return b.toString();
	}
}
