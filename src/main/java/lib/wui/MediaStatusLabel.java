package lib.wui;

import de.lorvatra.wuic.Presentable;

import javax.swing.JLabel;

import lib.data.DoMedien;

/** Lending state of the copy (available, lent to whom until when, not available). */
public class MediaStatusLabel extends JLabel implements Presentable
{
	private final DoMedien doMedien;

	public MediaStatusLabel(DoMedien doMedien)
	{
		this.doMedien = doMedien;
	}

	public void loadValue()
	{
		setText(doMedien.getLendState());
	}
}
