package de.lorvatra.wuic;

import de.lorvatra.util.KeyValuePairAlpha;

/**
 * Combo box over key/text pairs with String keys; it shows the texts.
 */
public class VariableChoice extends MustComboBox
{
	private KeyValuePairAlpha[] items;

	public VariableChoice(KeyValuePairAlpha[] items)
	{
		this.items = items;
		for (KeyValuePairAlpha item : items)
			addItem(item.getValue());
	}

	/** "" while nothing is selected. */
	public String getSelectedItemKey()
	{
		int i = getSelectedIndex();
		return i < 0 ? "" : items[i].getKey();
	}

	/** An unknown key keeps the current selection. */
	public void setSelectedItemKey(String key)
	{
		for (int i = 0; i < items.length; i++)
			if (items[i].getKey().equals(key))
				setSelectedIndex(i);
	}

	/** true when an entry with a key other than "" (the "none" entry) is selected. */
	public boolean isSpecialChoice()
	{
		return getSelectedItemKey().length() > 0;
	}
}
