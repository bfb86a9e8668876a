/*
 * Main window whose tabs hold inlays, with at most one inlay active. A tab change by the user
 * reaches switchTo through the change listener. switchTo deactivates the old inlay and reactivates
 * the new one, and it restores the earlier selection when either of them refuses. Tab changes made
 * in code set switching, so the listener ignores them and cannot re-enter switchTo. Closing a tab
 * asks the inlay first, deactivates it if it is active, then removes and destroys it and activates
 * whatever tab is selected afterwards.
 */
package de.lorvatra.wuic;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Main window: holds the published inlays as tabs. Switching tabs deactivates the old inlay and
 * reactivates the new one; closing a tab destroys its inlay. The menu bar comes from subclasses.
 */
public class MenuFrame extends MustFrameWithStatusLabel implements PublishableContainer.Owner
{
	protected JTabbedPane tabbedPane = new JTabbedPane();
	private PublishableContainer active;
	/**
	 * True while this class changes the tabs itself; the change listener does nothing during that
	 * time.
	 */
	private boolean switching;

	public MenuFrame()
	{
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		tabbedPane.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (!switching)
					switchTo((PublishableContainer) tabbedPane.getSelectedComponent());
			}
		});
	}

	/** Adds the inlay as a tab (or selects its tab) and activates it; a refused activation closes it. */
	public void publish(PublishableContainer inlay)
	{
		if (tabbedPane.indexOfComponent(inlay) < 0)
		{
			switching = true;
			tabbedPane.addTab(inlay.getTitle(), inlay);
			tabbedPane.setTabComponentAt(tabbedPane.indexOfComponent(inlay), createTabHeader(inlay));
			switching = false;
		}
		// When activation is refused, a newly published inlay is removed again, unless it is still
		// the active one.
		if (!switchTo(inlay) && inlay != active)
			remove(inlay);
	}

	public PublishableContainer getActiveInlay()
	{
		return active;
	}

	/** Closes the tab of the inlay if it allows it. */
	public boolean close(PublishableContainer inlay)
	{
		// An inlay that refuses keeps its tab and stays active.
		if (!inlay.isClosingAllowed(0))
			return false;
		if (inlay == active)
		{
			inlay.deactivate();
			active = null;
		}
		remove(inlay);
		return true;
	}

	private void remove(PublishableContainer inlay)
	{
		switching = true;
		tabbedPane.remove(inlay);
		switching = false;
		inlay.destroy();
		// If the active inlay is gone, the tab that Swing selected after the removal is activated.
		// Otherwise the active tab is selected again, because the removal may have moved the
		// selection.
		if (active == null || tabbedPane.indexOfComponent(active) < 0)
		{
			active = null;
			if (tabbedPane.getSelectedComponent() != null)
				switchTo((PublishableContainer) tabbedPane.getSelectedComponent());
		}
		else
			select(active);
	}

	private boolean switchTo(PublishableContainer inlay)
	{
		if (inlay == active)
		{
			select(inlay);
			return true;
		}
		PublishableContainer old = active;
		// An old inlay that refuses to deactivate keeps its tab selected and stays active.
		if (old != null && !old.deactivate())
		{
			select(old);
			return false;
		}
		select(inlay);
		if (inlay != null && !inlay.reactivate(0))
		{
			// If the new inlay refuses, the old one is selected and reactivated while its tab
			// still exists; otherwise no inlay stays active.
			if (old != null && tabbedPane.indexOfComponent(old) >= 0)
			{
				select(old);
				old.reactivate(0);
			}
			else
				active = null;
			return false;
		}
		active = inlay;
		return true;
	}

	private void select(PublishableContainer inlay)
	{
		switching = true;
		// Inlays without a tab, such as null or one just removed, are ignored.
		if (inlay != null && tabbedPane.indexOfComponent(inlay) >= 0)
			tabbedPane.setSelectedComponent(inlay);
		switching = false;
	}

	private JPanel createTabHeader(final PublishableContainer inlay)
	{
		JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		header.setOpaque(false);
		JLabel label = new JLabel(inlay.getTitle());
		URL url = GlobalInWuicStd.getImageUrl(inlay.getDifferingIconName());
		if (url != null)
			label.setIcon(new ImageIcon(url));
		header.add(label);
		JButton closeButton = new JButton("x");
		closeButton.setMargin(new java.awt.Insets(0, 2, 0, 2));
		closeButton.setBorderPainted(false);
		closeButton.setContentAreaFilled(false);
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The close button goes through close, so the inlay can still refuse.
				close(inlay);
			}
		});
		header.add(closeButton);
		return header;
	}
}
