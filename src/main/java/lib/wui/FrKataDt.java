package lib.wui;

import de.lorvatra.wuic.DataPresentation;
import de.lorvatra.wuic.DataPresentationInlay;

import lib.common.R;

/**
 * Detail view of a catalogue title, opened from the enquiry list.
 */
public class FrKataDt extends DataPresentation
{
	public FrKataDt()
	{
		setTitle(R.getString("Katalog"));
	}

	protected DataPresentationInlay createDataPresentationInlay()
	{
		return new KataPresentationInlay(this);
	}
}
