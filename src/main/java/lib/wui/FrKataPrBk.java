/*
 * Book form frame: getOrCreateMainInstance returns the base class's main instance of FrKataPrBk,
 * whose form comes from createDataPropertyAdministrationInlay.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;

import java.awt.Frame;

/** Frame of the book form. */
public final class FrKataPrBk extends FrKataProperty
{
	public static FrKataPrBk getOrCreateMainInstance(Frame ownerFrame)
	{
		return (FrKataPrBk) getOrCreateMainInstance(FrKataPrBk.class, ownerFrame);
	}

	protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay()
	{
		return new KataPropertyInlayBk(this);
	}
}
