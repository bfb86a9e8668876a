/*
 * Wraps a ColumnDataListInlay in a stand-alone frame. The private Inner subclass sends most list
 * hooks back to this frame's abstract methods, and the frame's protected helpers pass search-panel
 * building, filling and selection calls on to that inlay. The constructor copies the inlay's
 * buttons, panels and table into fields of the same names, so subclasses can reach them directly.
 * The property frame for New and Properties is found lazily through the private Owner, either from
 * an instance set directly or from a registered class. Closing the frame destroys the inlay first.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Stand-alone list frame: search panel, table and buttons of a column list whose hooks (list data
 * object, selection, where condition, order, row cells) the subclass implements.
 */
public abstract class ColumnDataListFrame extends AbstractDataListFrame
{
	/**
	 * Its initCalledByColumnDataListArea is empty because the inlay calls it from its own
	 * constructor, which runs inside this frame's constructor. The subclass builds the search
	 * panel afterwards through the frame's helpers.
	 */
	private class Inner extends ColumnDataListInlay
	{
		Inner(AbstractDataListInlay.Owner owner)
		{
			super(owner);
		}

		protected String[] getColumnNames()
		{
			return columnLabels;
		}

		protected void initCalledByColumnDataListArea()
		{
		}

		protected DataObject createListDataObjects(Connection connection)
		{
			return ColumnDataListFrame.this.createListDataObjects(connection);
		}

		protected String getSelectionFields()
		{
			return ColumnDataListFrame.this.getSelectionFields();
		}

		protected String getWhereCondition()
		{
			return ColumnDataListFrame.this.getWhereCondition();
		}

		protected String getOrderByFields()
		{
			return ColumnDataListFrame.this.getOrderByFields();
		}

		protected Object[] getRowObjects()
		{
			return ColumnDataListFrame.this.getRowObjects();
		}

		/**
		 * Lets a subclass override reset on the frame. The frame's default comes back through
		 * resetSearch, which calls the inlay's own reset directly, so the two resets do not call
		 * each other without end.
		 */
		protected void reset()
		{
			ColumnDataListFrame.this.reset();
		}

		void resetSearch()
		{
			super.reset();
		}
	}

	private class Owner implements AbstractDataListInlay.Owner
	{
		public void detailClosed()
		{
		}

		public MustFrameWithStatusLabel getFrame()
		{
			return ColumnDataListFrame.this;
		}

		/**
		 * When neither an instance nor a class is known, the hook
		 * setAssociatedPropertyAdministration is asked first. A registered class then yields its
		 * main instance from getOrCreateMainInstance with this frame. If the hook sets neither,
		 * the result is null and the hook is asked again on the next call.
		 */
		public DataPropertyAdministrationInlay getPropertyAdministrationInlay()
		{
			if (propertyAdministration == null && propertyAdministrationClass == null)
				setAssociatedPropertyAdministration();
			if (propertyAdministration == null && propertyAdministrationClass != null)
				propertyAdministration = (DataPropertyAdministration) getOrCreateMainInstance(propertyAdministrationClass,
						ColumnDataListFrame.this);
			return propertyAdministration == null ? null : propertyAdministration.getInlay();
		}

		public void recover(MustContainer container)
		{
		}
	}

	private String[] columnLabels;
	private Inner inner;
	private DataPropertyAdministration propertyAdministration;
	private Class<? extends DataPropertyAdministration> propertyAdministrationClass;
	/**
	 * These are shared with the inlay and set only in the constructor. currentAttributeList
	 * follows newPanel instead.
	 */
	protected MustButton buttonNew, buttonCopy, buttonProperties;
	protected JPanel panelButtons, panelSelectButtons;
	protected RecordSelectTable selectTable;
	protected AttributeList currentAttributeList;
	protected JComponent inquiryHistory;

	public ColumnDataListFrame(Frame ownerFrame, String[] columnLabels)
	{
		// This must come before the inlay is created, because the inlay constructor asks
		// getColumnNames for the table's columns and Inner answers from this field.
		this.columnLabels = columnLabels;
		inner = new Inner(new Owner());
		buttonNew = inner.buttonNew;
		buttonCopy = inner.buttonCopy;
		buttonProperties = inner.buttonProperties;
		panelButtons = inner.panelButtons;
		panelSelectButtons = inner.panelSelectButtons;
		selectTable = inner.selectTable;
		inquiryHistory = inner.inquiryHistory;
		// The inlay shows Close only when its owner is a ColumnDataListFrameForInlay, so Close is
		// made visible here. Its action reaches this frame through the owner's getFrame.
		inner.buttonClose.setVisible(true);
		getContentPane().add(inner, BorderLayout.CENTER);
	}

