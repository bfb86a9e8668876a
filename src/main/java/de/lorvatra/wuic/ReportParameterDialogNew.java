package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.middle.ParameterStore;

import java.awt.Frame;

/**
 * Parameter dialog of an HTML report: OK starts the report thread that getHTMLOutputThread()
 * builds from the entered values.
 */
public abstract class ReportParameterDialogNew extends ParameterDialog
{
	/** The store is accepted for the callers' sake; the report dialogs bind no parameters. */
	public ReportParameterDialogNew(Frame owner, ParameterStore parameterStore)
	{
		super(owner);
	}

	protected abstract HTMLOutputThread getHTMLOutputThread();

	protected Frame getFrame()
	{
		return ownerFrame;
	}

	/** Choice over the rows of dataObject showing displayColumn, with an "all" entry first. */
	protected HalfDataComboBox createComboBox(String label, DataObject dataObject, String displayColumn)
	{
		return put(label, new HalfDataComboBox(dataObject, displayColumn, displayColumn, getTranslation("TEXT_ALL"), 0));
	}

	protected void act()
	{
		getHTMLOutputThread().start();
	}
}
