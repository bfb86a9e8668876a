/*
 * Shows fixed key and text pairs in a combo box and stores the key of the chosen pair in one text
 * column. loadValue selects the pair whose trimmed key matches the trimmed column text, falling
 * back to the first pair, and records the resulting key so isToSave can compare against it.
 * Listeners are told of each selection change except those made while loading.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.util.KeyValuePair;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.util.KeyValuePairNum;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Choice among fixed values (key and text) bound to a text column: the column holds the key of
 * the chosen value.
 */
public class DataTextCheck extends JPanel implements DataComponent
{
	private DataObject dataObject;
	private String column;
	private KeyValuePair[] validValues;
	private JComboBox<KeyValuePair> choice;
	private String loadedValue = "";
	/**
	 * Set during loadValue so the selection changes it makes are not reported as modifications.
	 */
	private boolean loading;
	private Vector<ComponentModificationListener> listeners = new Vector<ComponentModificationListener>();

	public DataTextCheck(DataObject dataObject, String column, KeyValuePair[] validValues)
	{
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		this.dataObject = dataObject;
		this.column = column;
		this.validValues = validValues;
		choice = new JComboBox<KeyValuePair>(validValues);
		choice.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (!loading)
					for (ComponentModificationListener l : new Vector<ComponentModificationListener>(listeners))
						l.componentModified(new ComponentModifiedEvent(DataTextCheck.this));
			}
		});
		add(choice);
	}

	/**
	 * Alpha and numeric pairs give their key, e.g. numeric key 7 yields "7"; any other pair falls
	 * back to its value text, and no selection gives an empty key.
	 */
	private static String key(KeyValuePair pair)
	{
		if (pair instanceof KeyValuePairAlpha)
			return ((KeyValuePairAlpha) pair).getKey();
		if (pair instanceof KeyValuePairNum)
			return String.valueOf(((KeyValuePairNum) pair).getKey());
		return pair == null ? "" : pair.getValue();
	}

	private String getKey()
	{
		return key((KeyValuePair) choice.getSelectedItem()).trim();
	}

	public void addComponentModificationListener(ComponentModificationListener l)
	{
		listeners.add(l);
	}

	public void loadValue()
	{
		String value = dataObject.getText(column).trim();
		loading = true;
		// The first pair is the default, or none for an empty list; a later match overrides it,
		// and with duplicate keys the last match wins.
		choice.setSelectedIndex(validValues.length > 0 ? 0 : -1);
		for (int i = 0; i < validValues.length; i++)
			if (key(validValues[i]).trim().equals(value))
				choice.setSelectedIndex(i);
		loading = false;
		// Taken from the selection, not the column, so an unmatched column value counts as
		// unchanged until another pair is chosen.
		loadedValue = getKey();
	}

	public void saveValue()
	{
		dataObject.setText(column, getKey());
	}

	public boolean isToSave()
	{
		return !getKey().equals(loadedValue);
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		choice.setEnabled(enabled);
	}

	public void setToolTipText(String text)
	{
		super.setToolTipText(text);
		choice.setToolTipText(text);
	}
}
