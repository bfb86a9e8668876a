/*
 * Table administration of the reader groups with one label column, LeserGruBz. The base class
 * works from the data object, the column names and isInUse.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import lib.common.R;
import lib.data.DoLeser;
import lib.data.DoLeserGru;

/** Table of the reader groups; a group readers belong to is not deleted. */
public final class FrLeserGru extends DataTableAdministration
{
	public FrLeserGru()
	{
		setTitle(R.getString("Lesergruppe"));
	}

	protected DataObject getAssignedDataObject()
	{
		return new DoLeserGru();
	}

	protected String[] getColumnLabels()
	{
		return new String[] { R.getString("Lesergruppe") };
	}

	protected String[] getColumnNames()
	{
		return new String[] { "LeserGruBz" };
	}

	protected int[] getPreferedColumnSize()
	{
		return new int[] { 0 };
	}

	/**
	 * In use when any reader row holds this identifier in LeserGruNi.
	 */
	protected boolean isInUse(Identifier identifier)
	{
		return new DoLeser().contains("LeserGruNi", identifier);
	}
}
