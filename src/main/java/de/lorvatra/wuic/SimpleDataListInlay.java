/*
 * Search list inlay: the subclass builds the search fields and names the query parts, and
 * refreshList() runs the query on a lazily created data object, putting getRowString() into the
 * list and the row's identifier into a parallel vector. List, New, Properties, Delete, Enter in a
 * search field and double clicks all pass through actionPerformed, which either refills the list
 * or hands the selected identifier to the owner's detail inlay. The list fills by itself the first
 * time the inlay is shown.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Search list showing one text line (getRowString()) per record of the list data object's query,
 * with buttons that open the owner's detail inlay for a new or the chosen record, or delete it.
 */
public abstract class SimpleDataListInlay extends AbstractDataListInlay implements ActionListener
{
	protected AttributeList currentAttributeList;
	private JPanel panelTop = new JPanel(new BorderLayout());
	private DefaultListModel<String> listModel = new DefaultListModel<String>();
	JList<String> list = new JList<String>(listModel);
	/**
	 * Parallel to listModel: entry i of the list belongs to identifiers[i], so both are cleared
	 * and filled together.
	 */
	private Vector<Identifier> identifiers = new Vector<Identifier>();
	private MustButton buttonList, buttonNew, buttonProperties, buttonDelete;
	private DataObject listDataObject;
	/**
	 * Keeps the automatic fill to the first showing; later hide and show cycles do not query
	 * again.
	 */
	private boolean shownBefore;

	public SimpleDataListInlay(AbstractDataListInlay.Owner owner)
	{
		super(owner);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
					showDetail(false);
			}
		});
		JPanel panelSelectButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonList = new MustButton(getTranslation("TEXT_LIST_BUTTON"));
		buttonNew = new MustButton(getTranslation("TEXT_NEW_BUTTON"));
		buttonProperties = new MustButton(getTranslation("TEXT_PROPERTIES_BUTTON"));
		buttonDelete = new MustButton(getTranslation("TEXT_DELETE_BUTTON"));
		for (MustButton b : new MustButton[] { buttonList, buttonNew, buttonProperties, buttonDelete })
			b.addActionListener(this);
		panelSelectButtons.add(buttonList);
		panelSelectButtons.add(buttonNew);
		panelButtons.add(buttonProperties);
		panelButtons.add(buttonDelete);
		panelTop.add(panelSelectButtons, BorderLayout.SOUTH);
		// Runs after the buttons exist and before panelTop is added; search fields the subclass
		// adds go into the center of panelTop, above the select buttons.
		initCalledBySimpleDataListDetailArea();
		add(panelTop, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);
		add(panelButtons, BorderLayout.SOUTH);
		addHierarchyListener(new HierarchyListener()
		{
			public void hierarchyChanged(HierarchyEvent e)
			{
				// Only a change of the showing state counts, and only while the inlay is actually
				// showing.
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing() && !shownBefore)
				{
					shownBefore = true;
					refreshList();
				}
			}
		});
	}

	/** Builds the search fields (newPanel, createTextField). */
	protected abstract void initCalledBySimpleDataListDetailArea();

	protected abstract DataObject createListDataObjects(Connection connection);

	protected abstract String getSelectionFields();

	protected abstract String getWhereCondition();

	protected abstract String getOrderByFields();

	/** The text of the current row of the list data object. */
	protected abstract String getRowString();

	protected DataObject getListDataObject()
	{
		// Created once on the session connection and reused for every query and deletion until
		// destroy() frees it.
		if (listDataObject == null)
			listDataObject = createListDataObjects(GlobalInWuicStd.getSessionConnection());
		return listDataObject;
	}

	protected WhereCondition createWhereCondition()
	{
		return new WhereCondition(getListDataObject());
	}

	protected void newPanel()
	{
		currentAttributeList = new AttributeList();
		panelTop.add(currentAttributeList, BorderLayout.CENTER);
	}

	/** A search field; Enter in it fills the list. */
	protected MustTextField createTextField(String label, int columns)
	{
		// A subclass that never called newPanel() still gets a panel for its first field.
		if (currentAttributeList == null)
			newPanel();
		MustTextField field = new MustTextField(columns);
		// Enter in the field reaches actionPerformed with the field as source and falls through to
		// refreshList().
		field.addActionListener(this);
		currentAttributeList.append(label + ":", field);
		return field;
	}

	/** Fills the list with the rows of the query. */
	public void refreshList()
	{
		DataObject dataObject = getListDataObject();
		listModel.clear();
		identifiers.clear();
		dataObject.select(getSelectionFields(), getWhereCondition(), getOrderByFields());
		int max = AbstractDataListFrame.getMaxListEntries();
		// The list stops at the maximum; with a maximum of 500 and 800 matching rows, 500 lines
		// show and the message reports 500 entries.
		while (identifiers.size() < max && dataObject.nextRow())
		{
			listModel.addElement(getRowString());
			identifiers.add(dataObject.getIdentifier());
		}
		// The query is closed even when the loop stopped at the maximum before the last row.
		dataObject.closeQuery();
		setMessageToKeep(identifiers.isEmpty() ? getTranslation("TEXT_NOTHING_FOUND")
				: identifiers.size() + getTranslation("TEXT_ENTRIES"));
	}

	public Identifier getSelectedIdentifier()
	{
		int i = list.getSelectedIndex();
		return i < 0 ? null : identifiers.get(i);
	}

	private void showDetail(boolean newRecord)
	{
		DataPropertyAdministrationInlay detail = getAssociatedPropertyAdministrationInlay();
		Identifier id = getSelectedIdentifier();
		// A new record needs no selection; showing a record needs one, and both need a detail
		// inlay.
		if (detail == null || !newRecord && id == null)
			return;
		if (newRecord)
			detail.newInput();
		else
			detail.loadValues(id);
		showDetail(detail);
	}

	public void actionPerformed(ActionEvent e)
	{
		generalActionBeginnung();
		Object source = e.getSource();
		if (source == buttonNew)
			showDetail(true);
		else if (source == buttonProperties)
			showDetail(false);
		else if (source == buttonDelete)
		{
			Identifier id = getSelectedIdentifier();
			if (id != null && StandardDialog.generalConfirme(getFrame(), getTranslation("TEXT_CONFIRM_DELETION"),
					new String[] { list.getSelectedValue() }))
			{
				DataObject dataObject = getListDataObject();
				// delete() runs only when isDeletionAllowed() agrees; either way the list is
				// reloaded.
				boolean deleted = dataObject.isDeletionAllowed(id) && dataObject.delete(id);
				refreshList();
				// Set after refreshList(), which would otherwise replace it with the entry count.
				setMessageToKeep(getTranslation(deleted ? "TEXT_ENTRY_DELETED" : "TEXT_DELETION_UNCOMPLETED"));
			}
		}
		else
			refreshList();
	}

	public void destroy()
	{
		// Only a data object that was actually created is freed.
		if (listDataObject != null)
			listDataObject.free();
		super.destroy();
	}
}
