package de.lorvatra.wuic;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Radio buttons in one row; each button stands for a key. getSelectedKey() is null while no
 * button is selected.
 */
public class RadioButtonPanel extends JPanel
{
	private String[] keys;
	private JRadioButton[] buttons;
	private ButtonGroup group = new ButtonGroup();

	public RadioButtonPanel(String[] keys, String[] labels)
	{
		super(new FlowLayout(FlowLayout.LEFT, 5, 0));
		this.keys = keys;
		buttons = new JRadioButton[keys.length];
		for (int i = 0; i < keys.length; i++)
		{
			buttons[i] = new JRadioButton(labels[i]);
			group.add(buttons[i]);
			add(buttons[i]);
		}
	}

	/** The listener hears every click on one of the buttons. */
	public void addActionListener(ActionListener l)
	{
		for (JRadioButton b : buttons)
			b.addActionListener(l);
	}

	public String getSelectedKey()
	{
		for (int i = 0; i < buttons.length; i++)
			if (buttons[i].isSelected())
				return keys[i];
		return null;
	}

	/** An unknown key leaves no button selected. */
	public void setSelectedKey(String key)
	{
		group.clearSelection();
		for (int i = 0; i < keys.length; i++)
			if (keys[i].equals(key))
				buttons[i].setSelected(true);
	}

	protected void selectFirst()
	{
		if (buttons.length > 0)
			buttons[0].setSelected(true);
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		for (JRadioButton b : buttons)
			b.setEnabled(enabled);
	}

	public void setEnabled(int index, boolean enabled)
	{
		buttons[index].setEnabled(enabled);
	}
}
