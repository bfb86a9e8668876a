package lib.wui;

import java.awt.Frame;

/** Return window for media of any reader (window concept "M"). */
public class FrRunaSl extends DeskFrame
{
	FrRunaSl(Frame ownerFrame)
	{
		super(ownerFrame);
	}

	public static void open(Frame ownerFrame)
	{
		DeskFrame f = getOpen(FrRunaSl.class);
		if (f != null)
			f.toFront();
		else
		{
			f = new FrRunaSl(ownerFrame);
			f.present(new RuecknahmeTabInlay(f, false));
		}
	}

	public static void close()
	{
		close(FrRunaSl.class);
	}
}
