package de.lorvatra.wuic;

import de.lorvatra.util.KeyValuePairNum;

/**
 * Combo box over key/text pairs with int keys; it shows the texts.
 */
public class VariableChoiceNumKey extends MustComboBox
{
	private KeyValuePairNum[] items;

	public VariableChoiceNumKey(KeyValuePairNum[] items)
	{
		this.items = items;
		for (KeyValuePairNum item : items)
			addItem(item.getValue());
	}

	/** -1 while nothing is selected. */
	public int getSelectedItemKey()
	{
		int i = getSelectedIndex();
		return i < 0 ? -1 : items[i].getKey();
	}

	/** An unknown key keeps the current selection. */
	public void setSelectedItemKey(int key)
	{
		for (int i = 0; i < items.length; i++)
			if (items[i].getKey() == key)
				setSelectedIndex(i);
	}
}
