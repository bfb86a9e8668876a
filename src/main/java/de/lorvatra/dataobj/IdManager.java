package de.lorvatra.dataobj;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Allocates record ids from the counters in table Ident (TabName, LetzteId). A missing counter is
 * created with the highest id the table holds.
 */
public class IdManager
{
	/** One lock for all managers: several may work on the same database. */
	private static final Object LOCK = new Object();

	private final Connection connection;

	public IdManager(Connection connection)
	{
		this.connection = connection;
	}

	public int getNextId(String tableName, String idColumn)
	{
		synchronized (LOCK)
		{
			try
			{
				try (PreparedStatement ps = connection
						.prepareStatement("UPDATE Ident SET LetzteId = LetzteId + 1 WHERE UPPER(TabName) = UPPER(?)"))
				{
					ps.setString(1, tableName);
					if (ps.executeUpdate() == 0)
					{
						int max;
						try (Statement st = connection.createStatement();
								ResultSet rs = st.executeQuery("SELECT MAX(" + idColumn + ") FROM " + tableName))
						{
							max = rs.next() ? rs.getInt(1) : 0;
						}
						try (PreparedStatement insert = connection
								.prepareStatement("INSERT INTO Ident (TabName, LetzteId) VALUES (?, ?)"))
						{
							insert.setString(1, tableName);
							insert.setInt(2, max + 1);
							insert.executeUpdate();
						}
					}
				}
				try (PreparedStatement ps = connection
						.prepareStatement("SELECT LetzteId FROM Ident WHERE UPPER(TabName) = UPPER(?)"))
				{
					ps.setString(1, tableName);
					try (ResultSet rs = ps.executeQuery())
					{
						rs.next();
						return rs.getInt(1);
					}
				}
			}
			catch (SQLException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}
}
