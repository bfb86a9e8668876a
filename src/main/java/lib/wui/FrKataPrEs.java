/*
 * Article form frame: getOrCreateMainInstance returns the base class's main instance of
 * FrKataPrEs, whose form comes from createDataPropertyAdministrationInlay.
 */
package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministrationInlay;

import java.awt.Frame;

/** Frame of the article form. */
public final class FrKataPrEs extends FrKataProperty
{
	public static FrKataPrEs getOrCreateMainInstance(Frame ownerFrame)
	{
		return (FrKataPrEs) getOrCreateMainInstance(FrKataPrEs.class, ownerFrame);
	}

	protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay()
	{
		return new KataPropertyInlayEs(this);
	}
}
