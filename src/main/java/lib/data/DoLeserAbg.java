package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.io.Logger;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import lib.common.SessionInterface;

/**
 * Recycle bin of deleted readers: all reader columns plus deletion date and deleting user.
 */
public class DoLeserAbg extends DoLeser {

	public static final String tableName = "LeserAbg";

	public static final AbstractAttribute[] attributes;

	static {
		attributes = new AbstractAttribute[DoLeser.attributes.length + 2];
		attributes[0] = new DateAttribute("Löschdatum", "LoeschDat");
		attributes[1] = new CharAttribute("Löschender Anwender", "LoeschAnw", 40);
		System.arraycopy(DoLeser.attributes, 0, attributes, 2, DoLeser.attributes.length);
	}

	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("LeserNi", IndexItem.ASCENDING) }, Index.UNIQUE),
			new Index(new IndexItem[] { new IndexItem("LoeschDat", IndexItem.ASCENDING) }, Index.NONE) };

	public DoLeserAbg(SessionInterface sessionInterface) {
		super(sessionInterface);
	}

	public DoLeserAbg(Connection con) {
		super(con);
	}

	public DoLeserAbg(Connection con, SessionInterface sessionInterface) {
		super(con, sessionInterface);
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

	/** Rows of the recycle bin are deleted for good. */
	@Override
	protected void archive() {
	}

	/**
	 * Deletes all entries deleted on or before the given date. True if at least one was deleted.
	 */
	public boolean deleteUpTo(Date until) {
		try (PreparedStatement ps = getConnection().prepareStatement("delete from " + tableName + " where LoeschDat <= ?")) {
			ps.setDate(1, until);
			return ps.executeUpdate() > 0;
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
			return false;
		}
	}
}
