/*
 * Reuses an open prolongation window if getOpen finds one; otherwise it creates one showing a
 * VerlaengerungTabInlay. close shuts the window by its class.
 */
package lib.wui;

import java.awt.Frame;

/** Prolongation window (window concept "M"). */
public class FrVerlSl extends DeskFrame
{
	private FrVerlSl(Frame ownerFrame)
	{
		super(ownerFrame);
	}

	public static void open(Frame ownerFrame)
	{
		DeskFrame f = getOpen(FrVerlSl.class);
		if (f != null)
			f.toFront();
		else
		{
			f = new FrVerlSl(ownerFrame);
			f.present(new VerlaengerungTabInlay(f));
		}
	}

	public static void close()
	{
		close(FrVerlSl.class);
	}
}
