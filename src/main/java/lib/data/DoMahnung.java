package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.io.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import lib.common.Global;

/**
 * Reminders: one row per reminder sent for a loan. A loan is named by medium, reader, loan date
 * and return date, so the count of rows of one loan is its dunning level.
 */
public final class DoMahnung extends DataObject {

	public static final String tableName = "Mahnung";

	public static final AbstractAttribute[] attributes = {
			A.MEDIEN_NI,
			A.LESER_NI,
			new DateAttribute("Ausleihdatum", "AuslDatum"),
			new DateAttribute("Rückgabedatum", "Rueckgabe"),
			new DateAttribute("Mahndatum", "Mahndatum") };

	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("MedienNi", IndexItem.ASCENDING), new IndexItem("LeserNi", IndexItem.ASCENDING),
					new IndexItem("Mahndatum", IndexItem.ASCENDING) }, Index.NONE),
			new Index(new IndexItem[] { new IndexItem("LeserNi", IndexItem.ASCENDING) }, Index.NONE) };

	public DoMahnung() {
		this(Global.getInstance());
	}

	public DoMahnung(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoMahnung(Connection con) {
		super(con);
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	@Override
	public AbstractAttribute[] getAttributes() {
		return attributes;
	}

	@Override
	public Index[] getIndices() {
		return indices;
	}

	/**
	 * Removes all reminders of one medium for one reader, whatever loan they belonged to.
	 */
	public void deleteReaderMedia(int medienNi, int leserNi) {
		try (PreparedStatement ps = getConnection().prepareStatement(
				"delete from " + tableName + " where MedienNi = ? and LeserNi = ?")) {
			ps.setInt(1, medienNi);
			ps.setInt(2, leserNi);
			ps.executeUpdate();
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}
}
