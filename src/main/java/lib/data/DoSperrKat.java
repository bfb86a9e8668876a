/*
 * Table of block reasons for titles, each a numeric id SperrKatNi with a description of up to 60
 * characters. The unique index on the id is the only index, so descriptions may repeat. The
 * overrides pass these static definitions to the DataObject base.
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
 * Reasons for blocking a title (Sperrgrund).
 */
public final class DoSperrKat extends DataObject {

	public static final String tableName = "SperrKat";

	public static final AbstractAttribute[] attributes = {
			new NumericAttribute("Sperrgrund, Ni", "SperrKatNi"),
			new VarcharAttribute("Sperrgrund, Bezeichnung", "SperrKatBz", 60) };

	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("SperrKatNi", IndexItem.ASCENDING) }, Index.UNIQUE) };

	/**
	 * Builds the object from the shared Global instance.
	 */
	public DoSperrKat() {
		this(Global.getInstance());
	}

	public DoSperrKat(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoSperrKat(Connection con) {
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
