package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;

import lib.common.Global;

/**
 * Kinds of bilingual teaching that readers and learning aids can be assigned to.
 */
public final class DoBilingual extends DataObject {

	public static final String tableName = "Bilingual";

	public static final AbstractAttribute[] attributes = {
			A.BILINGUAL_ID,
			new VarcharAttribute("Bilingual, Bezeichnung", "BilingBz", 60) };

	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("BilingId", IndexItem.ASCENDING) }, Index.UNIQUE) };

	public DoBilingual() {
		this(Global.getInstance());
	}

	public DoBilingual(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoBilingual(Connection con) {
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

	/**
	 * Forms offer the bilingual choice only when at least one kind is defined.
	 */
	public boolean hasGotAnyRecord() {
		return isQueryFindingRecords("select BilingId from " + tableName);
	}
}
