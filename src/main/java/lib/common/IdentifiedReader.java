package lib.common;

import de.lorvatra.io.Logger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lib.data.DoLeser;

/**
 * The reader identified at the desk. identified turns true only when the identification dialog
 * accepted the reader; a new attempt clears it, so nothing is lent to a refused reader.
 */
public class IdentifiedReader extends DoLeser
{
	public boolean identified;

	public IdentifiedReader(SessionInterface sessionInterface)
	{
		super(sessionInterface);
	}

	/** Loads the reader by card number (AusweisId), else by acronym (Kuerzel). */
	public boolean loadByBarcodeOrAcronym(String text)
	{
		identified = false;
		String key = text == null ? "" : text.trim();
		if (key.length() == 0)
			return false;
		int leserNi = 0;
		try (PreparedStatement ps = getConnection().prepareStatement("select LeserNi from Leser where AusweisId = ?"))
		{
			ps.setString(1, key);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
					leserNi = rs.getInt(1);
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(getClass(), e);
		}
		if (leserNi > 0)
			return load(leserNi);
		return loadByAcronym(key);
	}
}
