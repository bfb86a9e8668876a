/*
 * Describes the reader group table: a numeric id LeserGruNi and a name of up to 60 characters. The
 * unique index on the id makes it the key. The second index on the name is not unique, so two
 * groups may share a name. The overrides pass these static definitions to the DataObject base.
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
 * Reader groups (cost centre, school class).
 */
public final class DoLeserGru extends DataObject {

	public static final String tableName = "LeserGrupp";

	public static final AbstractAttribute[] attributes = {
			new NumericAttribute("Lesergruppe, Ni", "LeserGruNi"),
			new VarcharAttribute("Lesergruppe, Bezeichnung", "LeserGruBz", 60) };

	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("LeserGruNi", IndexItem.ASCENDING) }, Index.UNIQUE),
			new Index(new IndexItem[] { new IndexItem("LeserGruBz", IndexItem.ASCENDING) }, Index.NONE) };

	/**
	 * Uses the shared Global instance as its construction source.
	 */
	public DoLeserGru() {
		this(Global.getInstance());
	}

	public DoLeserGru(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoLeserGru(Connection con) {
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
