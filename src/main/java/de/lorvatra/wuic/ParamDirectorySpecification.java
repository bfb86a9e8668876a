package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;

import java.awt.Frame;

import javax.swing.JFileChooser;

/**
 * Directory chooser bound to a parameter holding a folder path.
 */
public class ParamDirectorySpecification extends ParamFileSpecification
{
	public ParamDirectorySpecification(Frame owner, ParameterStore store, ParameterStore.Entry entry)
	{
		super(owner, store, entry);
		selectionMode = JFileChooser.DIRECTORIES_ONLY;
	}
}
