/*
 * Describes the table of closing periods: a number, a start and end date and a remark of up to 254
 * characters, with a unique index on the number and a non-unique one on the start date.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;

import lib.common.Global;

/**
 * Exceptional closing days of the library: from DtClosed up to DtClosedTo (both included).
 */
public final class DoClosed extends DataObject {

	public static final String tableName = "Closed";

	/**
	 * DtClosedTo is a separate column, so a single row can span several closed days.
	 */
	public static final AbstractAttribute[] attributes = {
			new NumericAttribute("Schliessungstag, Ni", "ClosedNi"),
			new DateAttribute("Geschlossen am", "DtClosed"),
			new DateAttribute("Geschlossen bis", "DtClosedTo"),
			new VarcharAttribute("Bemerkung", "ClosedBz", 254) };

	/**
	 * The first index keeps ClosedNi unique; the second serves lookups and ordering by the start
	 * date, which may repeat.
	 */
	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("ClosedNi", IndexItem.ASCENDING) }, Index.UNIQUE),
			new Index(new IndexItem[] { new IndexItem("DtClosed", IndexItem.ASCENDING) }, Index.NONE) };

	/**
	 * Delegates with Global's instance.
	 */
	public DoClosed() {
		this(Global.getInstance());
	}

	public DoClosed(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoClosed(Connection con) {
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
}
