/*
 * One row per reservation: catalogue number, reader number and reservation date. The unique index
 * on KatalogNi then LeserNi lets a reader reserve a title only once. The second index on LeserNi
 * covers a reader's reservations across titles. The overrides pass these static definitions to the
 * DataObject base.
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
 * Reservations of titles by readers, served in the order of VormDatum.
 */
public final class DoVormerkung extends DataObject {

	public static final String tableName = "Vormerkung";

	public static final AbstractAttribute[] attributes = {
			A.KATALOG_NI,
			A.LESER_NI,
			new DateAttribute("Vormerkdatum", "VormDatum") };

	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("KatalogNi", IndexItem.ASCENDING), new IndexItem("LeserNi", IndexItem.ASCENDING) }, Index.UNIQUE),
			new Index(new IndexItem[] { new IndexItem("LeserNi", IndexItem.ASCENDING) }, Index.NONE) };

	/**
	 * Takes its construction source from the shared Global instance.
	 */
	public DoVormerkung() {
		this(Global.getInstance());
	}

	public DoVormerkung(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoVormerkung(Connection con) {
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
