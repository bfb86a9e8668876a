package lib.wui;

import de.lorvatra.wuic.MustContainer;

import lib.common.R;

/**
 * Sale pane of the lending tab. The tab does not create it: its condition is switched off there
 * ("false &" before Parameter.OPEN_SELL_WINDOW_WITH_LOAN_WINDOW), so the pane only carries its
 * title.
 */
public class KaufInlay extends MustContainer
{
	public KaufInlay(AusleiheTabInlay owner)
	{
		setTitle(R.getString("Kauf"));
	}
}
