/*
 * Reader form frame hosting a LeserPropertyAndAccountInlay. The inlay is kept when
 * createDataPropertyAdministrationInlay builds it, so synchAccount, the LeserPropertyInlay.Owner
 * call, can pass show and identifier on to it.
 */
package lib.wui;

import de.lorvatra.dataobj.Identifier;
import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;

import lib.common.R;

/** Reader form window, with the reader's account on request. */
public class FrLeserPr extends DataPropertyAdministration implements LeserPropertyInlay.Owner
{
	private LeserPropertyAndAccountInlay inlay;

	/**
	 * The main instance the base class holds for FrLeserPr.
	 */
	public static FrLeserPr getOrCreateMainInstance()
	{
		return (FrLeserPr) getOrCreateMainInstance(FrLeserPr.class);
	}

	public FrLeserPr()
	{
		setTitle(R.getString("Leser-Verwaltung"));
		setIconImage(GlobalInWui.getInstance().getImageIcon("reader16.png").getImage());
	}

	protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay()
	{
		return inlay = new LeserPropertyAndAccountInlay(this);
	}

	public void synchAccount(boolean show, Identifier identifier)
	{
		inlay.synchAccount(show, identifier);
	}
}
