/*
 * Maps a reader's choice about one catalogue entry to a row keyed by reader number and catalogue
 * number, holding a decision text of up to 10 characters. The unique index on LeserNi then
 * KatalogNi allows at most one decision per pair. The three overrides hand the static table name,
 * attribute list and index list to the DataObject base.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;

import lib.common.Global;

/**
 * The decision (EntscheiKL: buy, lend, own initiative, see ApplConst.DECISION_*) of a reader about
 * one learning aid of his book list.
 */
public final class DoLeserBuchInfo extends DataObject {

	public static final String tableName = "LeserBuchInfo";

	public static final AbstractAttribute[] attributes = {
			A.LESER_NI,
			A.KATALOG_NI,
			new VarcharAttribute("Entscheidung", "EntscheiKL", 10) };

	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("LeserNi", IndexItem.ASCENDING), new IndexItem("KatalogNi", IndexItem.ASCENDING) },
					Index.UNIQUE) };

	/**
	 * Builds the object from the shared Global instance, so that instance has to exist first.
	 */
	public DoLeserBuchInfo() {
		this(Global.getInstance());
	}

	public DoLeserBuchInfo(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoLeserBuchInfo(Connection con) {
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
	 * The key parts go in index order, reader number first, catalogue number second; swapped
	 * arguments would look up a different pair. The result is whatever the inherited load reports.
	 */
	public boolean load(int leserNi, int katalogNi) {
		return load(new Identifier(new Object[] { Integer.valueOf(leserNi), Integer.valueOf(katalogNi) }));
	}
}
