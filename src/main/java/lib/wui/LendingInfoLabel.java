package lib.wui;

import de.lorvatra.wuic.Presentable;

import javax.swing.JLabel;

import lib.data.DoMedien;

/** How often the copy has been lent in all. */
public class LendingInfoLabel extends JLabel implements Presentable
{
	private final DoMedien doMedien;

	public LendingInfoLabel(DoMedien doMedien)
	{
		this.doMedien = doMedien;
	}

	public void loadValue()
	{
		setText(doMedien.getLendingSumInfo());
	}
}
