package lib.wui;

import java.awt.Frame;

/** Return window for the media of the identified reader only (window concept "M"). */
public class FrRunaSlIndiv extends FrRunaSl
{
	private FrRunaSlIndiv(Frame ownerFrame)
	{
		super(ownerFrame);
	}

	public static void open(Frame ownerFrame)
	{
		DeskFrame f = getOpen(FrRunaSlIndiv.class);
		if (f != null)
			f.toFront();
		else
		{
			f = new FrRunaSlIndiv(ownerFrame);
			f.present(new RuecknahmeTabInlay(f, true));
		}
	}

	public static void close()
	{
		close(FrRunaSlIndiv.class);
	}
}
