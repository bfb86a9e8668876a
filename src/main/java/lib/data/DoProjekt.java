/*
 * Table of projects: a numeric id, a name of up to 60 characters and a numeric position. The
 * unique index on ProjektNi is the key. The second index runs over position and then name, so
 * projects with equal position are ordered by name. The overrides pass these static definitions to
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
 * Projects that media can be lent for.
 */
public final class DoProjekt extends DataObject {

	public static final String tableName = "Projekt";

	public static final AbstractAttribute[] attributes = {
			new NumericAttribute("Projekt, Ni", "ProjektNi"),
			new VarcharAttribute("Projekt, Bezeichnung", "ProjektBz", 60),
			new NumericAttribute("Pos", "position") };

	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("ProjektNi", IndexItem.ASCENDING) }, Index.UNIQUE),
			new Index(new IndexItem[] { new IndexItem("position", IndexItem.ASCENDING), new IndexItem("ProjektBz", IndexItem.ASCENDING) }, Index.NONE) };

	/**
	 * Builds the object from the shared Global instance.
	 */
	public DoProjekt() {
		this(Global.getInstance());
	}

	public DoProjekt(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoProjekt(Connection con) {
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
