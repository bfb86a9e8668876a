/*
 * Builds a read-only two-column table of one title's reservations in the constructor. It loads the
 * title for the window title and selects the reservation rows of that KatalogNi. It then adds one
 * row per reservation with its date and the reader's name. The status label shows the row count.
 */
package lib.wui;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.DateString;
import de.lorvatra.wuic.MustFrameWithStatusLabel;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import lib.common.R;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoVormerkung;

/**
 * The reservations of a title, oldest first, with the readers who made them.
 */
public class FrReservationsOfTitles extends MustFrameWithStatusLabel
{
	public FrReservationsOfTitles(Frame ownerFrame, int katalogNi)
	{
		DoKata doKata = new DoKata(GlobalInWui.getInstance());
		doKata.load(katalogNi);
		setTitle(R.getString("Vormerkungen") + ": " + doKata.getText("RAKkurz"));
		DefaultTableModel model = new DefaultTableModel(new String[] { R.getString("Datum"), R.getString("Leser") }, 0)
		{
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
		DoVormerkung doVormerkung = new DoVormerkung(GlobalInWui.getInstance());
		DoLeser doLeser = new DoLeser(GlobalInWui.getInstance());
		WhereCondition where = new WhereCondition(doVormerkung);
		where.append("KatalogNi", katalogNi);
		// LeserNi as second sort key keeps reservations of the same day in a fixed order.
		doVormerkung.select("*", where, "VormDatum, LeserNi");
		while (doVormerkung.nextRow())
		{
			// A reader that does not load still gets a row, shown as "-".
			String reader = doLeser.load(doVormerkung.getInt("LeserNi")) ? doLeser.getTitledFullName() : "-";
			model.addRow(new Object[] { new DateString(doVormerkung.getDate("VormDatum")).getEditableDateStringShort(), reader });
		}
		// The query is closed once all rows are read, before the table is placed.
		doVormerkung.closeQuery();
		statusLabel.setRemainStatus(model.getRowCount() + getTranslation("TEXT_ENTRIES"));
		getContentPane().add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		if (!isLaidOut())
			setSize(450, 300);
		setLocationRelativeTo(ownerFrame);
	}
}