	protected abstract DataObject createListDataObjects(Connection connection);

	protected abstract String getSelectionFields();

	protected abstract String getWhereCondition();

	protected abstract String getOrderByFields();

	protected abstract Object[] getRowObjects();

	/** Empties the search fields and the list. */
	protected void reset()
	{
		inner.resetSearch();
	}

	/** Hook: sets the property frame when New or Properties first needs one. */
	protected void setAssociatedPropertyAdministration()
	{
	}

	protected void setAssociatedPropertyAdministration(DataPropertyAdministration propertyAdministration)
	{
		this.propertyAdministration = propertyAdministration;
	}

	/** The property frame is the main instance of the class, created when first needed. */
	protected void setAssociatedPropertyAdministration(Class<? extends DataPropertyAdministration> c)
	{
		propertyAdministrationClass = c;
	}

	/** Lays out the frame after the search panel was built. */
	protected void creationEnding()
	{
		// A stored layout is kept: the frame is packed only when isLaidOut reports false.
		if (!isLaidOut())
			pack();
	}

	/** Shows the frame (the list fills itself when first shown, if so set). */
	public void open()
	{
		setVisible(true);
		setState(Frame.NORMAL);
		toFront();
	}

	protected MustFrameWithStatusLabel getFrame()
	{
		return this;
	}

	protected void newPanel(String title)
	{
		inner.newPanel(title);
		// Picks up the list the inlay just created, so the subclass can append rows to it
		// directly.
		currentAttributeList = inner.currentAttributeList;
	}

	protected void append(MustButton button)
	{
		inner.append(button);
	}

	protected MustTextField createTextField(String label, int columns)
	{
		return inner.createTextField(label, columns);
	}

	protected void createTextFieldForGlobalSearch(String label, int columns)
	{
		inner.createTextFieldForGlobalSearch(label, columns);
	}

	protected HalfDataComboBox createComboBox(String label, DataObject dataObject, String displayColumn)
	{
		return inner.createComboBox(label, dataObject, displayColumn);
	}

	protected HalfDataComboBox createComboBox(String label, DataObject dataObject, String displayColumn, String orderBy,
			String specialChoiceText)
	{
		return inner.createComboBox(label, dataObject, displayColumn, orderBy, specialChoiceText);
	}

	protected CleartextClassification createCleartextClassification(String label, DataObject dataObject,
			String textColumn, int depth)
	{
		return inner.createCleartextClassification(label, dataObject, textColumn, depth);
	}

	protected WhereCondition createWhereCondition()
	{
		return new WhereCondition(getListDataObject());
	}

	protected String getElaboratedWhereCondition()
	{
		return inner.getElaboratedWhereCondition();
	}

	protected DataObject getListDataObject()
	{
		return inner.getListDataObject();
	}

	/**
	 * Copies the inlay's array into a new Vector in the same order; the Vector is empty when
	 * nothing is selected.
	 */
	protected Vector<Identifier> getSelectedIdentifiers()
	{
		Vector<Identifier> ids = new Vector<Identifier>();
		for (Identifier id : inner.getSelectedIdentifiers())
			ids.add(id);
		return ids;
	}

	protected void generalActionBeginnung()
	{
		inner.generalActionBeginnung();
	}

	protected void setMessageToKeep(String message)
	{
		inner.setMessageToKeep(message);
	}

	protected void refreshList()
	{
		inner.refreshList();
	}

	protected void removeAllOfTheList()
	{
		inner.removeAllOfTheList();
	}

	protected void setAutoInitialListFill(boolean auto)
	{
		inner.setAutoInitialListFill(auto);
	}

	protected void setMaxColumnWidth(int column, int width)
	{
		inner.setMaxColumnWidth(column, width);
	}

	protected void setPreferredColumnWidth(int[] widths)
	{
		inner.setPreferredColumnWidth(widths);
	}

	public void closeInstance()
	{
		// The inlay is destroyed before the frame closes. This marks it destroyed, so a running
		// list fill stops and its data objects are freed.
		inner.destroy();
		super.closeInstance();
	}
}
