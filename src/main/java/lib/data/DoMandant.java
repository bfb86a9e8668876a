/*
 * Table of mandators, each a numeric id MandantNi with a name of up to 60 characters. The unique
 * index on the id is the only index, so names may repeat and are not indexed. The three overrides
 * pass the static table name, attributes and index to the DataObject base.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;

import lib.common.Global;

/**
 * Mandators owning parts of the catalogue.
 */
public final class DoMandant extends DataObject {

	public static final String tableName = "Mandant";

	public static final AbstractAttribute[] attributes = {
			new NumericAttribute("Mandant, interne Nummer", "MandantNi"),
			new VarcharAttribute("Mandant, Bezeichnung", "MandantBz", 60) };

	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("MandantNi", IndexItem.ASCENDING) }, Index.UNIQUE) };

	/**
	 * Takes its construction source from the shared Global instance.
	 */
	public DoMandant() {
		this(Global.getInstance());
	}

	public DoMandant(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoMandant(Connection con) {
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
