/*
 * Table of languages: a numeric id, a name of up to 60 characters and a numeric position. The
 * unique index on SpracheNi is the key. The other index covers only the name and is not unique.
 * The position column is stored but has no index. The overrides pass these static definitions to
 * the DataObject base.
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
 * Languages of titles.
 */
public final class DoSprache extends DataObject {

	public static final String tableName = "Sprache";

	public static final AbstractAttribute[] attributes = {
			new NumericAttribute("Sprache, Ni", "SpracheNi"),
			new VarcharAttribute("Sprache, Bezeichnung", "SpracheBz", 60),
			new NumericAttribute("Pos", "position") };

	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("SpracheNi", IndexItem.ASCENDING) }, Index.UNIQUE),
			new Index(new IndexItem[] { new IndexItem("SpracheBz", IndexItem.ASCENDING) }, Index.NONE) };

	/**
	 * Uses the shared Global instance as its construction source.
	 */
	public DoSprache() {
		this(Global.getInstance());
	}

	public DoSprache(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoSprache(Connection con) {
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
