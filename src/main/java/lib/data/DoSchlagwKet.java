/*
 * Holds the distinct catchwords together with a search form of each, both limited to 60
 * characters. The unique index on Schlagwort keeps each word once. The SchlagwSF index is not
 * unique, because different words can share one search form. deleteAll empties the whole table,
 * while setSchlagwortkette only fills the current row and leaves storing it to the caller.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.io.Logger;
import de.lorvatra.util.StringFunctions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import lib.common.Global;

/**
 * The list of all distinct catchwords of the catalogue, rebuilt by CatchwordBuildAction.
 * attributes[0] is the catchword itself; its length limits the stored words.
 */
public final class DoSchlagwKet extends DataObject {

	public static final String tableName = "SchlagwKet";

	public static final AbstractAttribute[] attributes = {
			new VarcharAttribute("Schlagwort", "Schlagwort", 60),
			new VarcharAttribute("Schlagwort, Suchform", "SchlagwSF", 60) };

	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("Schlagwort", IndexItem.ASCENDING) }, Index.UNIQUE),
			new Index(new IndexItem[] { new IndexItem("SchlagwSF", IndexItem.ASCENDING) }, Index.NONE) };

	public DoSchlagwKet() {
		this(Global.getInstance());
	}

	public DoSchlagwKet(DataObjectConstructionDetails details) {
		super(details);
	}

	public DoSchlagwKet(Connection con) {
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
	 * Removes every row with one statement without a condition; an SQLException is only logged, so
	 * the caller cannot tell a failed delete from a done one.
	 */
	public void deleteAll() {
		try (PreparedStatement ps = getConnection().prepareStatement("delete from " + tableName)) {
			ps.executeUpdate();
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}

	/**
	 * Sets the catchword and its search form in the current row.
	 */
	public void setSchlagwortkette(String catchword) {
		// The catchword is stored as given; only the derived search form is cut below.
		setText("Schlagwort", catchword);
		String searchValue = StringFunctions.getSearchValue(catchword);
		// Cuts the search form to the 60-character width of SchlagwSF; for example a 75-character
		// search value keeps its first 60 characters.
		setText("SchlagwSF", searchValue.length() > 60 ? searchValue.substring(0, 60) : searchValue);
	}
}
