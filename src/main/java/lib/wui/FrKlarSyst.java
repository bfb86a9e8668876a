package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataTableAdministration;

import lib.common.R;
import lib.data.DoKata;
import lib.data.DoKlarSyst;

/** Administration of the plain-text classification tree: each group may name the number of its parent group. */
public final class FrKlarSyst extends DataTableAdministration
{
	public FrKlarSyst()
	{
		setTitle(R.getString("Klartext-Systematik"));
	}

	protected DataObject getAssignedDataObject()
	{
		return new DoKlarSyst();
	}

	protected String[] getColumnLabels()
	{
		return new String[] { R.getString("Nr"), R.getString("Klartext-Systematik"), R.getString("Uebergeordnete_Nr") };
	}

	protected int[] getPreferedColumnSize()
	{
		return new int[] { 60, 0, 120 };
	}

	protected String[] getColumnNames()
	{
		return new String[] { "KlarSystNi", "KlarSystBz", "KlarSyUeNi" };
	}

	/** A group that titles use or that has sub-groups may not be deleted. */
	protected boolean isInUse(Identifier identifier)
	{
		return new DoKata().contains("KlarSystNi", identifier) || new DoKlarSyst().contains("KlarSyUeNi", identifier);
	}
}
