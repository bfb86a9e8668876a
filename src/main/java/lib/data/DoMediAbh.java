/*
 * Maps an extra barcode of up to 20 characters to the number of its main medium. The unique index
 * on MedienEtik lets each barcode point to only one medium. The non-unique MedienNi index lets one
 * medium own several dependent barcodes. loadByBarcode reads a row by that barcode.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;

import java.sql.Connection;

import lib.common.Global;

/**
 * Dependent media: an extra barcode (e.g. of an enclosed CD) that leads to its main medium.
 */
public final class DoMediAbh extends DataObject {

	public static final String tableName = "MediAbh";

	public static final AbstractAttribute[] attributes = {
			new CharAttribute("Medien-Etikett des abhaengigen Mediums", "MedienEtik", 20),
			A.MEDIEN_NI };

	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("MedienEtik", IndexItem.ASCENDING) }, Index.UNIQUE),
			new Index(new IndexItem[] { new IndexItem("MedienNi", IndexItem.ASCENDING) }, Index.NONE) };

	public DoMediAbh() {
		this(Global.getInstance());
	}

	public DoMediAbh(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoMediAbh(Connection con) {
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
	 * Loads the dependent medium with exactly this barcode.
	 */
	public boolean loadByBarcode(String barcode) {
		// Passes the barcode on unchanged and returns the inherited load result; since the barcode
		// column carries the unique index, at most one row can match.
		return load(barcode);
	}
}
