/*
 * Checked before a new title is added: counts the rows of Katalog on the main connection. From
 * MAX_TITLES on, it shows the limit message and returns true; below that, or if the count fails,
 * it returns false.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;
import de.lorvatra.wuic.StandardDialog;

import java.awt.Frame;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import lib.common.Global;
import lib.common.R;

/**
 * Limit of the Light edition: no new title once the catalogue holds 2000 titles.
 */
public class LibSoftEvaluationOverflow implements DataPropertyAdministrationInlay.EvaluationOverflow
{
	private static final int MAX_TITLES = 2000;

	public boolean isReached(Frame parent)
	{
		try (Statement st = Global.getInstance().getMainConnection().createStatement();
				ResultSet rs = st.executeQuery("select count(*) from Katalog"))
		{
			// An empty result or a count below the limit allows adding: 1999 titles return false,
			// while 2000 show the message.
			if (!rs.next() || rs.getInt(1) < MAX_TITLES)
				return false;
		}
		catch (SQLException e)
		{
			// A failed count is logged and treated as not reached, so adding stays possible.
			Logger.getInstance().error(getClass(), e);
			return false;
		}
		StandardDialog.presentText(parent, new String[] { R.getString("Die_maximale_Anzahl_von_Buechern_ist_erreicht."),
				R.getString("Es_kann_leider_nichts_mehr_hinzugef\u00fcgt_werden."),
				R.getString("Perpustakaan_Standard_oder_Perpustakaan_Professional"), "",
				R.getString("(Bestellformular_im_Men\u00fc_Hilfe.)") });
		return true;
	}
}
