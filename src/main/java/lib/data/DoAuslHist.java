/*
 * Describes the loan-history table, whose columns are the medium and reader numbers from the
 * shared attributes plus the loan and return dates, and whose indices let rows be found by medium
 * with its return date or by reader.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;

import java.sql.Connection;

import lib.common.Global;

/**
 * Loan history: one row per finished loan of a medium.
 */
public final class DoAuslHist extends DataObject {

	public static final String tableName = "AuslHist";

	public static final AbstractAttribute[] attributes = {
			A.MEDIEN_NI,
			A.LESER_NI,
			new DateAttribute("Ausleihdatum", "AuslDatum"),
			new DateAttribute("Rückgabedatum", "Rueckgabe") };

	/**
	 * TableCreator names these AuslHist_I0 and AuslHist_I1 by position; neither is unique, so a
	 * medium may appear in many history rows.
	 */
	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("MedienNi", IndexItem.ASCENDING), new IndexItem("Rueckgabe", IndexItem.ASCENDING) }, Index.NONE),
			new Index(new IndexItem[] { new IndexItem("LeserNi", IndexItem.ASCENDING) }, Index.NONE) };

	/**
	 * Delegates with Global's instance.
	 */
	public DoAuslHist() {
		this(Global.getInstance());
	}

	public DoAuslHist(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoAuslHist(Connection con) {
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
