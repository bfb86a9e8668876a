package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.ColumnDataListInlay;

import lib.common.Global;
import lib.common.R;

/**
 * Base of the desk lists of loans (lending, prolongation, account). Their rows are keyed by
 * MedienNi; the properties button changes the due date of the chosen loan.
 */
public abstract class LoanStuffInlay extends ColumnDataListInlay
{
	public LoanStuffInlay(Owner owner)
	{
		super(owner);
	}

	public LoanStuffInlay(Owner owner, Variant variant)
	{
		super(owner, variant);
	}

	/** "Rückgabedatum ändern": the chosen loan gets the date of DlProlongUntil. */
	protected void propertyButtonAction()
	{
		Identifier id = getSelectedIdentifier();
		if (id == null)
			return;
		DlProlongUntil dlProlongUntil = DlProlongUntil.getInstance(getFrame());
		dlProlongUntil.setVisible(true);
		if (!dlProlongUntil.isCanceled())
		{
			Global.getInstance().getLendTransaction(GlobalInWui.getInstance()).prolong(new int[] { id.getIntIdentifier() },
					dlProlongUntil.getDate());
			setMessageToKeep(R.getString("Medium_verlaengert"));
		}
	}
}
