/*
 * Declares the KlarSyst table to the data-object layer: three columns, a unique index on the node
 * number KlarSystNi, and a second index on parent and name. The base class reads the table name,
 * columns and indices through the three overrides; the constructors only decide where the base
 * object gets its database access.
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
 * Clear-text classification tree; KlarSyUeNi is the parent (0 at the top).
 */
public final class DoKlarSyst extends DataObject {

	public static final String tableName = "KlarSyst";

	public static final AbstractAttribute[] attributes = {
			new NumericAttribute("Klartext-Systematik, Ni", "KlarSystNi"),
			new VarcharAttribute("Klartext-Systematik, Bezeichnung", "KlarSystBz", 60),
			new NumericAttribute("Uebergeordnete Klartext-Systematik, Ni", "KlarSyUeNi") };

	/**
	 * The second index is not unique, so two nodes under one parent may share a name; it serves
	 * lookups of a parent's children by name.
	 */
	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("KlarSystNi", IndexItem.ASCENDING) }, Index.UNIQUE),
			new Index(new IndexItem[] { new IndexItem("KlarSyUeNi", IndexItem.ASCENDING), new IndexItem("KlarSystBz", IndexItem.ASCENDING) }, Index.NONE) };

	/**
	 * Takes its construction details from the Global singleton.
	 */
	public DoKlarSyst() {
		this(Global.getInstance());
	}

	public DoKlarSyst(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoKlarSyst(Connection con) {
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
