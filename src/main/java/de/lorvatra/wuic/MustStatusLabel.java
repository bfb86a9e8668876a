package de.lorvatra.wuic;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/** Status line at the bottom of framework windows. */
public class MustStatusLabel extends JLabel
{
	public MustStatusLabel()
	{
		super(" ");
		setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
	}

	/** Shows a message that stays until the next one replaces it. */
	public void setRemainStatus(String text)
	{
		// a blank keeps the line's height when the text is empty
		setText(text == null || text.length() == 0 ? " " : text);
		setToolTipText(text == null || text.length() == 0 ? null : text);
	}
}
