package lib.wui;

import de.lorvatra.wuic.MenuFrame;
import de.lorvatra.wuic.PublishableContainer;

import java.awt.Frame;
import java.util.Hashtable;

/**
 * Window of one desk tab for the window concept "M" (Parameter.FRAME_VARIANT): lending, return or
 * prolongation in a window of its own. One open window per class.
 */
abstract class DeskFrame extends MenuFrame
{
	private static final Hashtable<Class<?>, DeskFrame> openFrames = new Hashtable<Class<?>, DeskFrame>();

	private PublishableContainer inlay;

	DeskFrame(Frame ownerFrame)
	{
		if (ownerFrame != null)
			setIconImages(ownerFrame.getIconImages());
		if (!isLaidOut())
			setSize(900, 600);
	}

	static DeskFrame getOpen(Class<?> c)
	{
		return openFrames.get(c);
	}

	/** Shows the window with the inlay; false (window closed) if the inlay refuses, e.g. no reader identified. */
	boolean present(PublishableContainer inlay)
	{
		this.inlay = inlay;
		setTitle(inlay.getTitle());
		setVisible(true);
		publish(inlay);
		if (getActiveInlay() != inlay)
		{
			this.inlay = null;
			closeInstance();
			return false;
		}
		openFrames.put(getClass(), this);
		return true;
	}

	static void close(Class<?> c)
	{
		DeskFrame f = openFrames.get(c);
		if (f != null)
			f.closeInstance();
	}

	/** Closing the tab closes the window. */
	public boolean close(PublishableContainer c)
	{
		if (!super.close(c))
			return false;
		if (c == inlay)
		{
			inlay = null;
			closeInstance();
		}
		return true;
	}

	public void closeInstance()
	{
		if (inlay != null)
		{
			close(inlay);
			return;
		}
		openFrames.remove(getClass(), this);
		super.closeInstance();
	}
}
