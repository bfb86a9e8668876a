/*
 * Dialog that asks for an export file and a set of columns, preselects both from the parameter
 * store, and writes them back only when the input is accepted. The constructor builds the file row
 * and a multi-select column list. When nothing is stored it selects every column; otherwise it
 * selects those whose field names are in the stored comma list. isInputAccepted rejects an empty
 * file name or an empty selection. act then stores both values and clears the canceled flag, so
 * callers read isCanceled, getFileSpec and getSelectedColumns after the dialog has closed.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.middle.ParameterStore;

import java.awt.Frame;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Asks for the export file and the columns to export. Both are remembered in the parameter
 * store (the columns as comma separated field names); without remembered columns all are
 * selected.
 */
public class ExportStartDialogWithColumnChoosing extends ParameterDialog
{
	private ParameterStore store;
	private ParameterStore.Entry columnsEntry, fileEntry;
	private FileSpecification fileSpec;
	private JList<AbstractAttribute> columnList;
	/**
	 * Starts true and is cleared only in act, so closing the dialog any other way counts as
	 * canceled.
	 */
	private boolean canceled = true;

	public ExportStartDialogWithColumnChoosing(Frame owner, String title, AbstractAttribute[] columns, ParameterStore store,
		ParameterStore.Entry columnsEntry, ParameterStore.Entry fileEntry)
	{
		super(owner);
		this.store = store;
		this.columnsEntry = columnsEntry;
		this.fileEntry = fileEntry;
		setTitle(title);
		newPanel();
		fileSpec = new FileSpecification(owner, store.getValue(fileEntry));
		fileSpec.addTo(currentAttributeList, getTranslation("TEXT_FILE"));
		columnList = new JList<AbstractAttribute>(columns);
		columnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		columnList.setVisibleRowCount(12);
		String stored = store.getValue(columnsEntry);
		// An empty stored value splits into one empty name, so the length check below selects
		// every column instead; a stored "id,title" selects only those two columns.
		List<String> names = Arrays.asList(stored.split(","));
		for (int i = 0; i < columns.length; i++)
			if (stored.length() == 0 || names.contains(columns[i].getFieldName()))
				columnList.addSelectionInterval(i, i);
		put(getTranslation("TEXT_COLUMNS"), new JScrollPane(columnList));
		creationEnding();
	}

	protected boolean isInputAccepted()
	{
		if (fileSpec.getFileName().length() == 0 || columnList.isSelectionEmpty())
		{
			setMessageToKeep(getTranslation("TEXT_FORMALLY_INVALID"));
			return false;
		}
		return true;
	}

	protected void act()
	{
		StringBuilder names = new StringBuilder();
		for (AbstractAttribute a : getSelectedColumns())
			names.append(names.length() > 0 ? "," : "").append(a.getFieldName());
		store.setValue(columnsEntry, names.toString());
		store.setValue(fileEntry, getFileSpec());
		canceled = false;
	}

	public boolean isCanceled()
	{
		return canceled;
	}

	public String getFileSpec()
	{
		return fileSpec.getFileName();
	}

	/** The chosen columns in their given order. */
	public AbstractAttribute[] getSelectedColumns()
	{
		return columnList.getSelectedValuesList().toArray(new AbstractAttribute[0]);
	}
}
