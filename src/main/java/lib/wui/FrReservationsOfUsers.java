/*
 * Builds a read-only table of the titles one reader has reserved in the constructor. A prepared
 * query joins Vormerkung with Katalog for the short title and orders by reservation date. A
 * database error is logged and leaves the rows read so far, and the frame still opens.
 */
package lib.wui;

import de.lorvatra.io.Logger;
import de.lorvatra.util.DateString;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.awt.BorderLayout;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import lib.common.Global;
import lib.common.R;
import lib.data.DoLeser;

/** The titles a reader has reserved, oldest reservation first. */
public class FrReservationsOfUsers extends MustFrameWithStatusLabel
{
	public FrReservationsOfUsers(JFrame ownerFrame, int leserNi)
	{
		DoLeser doLeser = new DoLeser(Global.getInstance());
		doLeser.load(leserNi);
		setTitle(R.getString("Vormerkungen") + ": " + doLeser.getTitledFullName());
		DefaultTableModel model = new DefaultTableModel(new Object[] { R.getString("Titel"), R.getString("Vormerkung") }, 0)
		{
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
		// try-with-resources closes the statement and the result set even when reading fails.
		try (PreparedStatement ps = Global.getInstance().getMainConnection().prepareStatement("select k.RAKkurz, v.VormDatum"
				+ " from Vormerkung v join Katalog k on k.KatalogNi = v.KatalogNi where v.LeserNi = ? order by v.VormDatum"))
		{
			ps.setInt(1, leserNi);
			try (ResultSet rs = ps.executeQuery())
			{
				// A null reservation date gives an empty cell instead of a formatted date.
				while (rs.next())
					model.addRow(new Object[] { rs.getString(1),
							rs.getDate(2) == null ? "" : new DateString(rs.getDate(2)).getEditableDateStringShort() });
			}
		}
		catch (SQLException e)
		{
			Logger.getInstance().error(getClass(), e);
		}
		JTable table = new JTable(model);
		// Capping the date column at 100 leaves the remaining width to the title column.
		table.getColumnModel().getColumn(1).setMaxWidth(100);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		if (!isLaidOut())
		{
			setSize(500, 250);
			setLocationRelativeTo(ownerFrame);
		}
	}
}
