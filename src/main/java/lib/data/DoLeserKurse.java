/*
 * Association table that links a reader number to a course given by code and Jahrgang. The unique
 * three-column index lets each link exist once. The second index covers code and Jahrgang without
 * the reader. isLinked, link and unlink all read the course key as a two-part Identifier, code at
 * part 0 and Jahrgang at part 1, and work on the same three columns. Unlike its sibling classes it
 * is not final and extends AssoDataObject.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.AssoDataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.WhereCondition;

import java.sql.Connection;

import lib.common.Global;

/**
 * Links readers to courses (KursKb and Jahrgang, the key of DoKurse).
 */
public class DoLeserKurse extends AssoDataObject {

	public static final String tableName = "LeserKurse";

	public static final AbstractAttribute[] attributes = { A.LESER_NI, A.KURS_KB, A.JAHRGANG };

	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem(A.LESER_NI, IndexItem.ASCENDING), new IndexItem(A.KURS_KB, IndexItem.ASCENDING),
					new IndexItem(A.JAHRGANG, IndexItem.ASCENDING) }, Index.UNIQUE),
			new Index(new IndexItem[] { new IndexItem(A.KURS_KB, IndexItem.ASCENDING), new IndexItem(A.JAHRGANG, IndexItem.ASCENDING) },
					Index.NONE) };

	public DoLeserKurse() {
		super(Global.getInstance());
	}

	public DoLeserKurse(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoLeserKurse(Connection con) {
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
	 * kurseId is the key of DoKurse: part 0 the course code, part 1 the Jahrgang.
	 */
	public boolean isLinked(Identifier leserId, Identifier kurseId) {
		// A null reader id answers false without any query.
		if (leserId == null)
			return false;
		return isLinked(leserId.getIntIdentifier(), kurseId.getStringIdentifier(0), kurseId.getStringIdentifier(1));
	}

	public boolean isLinked(int leserNi, String kursKb, String jahrgang) {
		// All three key columns go into the condition, so only an exact reader-course-Jahrgang
		// link counts, and isAvailable is asked with those same columns.
		WhereCondition where = new WhereCondition(this);
		where.append("LeserNi", leserNi);
		where.append("KursKb", kursKb);
		where.append("Jahrgang", jahrgang);
		return isAvailable(where.toString(), "LeserNi, KursKb, Jahrgang");
	}

	public void link(Identifier leserId, Identifier kurseId) {
		// newRow starts an empty current row that the three setters fill and insert stores;
		// linking a pair a second time conflicts with the unique index.
		newRow();
		setInt(A.LESER_NI, leserId.getIntIdentifier());
		setText(A.KURS_KB, kurseId.getStringIdentifier(0));
		setText(A.JAHRGANG, kurseId.getStringIdentifier(1));
		insert();
	}

	public void unlink(Identifier leserId, Identifier kurseId) {
		// Deletes by the full three-column key, so at most the one matching link goes; nothing is
		// checked beforehand.
		WhereCondition where = new WhereCondition(this);
		where.append("LeserNi", leserId.getIntIdentifier());
		where.append("KursKb", kurseId.getStringIdentifier(0));
		where.append("Jahrgang", kurseId.getStringIdentifier(1));
		deleteFreeConditioned(where.toString());
	}
}
