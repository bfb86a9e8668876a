/*
 * Links a file chooser field to one ParameterStore entry: loadValue puts the stored path into the
 * field through setFilePath, and saveValue writes getFileName() back as the entry's value.
 * ParamDirectorySpecification reuses both and only changes the selection mode.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;

import java.awt.Frame;

/**
 * FileSpecification bound to a parameter holding a file path.
 */
public class ParamFileSpecification extends FileSpecification implements ParameterDialogWithStorage.ParamComponent
{
	private ParameterStore store;
	private ParameterStore.Entry entry;

	public ParamFileSpecification(Frame owner, ParameterStore store, ParameterStore.Entry entry)
	{
		super(owner);
		this.store = store;
		this.entry = entry;
	}

	public void loadValue()
	{
		setFilePath(store.getValue(entry));
	}

	public void saveValue()
	{
		store.setValue(entry, getFileName());
	}
}
