package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;

/**
 * RadioButtonPanel bound to a parameter. A stored value that matches no key selects the first
 * button.
 */
public class ParamRadioButtonPanel extends RadioButtonPanel implements ParameterDialogWithStorage.ParamComponent
{
	private ParameterStore store;
	private ParameterStore.Entry entry;
	private String loadedKey;

	public ParamRadioButtonPanel(String[] keys, String[] labels, ParameterStore store, ParameterStore.Entry entry)
	{
		super(keys, labels);
		this.store = store;
		this.entry = entry;
	}

	public void loadValue()
	{
		setSelectedKey(store.getValue(entry));
		if (getSelectedKey() == null)
			selectFirst();
		loadedKey = getSelectedKey();
	}

	public void saveValue()
	{
		if (getSelectedKey() != null)
			store.setValue(entry, getSelectedKey());
	}

	/** Compares with the value loaded last; saving does not reset it. */
	public boolean isModified()
	{
		String key = getSelectedKey();
		return key == null ? loadedKey != null : !key.equals(loadedKey);
	}
}
