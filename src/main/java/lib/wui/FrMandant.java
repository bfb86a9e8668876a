/*
 * Table administration of the mandators with one label column, MandantBz. The base class lists and
 * edits the rows and consults isInUse before deleting one.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import lib.common.R;
import lib.data.DoKata;
import lib.data.DoMandant;

/** Administration of the mandators (owners of titles). */
public final class FrMandant extends DataTableAdministration
{
	public FrMandant()
	{
		setTitle(R.getString("Mandant"));
	}

	protected DataObject getAssignedDataObject()
	{
		return new DoMandant();
	}

	protected String[] getColumnLabels()
	{
		return new String[] { R.getString("Mandant") };
	}

	protected int[] getPreferedColumnSize()
	{
		return new int[] { 0 };
	}

	protected String[] getColumnNames()
	{
		return new String[] { "MandantBz" };
	}

	/** A mandator owning titles may not be deleted. */
	protected boolean isInUse(Identifier identifier)
	{
		// Looks for this identifier in the MandantNi column of the titles.
		return new DoKata().contains("MandantNi", identifier);
	}
}
