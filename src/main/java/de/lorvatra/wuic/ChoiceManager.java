package de.lorvatra.wuic;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Suggestions while typing: after minLengthForSearch characters a list of fitting values opens
 * below the text field. Up/Down choose, Enter or a click takes the value, Escape closes the list.
 */
public abstract class ChoiceManager
{
	private static boolean active = true;

	protected final MustTextField textField;
	private int minLengthForSearch = 2;
	private Window owner;
	private JWindow popup;
	private JList<String> list = new JList<String>();
	private boolean taking;

	/** Switches the suggestions of all fields on or off. */
	public static void setActive(boolean b)
	{
		active = b;
	}

	protected ChoiceManager(MustTextField textField)
	{
		this.textField = textField;
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				take();
			}
		});
		textField.addContentChangeListener(new ContentChangeListener()
		{
			public void contentChanged(int changeType)
			{
				if (!taking && textField.hasFocus())
				{
					// after the document change has completed
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							suggest();
						}
					});
				}
			}
		});
		textField.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (popup == null || !popup.isVisible())
				{
					return;
				}
				int i = list.getSelectedIndex();
				switch (e.getKeyCode())
				{
				case KeyEvent.VK_DOWN:
					list.setSelectedIndex(Math.min(i + 1, list.getModel().getSize() - 1));
					break;
				case KeyEvent.VK_UP:
					list.setSelectedIndex(Math.max(i - 1, 0));
					break;
				case KeyEvent.VK_ENTER:
					if (i < 0)
					{
						return;
					}
					take();
					break;
				case KeyEvent.VK_ESCAPE:
					hide();
					break;
				default:
					return;
				}
				list.ensureIndexIsVisible(list.getSelectedIndex());
				e.consume();
			}
		});
		textField.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				hide();
			}
		});
	}

	/** Suggestions start after this many typed characters. */
	public void setMinLengthForSearch(int n)
	{
		minLengthForSearch = n;
	}

	/** The window the suggestion list belongs to (default: the window of the text field). */
	public void setOwner(Window owner)
	{
		this.owner = owner;
	}

	/** The values beginning with prefix, in the order to offer them. */
	protected abstract Vector<String> getChoices(String prefix);

	private void suggest()
	{
		String text = textField.getText();
		Vector<String> choices = active && textField.isShowing() && text.length() >= minLengthForSearch
				? getChoices(text) : new Vector<String>();
		choices.remove(text);
		if (choices.isEmpty())
		{
			hide();
			return;
		}
		Window w = owner != null ? owner : SwingUtilities.getWindowAncestor(textField);
		if (popup == null || popup.getOwner() != w)
		{
			if (popup != null)
			{
				popup.dispose();
			}
			popup = new JWindow(w);
			popup.setFocusableWindowState(false);
			popup.getContentPane().add(new JScrollPane(list));
		}
		list.setListData(choices);
		list.setVisibleRowCount(Math.min(choices.size(), 8));
		popup.pack();
		popup.setSize(Math.max(popup.getWidth(), textField.getWidth()), popup.getHeight());
		Point p = textField.getLocationOnScreen();
		popup.setLocation(p.x, p.y + textField.getHeight());
		popup.setVisible(true);
	}

	private void take()
	{
		String value = list.getSelectedValue();
		hide();
		if (value != null)
		{
			taking = true;
			try
			{
				textField.setText(value);
			}
			finally
			{
				taking = false;
			}
		}
	}

	private void hide()
	{
		if (popup != null)
		{
			popup.setVisible(false);
		}
	}
}
