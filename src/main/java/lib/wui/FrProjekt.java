package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import lib.common.R;
import lib.data.DoMedien;
import lib.data.DoProjekt;

/** Administration of the projects copies are assigned to. */
public final class FrProjekt extends DataTableAdministration
{
	public FrProjekt()
	{
		setTitle(R.getString("Projekt"));
	}

	protected DataObject getAssignedDataObject()
	{
		return new DoProjekt();
	}

	protected String[] getColumnLabels()
	{
		return new String[] { R.getString("Projekt"), R.getString("Pos.") };
	}

	protected int[] getPreferedColumnSize()
	{
		return new int[] { 0, 75 };
	}

	protected String[] getColumnNames()
	{
		return new String[] { "ProjektBz", "position" };
	}

	/** A project copies are assigned to may not be deleted. */
	protected boolean isInUse(Identifier identifier)
	{
		return new DoMedien().contains("ProjektNi", identifier);
	}
}
