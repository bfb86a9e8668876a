/*
 * Stores parameter values per user: a user id of up to 20 characters, a parameter id of up to 10
 * and a memo value of free length. The unique index over both ids allows one value per user and
 * parameter. The overrides hand these static definitions to the DataObject base.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.MemoAttribute;

import java.sql.Connection;

import lib.common.Global;

/**
 * Parameters of single users, keyed by BenutzerId and ParmId.
 */
public final class DoParamUser extends DataObject {

	public static final String tableName = "ParamUser";

	public static final AbstractAttribute[] attributes = {
			new CharAttribute("Benutzer-ID", "BenutzerId", 20),
			new CharAttribute("Parameter-Id", "ParmId", 10),
			new MemoAttribute("Parameterwert", "PaWert") };

	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("BenutzerId", IndexItem.ASCENDING), new IndexItem("ParmId", IndexItem.ASCENDING) }, Index.UNIQUE) };

	/**
	 * Uses the shared Global instance as its construction source.
	 */
	public DoParamUser() {
		this(Global.getInstance());
	}

	public DoParamUser(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoParamUser(Connection con) {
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
