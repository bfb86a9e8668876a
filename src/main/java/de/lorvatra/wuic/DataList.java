package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;

import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * List of the detail rows of the master's current record (e.g. the copies of a title), followed by
 * an entry for a new row. Selecting an entry loads that row into the detail data object (or
 * starts a new row) and refreshes the presentables.
 */
public class DataList extends JList<String>
{
	private DataObject master, detail;
	private String foreignKey, displayColumn, orderColumn;
	private DefaultListModel<String> model = new DefaultListModel<String>();
	private Vector<Identifier> identifiers = new Vector<Identifier>();
	private Vector<AnySelectionListener> listeners = new Vector<AnySelectionListener>();
	private Presentable[] presentables = new Presentable[0];
	private Runnable rowChangeAction;

	public DataList(DataObject master, String foreignKey, DataObject detail, String displayColumn, String orderColumn)
	{
		this.master = master;
		this.foreignKey = foreignKey;
		this.detail = detail;
		this.displayColumn = displayColumn;
		this.orderColumn = orderColumn;
		setModel(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setVisibleRowCount(8);
		addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if (!e.getValueIsAdjusting())
					selectionChanged();
			}
		});
	}

	DataObject getDetailDataObject()
	{
		return detail;
	}

	String getForeignKey()
	{
		return foreignKey;
	}

	/** Run after another row was loaded into the detail object (the owner reloads its fields). */
	void setRowChangeAction(Runnable action)
	{
		rowChangeAction = action;
	}

	public void addAnySelectionListener(AnySelectionListener l)
	{
		listeners.add(l);
	}

	public void setPresentables(Presentable[] presentables)
	{
		this.presentables = presentables == null ? new Presentable[0] : presentables;
	}

	public int getItemCount()
	{
		return model.getSize();
	}

	/** Reloads the detail rows of the master's current record and selects the new-row entry. */
	public void loadValue()
	{
		model.clear();
		identifiers.clear();
		Identifier masterId = master.getIdentifier();
		if (masterId != null && master.getMode() != 0)
		{
			WhereCondition where = new WhereCondition(detail);
			Object key = masterId.getItems()[0];
			if (key instanceof Number)
				where.append(foreignKey, ((Number) key).intValue());
			else
				where.append(foreignKey, String.valueOf(key));
			detail.select("*", where, orderColumn);
			while (detail.nextRow())
			{
				model.addElement(detail.getText(displayColumn));
				identifiers.add(detail.getIdentifier());
			}
			detail.closeQuery();
		}
		model.addElement("<" + WuicGlobal.getInstance().getResourceString("TEXT_NEW") + ">");
		identifiers.add(null);
		if (getSelectedIndex() == model.getSize() - 1)
			selectionChanged();
		else
			setSelectedIndex(model.getSize() - 1);
	}

	private void selectionChanged()
	{
		int i = getSelectedIndex();
		if (i >= 0 && i < identifiers.size())
		{
			if (identifiers.get(i) == null || !detail.load(identifiers.get(i)))
				detail.newRow();
			if (rowChangeAction != null)
				rowChangeAction.run();
			for (Presentable p : presentables)
				if (p != null)
					p.loadValue();
		}
		AnySelectionChangedEvent e = new AnySelectionChangedEvent(this, i >= 0);
		for (AnySelectionListener l : new Vector<AnySelectionListener>(listeners))
			l.selectionChanged(e);
	}
}
