package de.lorvatra.wuic;

import de.lorvatra.middle.ThreadController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Small window showing the status of a batch job in its status line, with a cancel button. It
 * opens when created and closes when the task is done.
 */
public class BatchThreadControllerFrame extends MustFrameWithStatusLabel implements ThreadController
{
	private MustButton buttonCancel;
	private volatile boolean toCancel;

	public BatchThreadControllerFrame()
	{
		buttonCancel = new MustButton(getTranslation("TEXT_CANCEL_BUTTON"));
		buttonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				toCancel = true;
				buttonCancel.setEnabled(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(buttonCancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		statusLabel.setPreferredSize(new Dimension(420, 30));
		if (!isLaidOut())
		{
			pack();
			setLocationRelativeTo(null);
		}
		setVisible(true);
	}

	public void setStatusInformation(final String text)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				statusLabel.setRemainStatus(text);
			}
		});
	}

	public void setCancelButtonEnabled(final boolean enabled)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				buttonCancel.setEnabled(enabled && !toCancel);
			}
		});
	}

	/** true once the user pressed cancel. */
	public boolean isToCancel()
	{
		return toCancel;
	}

	/** Closes the window. */
	public void taskIsDone()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				closeInstance();
			}
		});
	}
}
