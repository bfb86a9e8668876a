/*
 * Periodical form frame: getOrCreateMainInstance returns the base class's main instance of
 * FrKataPrNp, whose form comes from createDataPropertyAdministrationInlay.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;

import java.awt.Frame;

/** Frame of the periodical form. */
public final class FrKataPrNp extends FrKataProperty
{
	public static FrKataPrNp getOrCreateMainInstance(Frame ownerFrame)
	{
		return (FrKataPrNp) getOrCreateMainInstance(FrKataPrNp.class, ownerFrame);
	}

	protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay()
	{
		return new KataPropertyInlayNp(this);
	}
}
