package lib.common;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.util.DateString;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import lib.data.DoKata;
import lib.data.DoMedien;

/**
 * Export of the enquiry result as CSV (";" separated, values in double quotes): a header of the
 * column names, then one line per copy of each title (a title without copies gives one line with
 * the copy columns empty), titles in the order of the catalogue. The columns are catalogue and
 * copy columns plus "Verfuegbarkeit", the copy's lending state.
 */
public class ExportKatalogData implements Callable<File>
{
	private String fileName;
	private SessionInterface session;
	private AbstractAttribute[] columns;
	private String charset = "";
	private String whereCondition;

	public ExportKatalogData(String fileName, SessionInterface session, AbstractAttribute[] columns)
	{
		this.fileName = fileName;
		this.session = session;
		this.columns = columns;
	}

	/** charset: a Java charset name, empty for the platform's; whereCondition: the titles, empty for all. */
	public void set(String charset, String whereCondition)
	{
		this.charset = charset == null ? "" : charset;
		this.whereCondition = whereCondition;
	}

	/** Writes the file and returns it. */
	public File call() throws Exception
	{
		File file = new File(fileName);
		DoKata doKata = new DoKata(session);
		DoMedien doMedien = new DoMedien(session);
		// KatalogNi is the same attribute in both lists: it counts as a title column
		Vector<AbstractAttribute> titleColumns = new Vector<AbstractAttribute>(Arrays.asList(DoKata.attributes));
		try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),
				charset.length() == 0 ? Charset.defaultCharset() : Charset.forName(charset)));
				PreparedStatement ps = doKata.getConnection().prepareStatement(
						"select MedienNi from Medien where KatalogNi = ? order by MedienEtik"))
		{
			StringBuilder line = new StringBuilder();
			for (AbstractAttribute a : columns)
				add(line, a.getFieldName());
			out.write(line + "\r\n");
			doKata.select("*", whereCondition, "SortFolge");
			while (doKata.nextRow())
			{
				Vector<Integer> copies = new Vector<Integer>();
				ps.setInt(1, doKata.getIdentifyValueInt());
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
						copies.add(rs.getInt(1));
				}
				if (copies.isEmpty())
					copies.add(null);
				for (Integer medienNi : copies)
				{
					boolean withCopy = medienNi != null && doMedien.load(medienNi);
					line.setLength(0);
					for (AbstractAttribute a : columns)
					{
						if ("Verfuegbarkeit".equals(a.getFieldName()))
							add(line, withCopy ? doMedien.getLendState() : "");
						else if (titleColumns.contains(a))
							add(line, text(doKata.getObject(a.getFieldName())));
						else
							add(line, withCopy ? text(doMedien.getObject(a.getFieldName())) : "");
					}
					out.write(line + "\r\n");
				}
			}
			doKata.closeQuery();
		}
		finally
		{
			doKata.free();
			doMedien.free();
		}
		return file;
	}

	private static String text(Object value)
	{
		if (value instanceof Date)
			return new DateString((Date) value).getEditableDateStringShort();
		return value == null ? "" : value.toString().trim();
	}

	private static void add(StringBuilder line, String value)
	{
		if (line.length() > 0)
			line.append(';');
		line.append('"').append(value.replace("\"", "\"\"")).append('"');
	}
}
