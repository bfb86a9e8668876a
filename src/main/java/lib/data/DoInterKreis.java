/*
 * Describes the interest-circle table: a number and a name of up to 60 characters, indexed
 * uniquely by number and non-uniquely by name.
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
 * Interest circles. The column InterKreis carries the same name as the catalogue column it completes.
 */
public final class DoInterKreis extends DataObject {

	public static final String tableName = "InterKreis";

	public static final AbstractAttribute[] attributes = {
			new NumericAttribute("Interessenskreis, Ni", "IntKreisNi"),
			new VarcharAttribute("Interessenskreis", "InterKreis", 60) };

	/**
	 * The name index is not unique, so two rows may carry the same name; only IntKreisNi
	 * identifies a row.
	 */
	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("IntKreisNi", IndexItem.ASCENDING) }, Index.UNIQUE),
			new Index(new IndexItem[] { new IndexItem("InterKreis", IndexItem.ASCENDING) }, Index.NONE) };

	/**
	 * Delegates with Global's instance.
	 */
	public DoInterKreis() {
		this(Global.getInstance());
	}

	public DoInterKreis(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoInterKreis(Connection con) {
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
