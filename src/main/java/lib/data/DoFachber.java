/*
 * Describes the subject-area table: a number, a name of up to 60 characters and a position,
 * indexed uniquely by number and non-uniquely by position and name.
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
 * Subject areas (Fachbereiche) of the demand planning.
 */
public final class DoFachber extends DataObject {

	public static final String tableName = "Fachber";

	/**
	 * The column position holds the display order; entries with equal position fall back to their
	 * name through the second index.
	 */
	public static final AbstractAttribute[] attributes = {
			new NumericAttribute("Fachbereich, Ni", "FachberNi"),
			new VarcharAttribute("Fachbereich, Bezeichnung", "FachberBz", 60),
			new NumericAttribute("Pos", "position") };

	/**
	 * The second index matches an ordering by position, then FachberBz.
	 */
	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("FachberNi", IndexItem.ASCENDING) }, Index.UNIQUE),
			new Index(new IndexItem[] { new IndexItem("position", IndexItem.ASCENDING), new IndexItem("FachberBz", IndexItem.ASCENDING) }, Index.NONE) };

	/**
	 * Delegates with Global's instance.
	 */
	public DoFachber() {
		this(Global.getInstance());
	}

	public DoFachber(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoFachber(Connection con) {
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
