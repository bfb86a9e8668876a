package lib.wui;

import java.awt.Frame;

import lib.common.Global;
import lib.common.IdentifiedReader;

/** Lending window (window concept "M"). */
public class FrAuslSl extends DeskFrame
{
	private FrAuslSl(Frame ownerFrame)
	{
		super(ownerFrame);
	}

	/**
	 * Opens the window or brings it to the front. bypassIdentification: the caller has loaded the
	 * reader into Global's identifiedReader, who is lent to without the identification dialog.
	 */
	public static FrAuslSl open(Frame ownerFrame, final boolean bypassIdentification)
	{
		FrAuslSl f = (FrAuslSl) getOpen(FrAuslSl.class);
		if (bypassIdentification)
			Global.getInstance().identifiedReader.identified = true;
		if (f != null)
		{
			f.toFront();
			return f;
		}
		f = new FrAuslSl(ownerFrame);
		f.present(new AusleiheTabInlay(f, new AusleiheTabInlay.ReactivationVariant()
		{
			public boolean isToBypassUserIdentification()
			{
				return bypassIdentification;
			}
		}));
		return f;
	}

	/** Shows the identified reader anew (title, photo, account). */
	public void refresh()
	{
		IdentifiedReader reader = Global.getInstance().identifiedReader;
		if (reader.getIdentifier() != null)
		{
			reader.load(reader.getIdentifier());
			Global.getInstance().currentReader.load(reader.getIdentifier());
		}
	}

	public static void close()
	{
		close(FrAuslSl.class);
	}
}
