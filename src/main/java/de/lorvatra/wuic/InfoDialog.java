package de.lorvatra.wuic;

import de.lorvatra.util.Browser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * "About" dialog (not modal): the subclass draws its text in drawInfo() with the preset fonts;
 * below it a button opens getNewVersionInfoLink() in the browser. The subclass sets the size.
 */
public abstract class InfoDialog extends MustDialog
{
	protected Font header1Font = new Font("SansSerif", Font.BOLD, 22);
	protected Font header2Font = new Font("SansSerif", Font.BOLD, 14);
	protected Font header3Font = new Font("SansSerif", Font.BOLD, 12);
	protected Font standardFont = new Font("SansSerif", Font.PLAIN, 11);
	protected int leftMargin = 20;
	protected int yPos;

	public InfoDialog(Frame owner)
	{
		super(owner);
		setModal(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel drawing = new JPanel()
		{
			protected void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				drawInfo(g2);
			}
		};
		drawing.setBackground(Color.white);
		getContentPane().add(drawing, BorderLayout.CENTER);
	}

	protected abstract void drawInfo(Graphics2D graphics2D);

	protected abstract String getNewVersionInfoLink();

	/** Adds the link button and centres the dialog over its owner. */
	protected void creationEnding()
	{
		final String link = getNewVersionInfoLink();
		JButton linkButton = new JButton(link);
		linkButton.setForeground(Color.blue);
		linkButton.setBorderPainted(false);
		linkButton.setContentAreaFilled(false);
		linkButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Browser.visitURL(link);
			}
		});
		getContentPane().add(linkButton, BorderLayout.SOUTH);
		setLocationRelativeTo(getOwner());
	}
}
