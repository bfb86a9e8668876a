package de.lorvatra.dataobj;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.InterruptibleBatchThread;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Database repair as a batch thread: runs the statements of getSQLStatements() ({label, statement}),
 * raises the id counters of getIDCorrections() ({id column, table}) in the id table to the highest
 * id used, then calls doSpecials(). Every step adds a line "label: count" to the report.
 */
public abstract class DbRepairStd extends InterruptibleBatchThread
{
	private final Connection connection;
	private final DataObject idTable;
	private final StringBuilder report = new StringBuilder();

	public DbRepairStd(String connectionName, Connection connection, DataObject idTable)
	{
		setName(connectionName);
		this.connection = connection;
		this.idTable = idTable;
	}

	protected abstract String[][] getSQLStatements();

	protected abstract String[][] getIDCorrections();

	protected abstract void doSpecials();

	protected void report(String label, int count)
	{
		String line = label + ": " + count;
		report.append(line).append('\n');
		Logger.getInstance().info(getClass(), line);
	}

	/** The report lines written so far. */
	public String getReport()
	{
		return report.toString();
	}

	@Override
	protected void runCore() throws Exception
	{
		for (String[] step : getSQLStatements())
		{
			if (!isToRun())
				return;
			setStatusInformation(step[0]);
			try (Statement st = connection.createStatement())
			{
				report(step[0], st.executeUpdate(step[1]));
			}
			catch (SQLException e)
			{
				Logger.getInstance().error(getClass(), step[1] + ": " + e);
			}
		}
		for (String[] correction : getIDCorrections())
		{
			if (!isToRun())
				return;
			setStatusInformation(correction[1]);
			try
			{
				report(idTable.getTableName() + " " + correction[1], correctId(correction[0], correction[1]));
			}
			catch (SQLException e)
			{
				Logger.getInstance().error(getClass(), correction[1] + ": " + e);
			}
		}
		doSpecials();
	}

	/** Returns 1 if the counter of the table had to be raised (or created for a filled table), else 0. */
	private int correctId(String idColumn, String table) throws SQLException
	{
		String ident = idTable.getTableName();
		String nameColumn = idTable.getAttributes()[0].getFieldName();
		String idValueColumn = idTable.getAttributes()[1].getFieldName();
		int max;
		try (Statement st = connection.createStatement();
				ResultSet rs = st.executeQuery("SELECT MAX(" + idColumn + ") FROM " + table))
		{
			max = rs.next() ? rs.getInt(1) : 0;
		}
		Integer last = null;
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT " + idValueColumn + " FROM " + ident + " WHERE UPPER(" + nameColumn + ") = UPPER(?)"))
		{
			ps.setString(1, table);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
					last = rs.getInt(1);
			}
		}
		if (last == null ? max == 0 : last >= max)
			return 0;
		String sql = last == null
				? "INSERT INTO " + ident + " (" + idValueColumn + ", " + nameColumn + ") VALUES (?, ?)"
				: "UPDATE " + ident + " SET " + idValueColumn + " = ? WHERE UPPER(" + nameColumn + ") = UPPER(?)";
		try (PreparedStatement ps = connection.prepareStatement(sql))
		{
			ps.setInt(1, max);
			ps.setString(2, table);
			ps.executeUpdate();
		}
		return 1;
	}
}
