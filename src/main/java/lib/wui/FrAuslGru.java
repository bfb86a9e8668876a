/*
 * Table administration of the loan groups, with a label column and a position column 75 wide. The
 * base class works from the data object, the column names and isInUse.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import lib.common.R;
import lib.data.DoAuslGru;
import lib.data.DoLeser;

/** Table of the loan groups (e.g. school classes); a group readers belong to is not deleted. */
public final class FrAuslGru extends DataTableAdministration
{
	public FrAuslGru()
	{
		setTitle(R.getString("Ausleihgruppe"));
	}

	protected DataObject getAssignedDataObject()
	{
		return new DoAuslGru();
	}

	protected String[] getColumnLabels()
	{
		return new String[] { R.getString("Ausleihgruppe"), getTranslation("TEXT_POS") };
	}

	protected String[] getColumnNames()
	{
		return new String[] { "AuslGruBz", "position" };
	}

	protected int[] getPreferedColumnSize()
	{
		return new int[] { 0, 75 };
	}

	/**
	 * In use when any reader row holds this identifier in AuslGruNi.
	 */
	protected boolean isInUse(Identifier identifier)
	{
		return new DoLeser().contains("AuslGruNi", identifier);
	}
}
