package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;

/**
 * Check box bound to a boolean parameter.
 */
public class ParamCheckBox extends MustCheckBox implements ParameterDialogWithStorage.ParamComponent
{
	private ParameterStore store;
	private ParameterStore.Entry entry;
	private boolean loaded;

	public ParamCheckBox(String text, ParameterStore store, ParameterStore.Entry entry)
	{
		super(text);
		this.store = store;
		this.entry = entry;
	}

	public void loadValue()
	{
		setSelected(loaded = store.getValueAsBoolean(entry));
	}

	public void saveValue()
	{
		store.set(entry, isSelected());
	}

	/** Compares with the value loaded last; saving does not reset it. */
	public boolean isModified()
	{
		return isSelected() != loaded;
	}
}
