package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import lib.common.R;
import lib.data.DoInterKreis;

/** Administration of the areas of interest offered for the titles. */
public final class FrInterKreis extends DataTableAdministration
{
	public FrInterKreis()
	{
		setTitle(R.getString("Interessenskreise"));
	}

	protected DataObject getAssignedDataObject()
	{
		return new DoInterKreis();
	}

	protected String[] getColumnLabels()
	{
		return new String[] { R.getString("Interessenskreise") };
	}

	protected int[] getPreferedColumnSize()
	{
		return new int[] { 0 };
	}

	protected String[] getColumnNames()
	{
		return new String[] { "InterKreis" };
	}

	/** The titles hold the areas of interest as text, so an entry is never in use. */
	protected boolean isInUse(Identifier identifier)
	{
		return false;
	}
}
