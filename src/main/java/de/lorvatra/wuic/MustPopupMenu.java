package de.lorvatra.wuic;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Context menu whose items send their action command to the owner, or, when the owner is no
 * ActionListener (e.g. a frame), to the nearest ActionListener containing the invoker.
 */
public class MustPopupMenu extends JPopupMenu
{
	private Component owner;
	private boolean locationSet;

	public MustPopupMenu(Component owner, JComponent invoker)
	{
		this.owner = owner;
		setInvoker(invoker);
	}

	public void addMenuItem(String label, String actionCommand)
	{
		JMenuItem item = new JMenuItem(label);
		item.setActionCommand(actionCommand);
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ActionListener target = getTarget();
				if (target != null)
				{
					target.actionPerformed(new ActionEvent(MustPopupMenu.this, ActionEvent.ACTION_PERFORMED,
							e.getActionCommand()));
				}
			}
		});
		add(item);
	}

	private ActionListener getTarget()
	{
		if (owner instanceof ActionListener)
		{
			return (ActionListener) owner;
		}
		for (Component c = getInvoker(); c != null; c = c.getParent())
		{
			if (c instanceof ActionListener)
			{
				return (ActionListener) c;
			}
		}
		return null;
	}

	/** Screen location of the menu. */
	public void setLocation(int x, int y)
	{
		locationSet = true;
		super.setLocation(x, y);
	}

	/** Without a location set, the menu opens below its invoker. */
	public void setVisible(boolean b)
	{
		Component invoker = getInvoker();
		if (b && !locationSet && invoker != null && invoker.isShowing())
		{
			Point p = invoker.getLocationOnScreen();
			super.setLocation(p.x, p.y + invoker.getHeight());
		}
		super.setVisible(b);
	}
}
