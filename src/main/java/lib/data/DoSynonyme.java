/*
 * Table of synonym groups, each a numeric id SynonymeNi with one text of up to 1000 characters
 * that holds all words of the group. Only the id is indexed and unique, so the words themselves
 * cannot be looked up by index. The overrides hand these static definitions to the DataObject
 * base.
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
 * Synonym groups for the catchword search; the words of a group are separated by ";" or a new line.
 */
public final class DoSynonyme extends DataObject {

	public static final String tableName = "Synonyme";

	public static final AbstractAttribute[] attributes = {
			new NumericAttribute("Synonyme, Ni", "SynonymeNi"),
			new VarcharAttribute("Synonyme", "Synonyme", 1000) };

	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("SynonymeNi", IndexItem.ASCENDING) }, Index.UNIQUE) };

	/**
	 * Builds the object from the shared Global instance.
	 */
	public DoSynonyme() {
		this(Global.getInstance());
	}

	public DoSynonyme(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoSynonyme(Connection con) {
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
