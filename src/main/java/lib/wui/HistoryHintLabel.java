/*
 * Label that resets its text from the copy's history hint each time loadValue is called on the
 * DoMedien it holds.
 */
package lib.wui;

import de.lorvatra.wuic.Presentable;

import javax.swing.JLabel;

import lib.data.DoMedien;

/** The last readers of the copy. */
public class HistoryHintLabel extends JLabel implements Presentable
{
	private final DoMedien doMedien;

	public HistoryHintLabel(DoMedien doMedien)
	{
		this.doMedien = doMedien;
	}

	public void loadValue()
	{
		setText(doMedien.getHistoryHint());
	}
}
