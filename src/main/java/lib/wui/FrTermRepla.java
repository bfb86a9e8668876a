/*
 * Term replacement table window for DoTermRepla records, showing the fields TermOri, TermNew and
 * position under translated headers.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import lib.data.DoTermRepla;

public final class FrTermRepla extends DataTableAdministration {

	public static FrTermRepla getOrCreateMainInstance() {
		// The cast holds because the inherited lookup is keyed by FrTermRepla.class.
		return (FrTermRepla) getOrCreateMainInstance(FrTermRepla.class);
	}
	
	public FrTermRepla() {
		super();
		setTitle(getTranslation("TEXT_UI_TERM_REPLACEMENT"));
	}

	protected DataObject getAssignedDataObject() {
		return new DoTermRepla();
	}

	/**
	 * Labels, sizes and column names are parallel arrays, matched by index.
	 */
	protected String[] getColumnLabels() {
		return new String[] { getTranslation("TEXT_ORIGNAL"), getTranslation("TEXT_REPLACEMENT"), getTranslation("TEXT_POS") };
	}

	protected int[] getPreferedColumnSize() {
		// Only the third column requests a width of 75.
		return new int[] { 0, 0, 75 };
	}

	protected String[] getColumnNames() {
		return new String[] { "TermOri", "TermNew", "position" };
	}

	protected boolean isInUse(Identifier aIdentifier) {
		// Returning false reports no record as in use.
		return false;
	}

}
