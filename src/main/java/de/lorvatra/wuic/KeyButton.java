package de.lorvatra.wuic;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Button beside a choice that opens the administration frame of its key table. */
public class KeyButton extends MustButton
{
	private KeyButton()
	{
		super("...");
	}

	/** administrationFrameClass: a MustFrameWithStatusLabel subclass; its main instance is shown. */
	public static KeyButton create(final Class<? extends Frame> administrationFrameClass)
	{
		KeyButton b = new KeyButton();
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Frame f = MustFrameWithStatusLabel.getOrCreateMainInstance(administrationFrameClass);
				f.setVisible(true);
				f.setState(Frame.NORMAL);
				f.toFront();
			}
		});
		return b;
	}
}
