/*
 * Table of non-availability reasons, each a numeric id NichtVfNi with a description of up to 60
 * characters. Only the id is indexed and unique, so two reasons may carry the same text. The
 * overrides pass the static table name, attributes and index to the DataObject base.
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
 * Reasons why a medium is not available (Nichtverfuegbarkeit).
 */
public final class DoNichtVf extends DataObject {

	public static final String tableName = "Nichtverf";

	public static final AbstractAttribute[] attributes = {
			new NumericAttribute("Nichtverfuegbarkeit, Ni", "NichtVfNi"),
			new VarcharAttribute("Nichtverfuegbarkeit, Bezeichnung", "NichtVfBz", 60) };

	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("NichtVfNi", IndexItem.ASCENDING) }, Index.UNIQUE) };

	/**
	 * Builds the object from the shared Global instance.
	 */
	public DoNichtVf() {
		this(Global.getInstance());
	}

	public DoNichtVf(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoNichtVf(Connection con) {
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
