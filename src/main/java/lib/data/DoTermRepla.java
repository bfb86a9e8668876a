/*
 * Maps the TermRepla table, which pairs an original term with a replacement term and a position,
 * and looks a pair up by its original term. loadByOriginalTerm selects on TermOri, moves to the
 * first row and closes the query. getTermNew reads TermNew from the object's current row values,
 * which loadByOriginalTerm is the only method here to set.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import lib.common.Global;

public final class DoTermRepla extends DataObject {
	protected final static String tableName = "TermRepla";

	protected final static AbstractAttribute[] attributes = new AbstractAttribute[] {
			new NumericAttribute("Term number internal", "TermNI", 7, 0),
			new VarcharAttribute("Original term", "TermOri", 254),
			new VarcharAttribute("New term", "TermNew", 254),
			new NumericAttribute("Pos", "position")};

	protected final static Index[] indices = new Index[] {
			new Index(new IndexItem[] { new IndexItem("TermNI") },
					Index.UNIQUE),
			new Index(new IndexItem[] { new IndexItem("TermOri") },
					Index.NONE) };

	public DoTermRepla() {
		super(Global.getInstance());
	}

	public String getTableName() {
		return tableName;
	}

	public AbstractAttribute[] getAttributes() {
		return attributes;
	}

	public Index[] getIndices() {
		return indices;
	}


	/**
	 * Returns true when at least one row matches. TermOri has a non-unique index and no sort is
	 * given, so with duplicates it is not fixed which row is taken. For example, O'Brien is sent
	 * as TermOri = 'O''Brien'. A null term is concatenated as the text null, so it looks for that
	 * word and not for SQL NULL.
	 */
	public boolean loadByOriginalTerm(String originalTerm) {
		// quotes are doubled to keep the term a plain SQL literal
		String escapedTerm = originalTerm == null ? null : originalTerm.replace("'", "''");
		if (select("*", "TermOri = '" + escapedTerm + "'")) {
			boolean hasRow = nextRow();
			closeQuery();
			return hasRow;
		} else {
			// False also covers a select that failed, so callers cannot tell "no match" from
			// "query failed".
			return false;
		}

	}

	public String getTermNew() {
		return getText("TermNew");
	}

}
