/*
 * Lists and edits the language table through the generic table administration, which gets the data
 * object, the column labels, widths and column names from these methods. It refuses to delete a
 * language that catalogue titles still refer to through SpracheNi.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import lib.common.R;
import lib.data.DoKata;
import lib.data.DoSprache;

/** Administration of the languages of the titles. */
public final class FrSprache extends DataTableAdministration
{
	public FrSprache()
	{
		setTitle(R.getString("Sprache"));
	}

	protected DataObject getAssignedDataObject()
	{
		return new DoSprache();
	}

	protected String[] getColumnLabels()
	{
		return new String[] { R.getString("Sprache"), R.getString("Pos.") };
	}

	protected int[] getPreferedColumnSize()
	{
		return new int[] { 0, 75 };
	}

	protected String[] getColumnNames()
	{
		// Same order as the labels: SpracheBz goes under "Sprache" and position under "Pos.".
		return new String[] { "SpracheBz", "position" };
	}

	/** A language the titles name may not be deleted. */
	protected boolean isInUse(Identifier identifier)
	{
		return new DoKata().contains("SpracheNi", identifier);
	}
}
