package lib.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorvatra.dataobj.DataObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** Rows for the tests: made through a data object, read back with SQL on the program's database. */
public final class TestRows
{
	private TestRows()
	{
	}

	/** Saves a new row with the next id and the given column/value pairs; returns its id. */
	public static int id(DataObject o, String... columnValues)
	{
		o.newRowWithNextIdentifierAllocation();
		for (int i = 0; i < columnValues.length; i += 2)
			o.setText(columnValues[i], columnValues[i + 1]);
		assertTrue(o.save());
		return o.getIdentifyValueInt();
	}

	/** First column of the first row as text, e.g. a count; null without a row. */
	public static String query(String sql, Object... params) throws Exception
	{
		try (PreparedStatement ps = Global.getInstance().getMainConnection().prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
