/*
 * Table of series, each a numeric id ReiheNi and a name of up to 254 characters. Only the id has
 * an index, which is unique. The overrides hand the static table name, attributes and index to the
 * DataObject base.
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
 * Series; DbRepair corrects its id counter.
 */
public final class DoReihe extends DataObject {

	public static final String tableName = "Reihe";

	public static final AbstractAttribute[] attributes = {
			new NumericAttribute("Reihe, Ni", "ReiheNi"),
			new VarcharAttribute("Reihe", "Reihe", 254) };

	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("ReiheNi", IndexItem.ASCENDING) }, Index.UNIQUE) };

	/**
	 * Takes its construction source from the shared Global instance.
	 */
	public DoReihe() {
		this(Global.getInstance());
	}

	public DoReihe(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoReihe(Connection con) {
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
