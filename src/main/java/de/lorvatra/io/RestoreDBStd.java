package de.lorvatra.io;

import de.lorvatra.dataobj.DataObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Restores the tables of the database from a backup file. The file is text in the given
 * charset (UTF-8 if none):
 * <pre>
 * PERPUSTAKAAN BACKUP
 * TABLE &lt;tab&gt; name &lt;tab&gt; row count
 * column names, tab separated
 * one line per row, values tab separated
 * (next TABLE …)
 * </pre>
 * In values \N stands for NULL, \\ for \, \t for tab, \n for line feed and \r for carriage
 * return. Dates are written yyyy-mm-dd, times hh:mm:ss, booleans TRUE/FALSE, decimals with a
 * point. A file that does not begin with the header line is no backup.
 */
public class RestoreDBStd
{
	private static final String HEADER = "PERPUSTAKAAN BACKUP";

	/** What the backup holds of one table. */
	public static class EntryInformation
	{
		public String tableName;
		public int itemCount;
	}

	private String fileName;
	private Charset charset;
	private Map<String, EntryInformation> entries;

	public RestoreDBStd(String fileName, String charsetName)
	{
		this.fileName = fileName;
		charset = charsetName != null && Charset.isSupported(charsetName) ? Charset.forName(charsetName) : StandardCharsets.UTF_8;
	}

	/**
	 * The entry of the table (name case-insensitive); null if the file cannot be read, is no
	 * backup or lacks the table.
	 */
	public EntryInformation getEntryInformation(String tableName)
	{
		if(entries == null)
		{
			entries = new HashMap<String, EntryInformation>();
			try(BufferedReader reader = open())
			{
				if(reader != null)
				{
					String line;
					while((line = reader.readLine()) != null)
					{
						if(line.startsWith("TABLE\t"))
						{
							String[] parts = line.split("\t");
							EntryInformation entry = new EntryInformation();
							entry.tableName = parts[1];
							entry.itemCount = Integer.parseInt(parts[2].trim());
							entries.put(entry.tableName.toUpperCase(), entry);
							for(int i = 0; i <= entry.itemCount; i++)
							{
								readLine(reader);
							}
						}
					}
				}
			}
			catch(IOException | RuntimeException e)
			{
				Logger.getInstance().error(getClass(), e);
				entries.clear();
			}
		}
		return entries.get(tableName.toUpperCase());
	}

	/**
	 * Replaces the rows of every table of dataObjects that the backup holds; other tables stay as
	 * they are. All happens in one transaction. Returns the number of rows written.
	 */
	public int restore(Connection connection, DataObject[] dataObjects) throws IOException, SQLException
	{
		Map<String, String> known = new HashMap<String, String>();
		for(DataObject dataObject : dataObjects)
		{
			known.put(dataObject.getTableName().toUpperCase(), dataObject.getTableName());
		}
		int rows = 0;
		boolean autoCommit = connection.getAutoCommit();
		connection.setAutoCommit(false);
		try(BufferedReader reader = open())
		{
			if(reader == null)
			{
				throw new IOException("No backup file: " + fileName);
			}
			String line;
			while((line = reader.readLine()) != null)
			{
				if(!line.startsWith("TABLE\t"))
				{
					continue;
				}
				String[] parts = line.split("\t");
				String table = known.get(parts[1].toUpperCase());
				int count = Integer.parseInt(parts[2].trim());
				String[] columns = readLine(reader).split("\t");
				if(table == null)
				{
					Logger.getInstance().warn(getClass(), "backup table not in database, skipped: " + parts[1]);
					for(int i = 0; i < count; i++)
					{
						readLine(reader);
					}
					continue;
				}
				rows += restoreTable(connection, reader, table, columns, count);
			}
			connection.commit();
		}
		catch(IOException | SQLException | RuntimeException e)
		{
			connection.rollback();
			throw e;
		}
		finally
		{
			connection.setAutoCommit(autoCommit);
		}
		return rows;
	}

	private int restoreTable(Connection connection, BufferedReader reader, String table, String[] columns, int count) throws IOException, SQLException
	{
		StringBuilder sql = new StringBuilder("insert into " + table + " (");
		for(int i = 0; i < columns.length; i++)
		{
			if(!columns[i].matches("[A-Za-z_][A-Za-z0-9_]*"))
			{
				throw new IOException("Invalid column name in backup: " + columns[i]);
			}
			sql.append(i > 0 ? ", " : "").append(columns[i]);
		}
		sql.append(") values (").append("?, ".repeat(columns.length - 1)).append("?)");
		try(Statement delete = connection.createStatement(); PreparedStatement insert = connection.prepareStatement(sql.toString()))
		{
			delete.executeUpdate("delete from " + table);
			for(int r = 0; r < count; r++)
			{
				String[] values = readLine(reader).split("\t", -1);
				if(values.length != columns.length)
				{
					throw new IOException("Row " + (r + 1) + " of " + table + " has " + values.length + " values for " + columns.length + " columns");
				}
				for(int c = 0; c < values.length; c++)
				{
					insert.setString(c + 1, unescape(values[c]));
				}
				insert.executeUpdate();
			}
		}
		Logger.getInstance().info(getClass(), "restored " + table + ": " + count);
		return count;
	}

	/** A reader positioned after the header line, or null if the file is no backup. */
	private BufferedReader open() throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), charset));
		String first = reader.readLine();
		if(first != null && first.startsWith("\uFEFF"))
		{
			first = first.substring(1);
		}
		if(first == null || !first.trim().equals(HEADER))
		{
			reader.close();
			return null;
		}
		return reader;
	}

	private static String readLine(BufferedReader reader) throws IOException
	{
		String line = reader.readLine();
		if(line == null)
		{
			throw new IOException("Backup file ends too early");
		}
		return line;
	}

	private static String unescape(String value)
	{
		if(value.equals("\\N"))
		{
			return null;
		}
		if(value.indexOf('\\') < 0)
		{
			return value;
		}
		StringBuilder b = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if(c == '\\' && i + 1 < value.length())
			{
				char n = value.charAt(++i);
				b.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			}
			else
			{
				b.append(c);
			}
		}
		return b.toString();
	}
}
