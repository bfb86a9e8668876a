package de.lorvatra.wuic;

import de.lorvatra.util.Callback;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Toolbar panel announcing a new version: headline and version, the text and release note as
 * tool tip. Its close button removes it and calls the close callback.
 */
public class InnovationPanelStd extends JPanel
{
	public InnovationPanelStd(String headline, String text, String newVersion, String releaseNote, final Callback onClose)
	{
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		JLabel label = new JLabel(headline + " " + newVersion);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setToolTipText("<html>" + text + "<br>" + releaseNote + "</html>");
		add(label);
		JButton close = new JButton("x");
		close.setMargin(new Insets(0, 3, 0, 3));
		close.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Container parent = getParent();
				if (parent != null)
				{
					parent.remove(InnovationPanelStd.this);
					parent.revalidate();
					parent.repaint();
				}
				onClose.callback();
			}
		});
		add(close);
	}
}
