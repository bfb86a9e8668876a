package lib.wui;

import de.lorvatra.wuic.DataPropertyAdministration;
import de.lorvatra.wuic.DataPropertyAdministrationInlay;

import java.awt.BorderLayout;
import java.awt.Frame;

/**
 * Frame of a catalogue title form (one subclass per form type). Closing the form closes the frame.
 */
public abstract class FrKataProperty extends DataPropertyAdministration
{
	/** Game form (Gm). */
	static final class Gm extends FrKataProperty
	{
		protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay()
		{
			return new KataPropertyInlayGm(this);
		}
	}

	/** Sound recording form (CD, MC, eMusic). */
	static final class Sc extends FrKataProperty
	{
		protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay()
		{
			return new KataPropertyInlaySc(this);
		}
	}

	/** Form of the other media types. */
	static final class Ot extends FrKataProperty
	{
		protected DataPropertyAdministrationInlay createDataPropertyAdministrationInlay()
		{
			return new KataPropertyInlayOt(this);
		}
	}

	private boolean closed;

	public FrKataProperty()
	{
		setIconImage(GlobalInWui.getInstance().getImageIcon("book16.png").getImage());
	}

	/** A closed form stays closed (e.g. when a new title is refused in the Light edition). */
	public void setVisible(boolean visible)
	{
		if (!visible || !closed)
			super.setVisible(visible);
	}

	public void closeInstance()
	{
		closed = true;
		super.closeInstance();
	}

	/** The main instance of the frame class. */
	static FrKataProperty open(Class<? extends FrKataProperty> frameClass, Frame ownerFrame)
	{
		return (FrKataProperty) getOrCreateMainInstance(frameClass, ownerFrame);
	}

	/** The form the frame hosts. */
	public KataPropertyInlay getKataPropertyInlay()
	{
		return (KataPropertyInlay) ((BorderLayout) getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
	}
}
