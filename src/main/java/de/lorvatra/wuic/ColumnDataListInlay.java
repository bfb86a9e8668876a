/*
 * Runs a searchable record list. Subclasses build the search tabs in
 * initCalledByColumnDataListArea with the create and newPanel helpers, and supply the list data
 * object, selection fields, where condition, order and row cells. refreshList starts a daemon
 * thread per request. run holds fillLock, so fills never overlap, and a thread that is no longer
 * the latest request returns without work. fillList reads rows in that thread and hands them to
 * the table model on the event thread in batches of fifty, then posts the count. The buttons act
 * on the selected identifiers through the owner's property inlay, a presentation or print class,
 * or deletion.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectHolder;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.MemoAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.io.Logger;
import de.lorvatra.print.DataPropertyPrint;
import de.lorvatra.util.Browser;
import de.lorvatra.util.DateString;
import de.lorvatra.util.Miscellaneous;
import de.lorvatra.util.SearchItem;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Search list: a search panel (one or more tabs of fields), a table of the rows found and buttons
 * for the chosen rows. A list thread runs the list data object's query with the subclass's
 * selection fields, where condition and order (plus global, dynamic and expert search) and fills
 * the table with getRowObjects() per row.
 */
public abstract class ColumnDataListInlay extends AbstractDataListInlay implements ActionListener, Runnable
{
	/** Earlier search texts of the registered field; choosing one searches it again. */
	public class InquiryHistory extends JComboBox<String>
	{
		/**
		 * The one search field whose texts are remembered. While it is null the box stays hidden
		 * and note does nothing.
		 */
		private MustTextField field;

		InquiryHistory()
		{
			setVisible(false);
			addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Comparing with the field's current text keeps a choice of that same text
					// from starting another fill.
					if (field != null && getSelectedItem() != null && !getSelectedItem().equals(field.getText()))
					{
						field.setText((String) getSelectedItem());
						refreshList();
					}
				}
			});
		}

		public void register(MustTextField field)
		{
			this.field = field;
			setVisible(true);
		}

		/**
		 * fillList calls this on the event thread before each query. It stores the trimmed text
		 * once, newest first; blank texts are ignored, and a text already present keeps its old
		 * place.
		 */
		void note()
		{
			if (field == null || field.getText().trim().length() == 0)
				return;
			String text = field.getText().trim();
			for (int i = 0; i < getItemCount(); i++)
				if (getItemAt(i).equals(text))
					return;
			insertItemAt(text, 0);
		}
	}

	public JPanel panelTop = new JPanel(new BorderLayout());
	protected JPanel panelSelectButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
	public JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	protected MustButton buttonList, buttonNew, buttonProperties, buttonCopy, buttonDelete, buttonPresent, buttonPrint,
			buttonClose;
	protected RecordSelectTableModel selectTableModel;
	protected RecordSelectTable selectTable;
	protected JScrollPane listScrollPane;
	protected AttributeList currentAttributeList;
	protected JTabbedPane mustTabbedPane1;
	protected MustTextField globalSearchTextField;
	protected MustTextArea expertSearchTextArea;
	/**
	 * Sits beside the List and New buttons and stays hidden until register is called.
	 */
	protected InquiryHistory inquiryHistory = new InquiryHistory();
	/** 1 while the list query is open. */
	protected int listRefreshState;
	/** true while a newer list request waits: the running fill stops. */
	protected volatile boolean listIsToRefresh;
	/** Kind of the last change of the list rows, for getRowObjects (0 = full fill). */
	protected int listModification;

	/**
	 * Created lazily on the session connection, and null when createListDataObjects returns null.
	 */
	private DataObject listDataObject;
	/**
	 * run holds this lock for a whole fill, so list threads run one after another.
	 */
	private final Object fillLock = new Object();
	/**
	 * The newest list thread; older threads see they are not this one and return.
	 */
	volatile Thread listThread;
	/**
	 * Set by destroy. A running fill stops on it, and later refreshList calls return at once.
	 */
	private volatile boolean destroyed;
	private boolean autoInitialListFill = true;
	/**
	 * The count message this inlay posted last, so completeListFill can tell its own text from
	 * another part's.
	 */
	private String lastFillMessage;
	private boolean shownBefore;
	/**
	 * -1 means the coordinate was not set.
	 */
	private int initialX = -1, initialY = -1;
	private int listThreadPriority = Thread.NORM_PRIORITY;
	private Vector<JComponent> searchComponents = new Vector<JComponent>();
	private Vector<DataObjectHolder<?>> holders = new Vector<DataObjectHolder<?>>();
	/**
	 * Each entry holds the item combo box and the value field of one dynamic search row.
	 */
	private Vector<Object[]> dynamicRows = new Vector<Object[]>();

	public ColumnDataListInlay(AbstractDataListInlay.Owner owner)
	{
		this(owner, new Variant());
	}

	public ColumnDataListInlay(AbstractDataListInlay.Owner owner, AbstractDataListInlay.Variant variant)
	{
		super(owner, variant);
		// getColumnNames, and later isModificationAllowed, the presentation and print hooks and
		// initCalledByColumnDataListArea, run during this constructor, before a subclass's own
		// field initializers.
		selectTableModel = new RecordSelectTableModel(getColumnNames());
		selectTable = new RecordSelectTable(selectTableModel);
		listScrollPane = new JScrollPane(selectTable);
		selectTable.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// A left double click on exactly one row clicks Properties if it is visible and
				// placed in a panel, otherwise Present. In either case the button must be visible
				// and enabled.
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && selectTable.getSelectedRowCount() == 1)
				{
					MustButton b = buttonProperties.isVisible() && buttonProperties.getParent() != null ? buttonProperties
							: buttonPresent;
					if (b.isVisible() && b.isEnabled())
						b.doClick();
				}
			}
		});

		buttonList = new MustButton(getTranslation("TEXT_LIST_BUTTON"));
		buttonNew = new MustButton(getTranslation("TEXT_NEW_BUTTON"));
		buttonProperties = new MustButton(getTranslation("TEXT_PROPERTIES_BUTTON"));
		buttonCopy = new MustButton(getTranslation("TEXT_COPY_BUTTON"));
		buttonDelete = new MustButton(getTranslation("TEXT_DELETE_BUTTON"));
		buttonPresent = new MustButton(getTranslation("TEXT_PRESENT_BUTTON"));
		buttonPrint = new MustButton(getTranslation("TEXT_PRINT_BUTTON"));
		buttonClose = new MustButton(getTranslation("TEXT_CLOSE_BUTTON"));
		for (MustButton b : new MustButton[] { buttonList, buttonNew, buttonProperties, buttonCopy, buttonDelete,
				buttonPresent, buttonPrint, buttonClose })
			b.addActionListener(this);
		buttonProperties.setSelectDependence(selectTable, false);
		buttonCopy.setSelectDependence(selectTable, false);
		buttonDelete.setSelectDependence(selectTable, true);
		buttonPresent.setSelectDependence(selectTable, false);
		buttonPrint.setSelectDependence(selectTable, false);
		panelSelectButtons.add(buttonList);
		panelSelectButtons.add(buttonNew);
		panelSelectButtons.add(inquiryHistory);
		panelTop.add(panelSelectButtons, BorderLayout.SOUTH);
		// Without modification rights, New is hidden and Properties, Copy and Delete are taken out
		// of the panel. The double click then falls to Present because Properties has no parent.
		boolean modificationAllowed = isModificationAllowed();
		buttonNew.setVisible(modificationAllowed);
		for (MustButton b : new MustButton[] { buttonProperties, buttonCopy, buttonDelete, buttonPresent, buttonPrint,
				buttonClose })
			panelButtons.add(b);
		if (!modificationAllowed)
		{
			panelButtons.remove(buttonProperties);
			panelButtons.remove(buttonCopy);
			panelButtons.remove(buttonDelete);
		}
		buttonPresent.setVisible(getPresentationClass() != null || getPresentationCreator() != null);
		buttonPrint.setVisible(getPrintClass() != null);
		buttonClose.setVisible(owner instanceof ColumnDataListFrameForInlay);

		// The subclass builds its panels after the buttons and table exist, so it can adjust them,
		// and before the panels are added to this inlay.
		initCalledByColumnDataListArea();

		add(this.variant.isPanelTopScrollable() ? new JScrollPane(panelTop) : panelTop, BorderLayout.NORTH);
		add(listScrollPane, BorderLayout.CENTER);
		add(panelButtons, BorderLayout.SOUTH);
		// firstShown runs once, the first time the inlay becomes showing; later hiding and showing
		// do nothing.
		addHierarchyListener(new HierarchyListener()
		{
			public void hierarchyChanged(HierarchyEvent e)
			{
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing() && !shownBefore)
				{
					shownBefore = true;
					firstShown();
				}
			}
		});
	}

	private void firstShown()
	{
		Window w = SwingUtilities.getWindowAncestor(this);
		// The initial location is applied only to a ForInlay frame without a stored layout, and
		// only when at least one coordinate was set. The unset coordinate becomes 0: initialX 100
		// with initialY -1 gives (100, 0).
		if (w instanceof ColumnDataListFrameForInlay && !((MustFrameWithStatusLabel) w).isLaidOut()
				&& (initialX >= 0 || initialY >= 0))
			w.setLocation(Math.max(0, initialX), Math.max(0, initialY));
		if (autoInitialListFill)
			refreshList();
		// Deferred so that delayedInititialActions runs after the current event, once the window
		// is showing.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				delayedInititialActions();
			}
		});
	}

	// ---------------------------------------------------------------- hooks

	protected abstract String[] getColumnNames();

	/** Builds the search panel (newPanel, create...) and adjusts the table and buttons. */
	protected abstract void initCalledByColumnDataListArea();

	/** The data object the list reads, created on the given connection (lists without a query: none). */
	protected DataObject createListDataObjects(Connection connection)
	{
		return null;
	}

	protected abstract String getSelectionFields();

	protected abstract String getWhereCondition();

	protected abstract String getOrderByFields();

	/** The cells of the current row of the list data object. */
	protected abstract Object[] getRowObjects();

	public String getDifferingIconName()
	{
		return null;
	}

	protected String getNotFoundNotification()
	{
		return getTranslation("TEXT_NOTHING_FOUND");
	}

	/** Condition OR-ed to the global search over the text columns; null for none. */
	protected String getAdditionalWhereConditionForGlobalSearch()
	{
		return null;
	}

	protected boolean isModificationAllowed()
	{
		return true;
	}

	protected boolean isInputAccepted()
	{
		return true;
	}

	protected Class<? extends DataPropertyPrint> getPrintClass()
	{
		return owner instanceof ColumnDataListFrameForInlay ? ((ColumnDataListFrameForInlay) owner).getPrintClass() : null;
	}

	protected Class<? extends DataPresentation> getPresentationClass()
	{
		return owner instanceof ColumnDataListFrameForInlay ? ((ColumnDataListFrameForInlay) owner).getPresentationClass()
				: null;
	}

	@SuppressWarnings("rawtypes")
	protected DataPresentationInlay.Creator getPresentationCreator()
	{
		return null;
	}

	/** Called after the inlay was shown the first time (e.g. to set the focus). */
	protected void delayedInititialActions()
	{
	}

	/** Text of a row, e.g. for confirmations. */
	public String getItem(int row)
	{
		// Joins the non-empty shown values of a model row with " / ". For example, cells "A", ""
		// and "B" give "A / B".
		StringBuilder sb = new StringBuilder();
		for (int c = 0; c < selectTableModel.getColumnCount(); c++)
		{
			Object v = selectTableModel.getValueAsShownAt(row, c);
			if (v != null && v.toString().length() > 0)
				sb.append(sb.length() > 0 ? " / " : "").append(v);
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- search panel

	/** The search fields without tabs. */
	protected void newPanel()
	{
		currentAttributeList = new AttributeList();
		panelTop.add(currentAttributeList, BorderLayout.CENTER);
	}

	/** Starts a tab of search fields. */
	protected void newPanel(String title)
	{
		// The tabbed pane is created with the first titled panel. It and an untitled list both
		// take the CENTER of panelTop, so the one added last is the one laid out there.
		if (mustTabbedPane1 == null)
		{
			mustTabbedPane1 = new JTabbedPane();
			panelTop.add(mustTabbedPane1, BorderLayout.CENTER);
		}
		currentAttributeList = new AttributeList();
		mustTabbedPane1.addTab(title, currentAttributeList);
	}

	private AttributeList getAttributeList()
	{
		// Search fields created before any newPanel call go into an untabbed list.
		if (currentAttributeList == null)
			newPanel();
		return currentAttributeList;
	}

	private void place(String label, JComponent c)
	{
		// Registered in searchComponents so that reset can empty it.
		getAttributeList().append(label + ":", c);
		searchComponents.add(c);
	}

	public void append(MustButton button)
	{
		getAttributeList().append(button);
	}

	/** A button with the image (or the short text if there is no image) and a tool tip. */
	protected MustButton createButton(String iconFileName, String shortText, String toolTip)
	{
		MustButton button = MustButton.create(iconFileName, shortText);
		button.setToolTipText(toolTip);
		return button;
	}

	/** A search field; Enter in it fills the list. */
	protected MustTextField createTextField(String label, int columns)
	{
		MustTextField field = new MustTextField(columns);
		field.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// no message reset here: the list sets its own, and the desk inlays' key listeners
				// have already shown the result of their Enter
				refreshList();
			}
		});
		place(label, field);
		return field;
	}

	/** A search field suggesting the values of column of the data object the creator makes. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected MustTextField createTextField(String label, int columns, DataObjectHolder.Creator creator, String column)
	{
		// The holder's data object is queried for suggestions and released in free(). The manager
		// is not kept here; the listeners it adds to the field keep it reachable.
		MustTextField field = createTextField(label, columns);
		DataObjectHolder holder = new DataObjectHolder(creator, GlobalInWuicStd.getSessionConnection());
		holders.add(holder);
		new ChoiceManagerByDataObject(field, holder.getDataObject(), column);
		return field;
	}

	/** The field whose text is looked for in all text columns. */
	protected void createTextFieldForGlobalSearch(String label, int columns)
	{
		// Enter behaves as in the other fields. getElaboratedWhereCondition reads this field's
		// text.
		globalSearchTextField = createTextField(label, columns);
	}

	protected MustIntField createIntField(String label, int columns)
	{
		MustIntField field = new MustIntField(columns);
		place(label, field);
		return field;
	}

	/** A check box in the current row. */
	protected MustCheckBox createCheckBox(String text)
	{
		MustCheckBox box = new MustCheckBox(text);
		// Not registered in searchComponents, so reset leaves the check box as it is.
		getAttributeList().append(box);
		return box;
	}

	/** A choice over the rows of dataObject with an "all" entry first. */
	protected HalfDataComboBox createComboBox(String label, DataObject dataObject, String displayColumn)
	{
		return createComboBox(label, dataObject, displayColumn, displayColumn, getTranslation("TEXT_ALL"));
	}

	protected HalfDataComboBox createComboBox(String label, DataObject dataObject, String displayColumn, String orderBy,
			String specialChoiceText)
	{
		HalfDataComboBox box = new HalfDataComboBox(dataObject, displayColumn, orderBy, specialChoiceText, 0);
		place(label, box);
		return box;
	}

	protected CleartextClassification createCleartextClassification(String label, DataObject dataObject,
			String textColumn, int depth)
	{
		CleartextClassification c = new CleartextClassification(dataObject, textColumn, depth);
		place(label, c);
		return c;
	}

	/** Choice of the text match: fragment, exact or whole word (keys F, E, W). */
	protected RadioButtonPanel createFragmentExactChoice()
	{
		RadioButtonPanel panel = new RadioButtonPanel(new String[] { "F", "E", "W" }, new String[] {
				getTranslation("TEXT_FRAGMENT"), getTranslation("TEXT_EXACT"), getTranslation("TEXT_WORD") });
		// Not registered in searchComponents either, so reset keeps the chosen match kind.
		getAttributeList().append(panel);
		return panel;
	}

	/** A tab of rows, each a choice of search item and a value. */
	protected void newDynamicSearchPanel(String title, int rows, Vector<SearchItem> searchItems)
	{
		newPanel(title);
		for (int i = 0; i < rows; i++)
		{
			JComboBox<SearchItem> item = new JComboBox<SearchItem>(searchItems);
			// Row i preselects item i, and rows beyond the item count preselect the last item.
			// With 3 items and 5 rows the rows show items 0, 1, 2, 2, 2; with no items nothing is
			// selected.
			item.setSelectedIndex(searchItems.isEmpty() ? -1 : Math.min(i, searchItems.size() - 1));
			MustTextField value = new MustTextField(25);
			value.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Unlike the plain search fields, Enter here first runs
					// generalActionBeginnung.
					generalActionBeginnung();
					refreshList();
				}
			});
			// Only the value field is registered, so reset empties the values and keeps the chosen
			// items.
			currentAttributeList.append("", item);
			currentAttributeList.append(value);
			searchComponents.add(value);
			dynamicRows.add(new Object[] { item, value });
		}
	}

	/** A tab with a text area for an SQL condition of its own. */
	protected void newPanelWithExpertSearchTextArea(String title)
	{
		newPanel(title);
		expertSearchTextArea = new MustTextArea(4, 40);
		currentAttributeList.append("", new JScrollPane(expertSearchTextArea));
		searchComponents.add(expertSearchTextArea);
	}

	/** Empties the search fields and the list. */
	protected void reset()
	{
		// Text fields and areas are emptied, HalfDataComboBox gets setNoSpecialChoice, and
		// classifications go back to number 0. Other components keep their state.
		for (JComponent c : searchComponents)
			if (c instanceof JTextComponent)
				((JTextComponent) c).setText("");
			else if (c instanceof HalfDataComboBox)
				((HalfDataComboBox) c).setNoSpecialChoice();
			else if (c instanceof CleartextClassification)
				((CleartextClassification) c).setSelectedInternalNumber(0);
		removeAllOfTheList();
		resetMessage();
	}

	// ---------------------------------------------------------------- table settings

	protected void setMaxColumnWidth(int column, int width)
	{
		selectTable.getColumnModel().getColumn(column).setMaxWidth(width);
	}

	protected void setPreferredColumnWidth(int[] widths)
	{
		// Widths beyond the table's column count are ignored, and a width of 0 or less keeps that
		// column's current width.
		for (int i = 0; i < widths.length && i < selectTable.getColumnCount(); i++)
			if (widths[i] > 0)
				selectTable.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
	}

	@SuppressWarnings("rawtypes")
	protected void setPreferredColumnWidth(Vector widths)
	{
		// Each element must be a Number; any other type fails with a ClassCastException.
		int[] w = new int[widths.size()];
		for (int i = 0; i < w.length; i++)
			w[i] = ((Number) widths.get(i)).intValue();
		setPreferredColumnWidth(w);
	}

	protected void repaintSelectTable()
	{
		selectTable.revalidate();
		selectTable.repaint();
	}

	/** Position of the hosting list frame when it has no stored layout. */
	protected void setInitialXLocation(int x)
	{
		initialX = x;
	}

	protected void setInitialYLocation(int y)
	{
		initialY = y;
	}

	protected void setAutoInitialListFill(boolean auto)
	{
		autoInitialListFill = auto;
	}

	protected void setListThreadPriority(int priority)
	{
		listThreadPriority = priority;
	}

	// ---------------------------------------------------------------- list filling

	protected DataObject getListDataObject()
	{
		createListDataObjectIfNull();
		return listDataObject;
	}

	protected void createListDataObjectIfNull()
	{
		// Created on first use, so the session connection is needed only once a list is filled or
		// a condition is built.
		if (listDataObject == null)
			listDataObject = createListDataObjects(GlobalInWuicStd.getSessionConnection());
	}

	protected boolean isConnectionOpen()
	{
		// false before the list data object exists and after destroy.
		return listDataObject != null && !destroyed;
	}

	protected boolean isCurrentListingCanceled()
	{
		// The fill loop checks this before each row, so a new refreshList or destroy stops it
		// between rows.
		return listIsToRefresh || destroyed;
	}

	protected int getListModification()
	{
		return listModification;
	}

	/** The search condition: getWhereCondition() with the global, dynamic and expert search. */
	public String getElaboratedWhereCondition()
	{
		DataObject dataObject = getListDataObject();
		WhereCondition where = new WhereCondition(dataObject);
		String subclassWhere = getWhereCondition();
		// A blank subclass condition adds nothing.
		if (subclassWhere != null && subclassWhere.trim().length() > 0)
			where.append(subclassWhere);
		String global = globalSearchTextField == null ? "" : globalSearchTextField.getText().trim();
		// A non-blank global text becomes a bracketed group with one OR term per varchar, char or
		// memo attribute, each with the text between % signs, plus the additional condition after
		// "or". For example, "ab" gives "%ab%" for every text column.
		if (global.length() > 0)
		{
			where.openBracket();
			for (AbstractAttribute a : dataObject.getAttributes())
				if (a instanceof VarcharAttribute || a instanceof CharAttribute || a instanceof MemoAttribute)
					where.appendOr(a.getFieldName(), "%" + global + "%");
			String additional = getAdditionalWhereConditionForGlobalSearch();
			if (additional != null && additional.trim().length() > 0)
				where.append("or " + additional);
			where.closeBracket();
		}
		for (Object[] row : dynamicRows)
		{
			SearchItem item = (SearchItem) ((JComboBox<?>) row[0]).getSelectedItem();
			String value = ((MustTextField) row[1]).getText().trim();
			// A row counts only with a chosen item and a non-blank value. A value its type cannot
			// read makes getDynamicCondition return null, and the row is skipped.
			if (item != null && value.length() > 0)
			{
				String condition = getDynamicCondition(dataObject, item, value);
				// With a sub-select prefix the result is prefix + condition + ")".
				if (condition != null)
					where.append(item.getSubSelectPrefix() == null ? condition : item.getSubSelectPrefix() + condition + ")");
			}
		}
		// The expert text is appended as typed, trimmed.
		if (expertSearchTextArea != null && expertSearchTextArea.getText().trim().length() > 0)
			where.append(expertSearchTextArea.getText().trim());
		return where.toString();
	}

	private static String getDynamicCondition(DataObject dataObject, SearchItem item, String value)
	{
		WhereCondition c = new WhereCondition(dataObject);
		// Type 1 accepts an optional minus, digits and an optional fraction after a point or
		// comma, and turns the comma into a point: "-3,5" gives "column = -3.5". Any other text
		// drops the row.
		switch (item.getType())
		{
			case 1:
				if (!value.matches("-?[0-9]+([.,][0-9]+)?"))
					return null;
				c.append(item.getColumn() + " = " + value.replace(',', '.'));
				break;
			case 2:
				// Type 2 compares with true when the lower-cased text is j, ja, y, yes, x, 1, true
				// or wahr, and with false otherwise, in the form getSqlCompareString gives.
				c.append(item.getColumn() + " = "
						+ dataObject.getSqlCompareString(value.toLowerCase().matches("j|ja|y|yes|x|1|true|wahr")));
				break;
			case 8:
				// Type 8 needs a text that DateString turns into a date; otherwise the row is
				// dropped.
				Date date = new DateString(value).getSqlDate();
				if (date == null)
					return null;
				c.append(item.getColumn(), date, dataObject);
				break;
			default:
				// Any other type puts the value between % signs.
				c.append(item.getColumn(), "%" + value + "%");
		}
		return c.toString();
	}

	/** Empties the table. */
	protected void removeAllOfTheList()
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				selectTableModel.removeAll();
			}
		});
	}

	private static void onEdt(Runnable r)
	{
		// Runs the task at once on the event thread; otherwise it waits for the task there. An
		// exception from invokeAndWait, whether an interruption or one thrown by the task, is
		// logged and the caller continues.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			try
			{
				SwingUtilities.invokeAndWait(r);
			}
			catch (Exception e)
			{
				Logger.getInstance().error(ColumnDataListInlay.class, e);
			}
	}

	protected void beginListFill()
	{
		listModification = 0;
	}

	/**
	 * Shows the count of rows found, or the not-found text. A list without search buttons of its own
	 * (a desk list) fills because another part acted: it writes only into an empty status line or
	 * over its own last count, so that part's message stays.
	 */
	protected void completeListFill()
	{
		repaintSelectTable();
		int n = selectTableModel.getRowCount();
		String message;
		// With a cap of 2000, exactly 2000 rows also get the max-reached note, because fillList
		// stops at the cap and more rows may exist.
		if (n == 0)
			message = getNotFoundNotification();
		else if (n >= AbstractDataListFrame.getMaxListEntries())
			message = n + getTranslation("TEXT_ENTRIES") + " (" + getTranslation("TEXT_MAX_ENTRIES_REACHED") + ")";
		else
			message = n + getTranslation("TEXT_ENTRIES");
		String shown = getFrame() == null ? "" : getFrame().statusLabel.getText().trim();
		// A list whose panelSelectButtons was taken out of panelTop keeps any other non-empty
		// status text. Comparing with lastFillMessage lets a refill still replace its own earlier
		// count.
		if (panelSelectButtons.getParent() == null && shown.length() > 0 && !shown.equals(lastFillMessage))
			return;
		setMessageToKeep(message);
		lastFillMessage = message;
	}

	/** Fills the table from the list data object (runs in the list thread). */
	protected void fillList()
	{
		createListDataObjectIfNull();
		// removeAllOfTheList and the setup below wait on the event thread, so the table is empty
		// and listModification is 0 before the first row arrives.
		removeAllOfTheList();
		onEdt(new Runnable()
		{
			public void run()
			{
				inquiryHistory.note();
				beginListFill();
			}
		});
		int max = AbstractDataListFrame.getMaxListEntries();
		// The hooks and search fields are read at this moment, so an edit made during the fill
		// counts only for the next request.
		listDataObject.select(getSelectionFields(), getElaboratedWhereCondition(), getOrderByFields());
		// The state is 1 from after the select until the query is closed.
		listRefreshState = 1;
		final Vector<Object[]> rows = new Vector<Object[]>();
		final Vector<Identifier> ids = new Vector<Identifier>();
		int n = 0;
		// The loop stops at the cap, at the last row, or on cancellation. With a cap of 2000 and
		// 5000 matches, 2000 rows are read.
		while (!isCurrentListingCanceled() && n < max && listDataObject.nextRow())
		{
			rows.add(getRowObjects());
			ids.add(listDataObject.getIdentifier());
			n++;
			// Each batch of fifty goes to the table, so a long list appears while it is still
			// being read.
			if (rows.size() >= 50)
				addRows(rows, ids);
		}
		listDataObject.closeQuery();
		listRefreshState = 0;
		// The rest (fewer than fifty rows) is added even after a cancellation; only the count
		// message is skipped then.
		addRows(rows, ids);
		if (!isCurrentListingCanceled())
			onEdt(new Runnable()
			{
				public void run()
				{
					completeListFill();
				}
			});
	}

	private void addRows(final Vector<Object[]> rows, final Vector<Identifier> ids)
	{
		// Copies the batch and empties the caller's vectors, so the loop can keep collecting into
		// them. Rows and identifiers stay paired by index.
		final Vector<Object[]> r = new Vector<Object[]>(rows);
		final Vector<Identifier> i = new Vector<Identifier>(ids);
		rows.clear();
		ids.clear();
		onEdt(new Runnable()
		{
			public void run()
			{
				for (int k = 0; k < r.size(); k++)
					selectTableModel.addIndexedRow(r.get(k), i.get(k));
			}
		});
	}

	/** Called in the list thread after the list was filled. */
	protected void endOfListThread()
	{
	}

	/** The list thread: fills the list unless a newer request is waiting. */
	public void run()
	{
		synchronized (fillLock)
		{
			// The check is done under fillLock, so of the threads waiting only the latest request
			// fills. With three quick refreshes A, B and C: A fills, B then sees listThread is C
			// and returns, and C fills.
			if (Thread.currentThread() != listThread || destroyed)
				return;
			// Only the thread about to fill clears this flag, so a refreshList during this fill
			// sets it again and stops this fill's loop.
			listIsToRefresh = false;
			try
			{
				fillList();
				endOfListThread();
			}
			catch (RuntimeException e)
			{
				// A runtime failure is logged and the lock is released; the table keeps the rows
				// added so far.
				Logger.getInstance().error(getClass(), e);
			}
		}
	}

	/** Fills the list anew in the list thread; a fill still running stops. */
	public void refreshList()
	{
		if (destroyed)
			return;
		// Set before the thread starts, so a running fill stops at its next row.
		listIsToRefresh = true;
		Thread t = new Thread(this, "list " + getClass().getSimpleName());
		t.setPriority(listThreadPriority);
		// A daemon thread, so a running fill does not keep the application alive.
		t.setDaemon(true);
		// Assigned before start, so the new thread finds itself to be the latest.
		listThread = t;
		t.start();
	}

	// ---------------------------------------------------------------- selection

	public Identifier getSelectedIdentifier()
	{
		return selectTable.getSelectedIdentifier();
	}

	public Identifier[] getSelectedIdentifiers()
	{
		int[] rows = selectTable.getSelectedRows();
		Identifier[] ids = new Identifier[rows.length];
		for (int i = 0; i < rows.length; i++)
			ids[i] = selectTableModel.getIdentifier(selectTable.convertRowIndexToModel(rows[i]));
		return ids;
	}

	@SuppressWarnings("rawtypes")
	protected Vector getSelectedIdentifierAsVector()
	{
		Vector<Identifier> v = new Vector<Identifier>();
		for (Identifier id : getSelectedIdentifiers())
			v.add(id);
		return v;
	}

	/** Texts (getItem) of the selected rows. */
	protected Object[] getSelectedItems()
	{
		int[] rows = selectTable.getSelectedRows();
		Object[] items = new Object[rows.length];
		for (int i = 0; i < rows.length; i++)
			items[i] = getItem(selectTable.convertRowIndexToModel(rows[i]));
		return items;
	}

	/** Selects the row (model index) and scrolls to it. */
	protected void selectListIndex(int index)
	{
		// index is a model row; it is converted for a sorted view before selecting.
		int row = selectTable.convertRowIndexToView(index);
		selectTable.setRowSelectionInterval(row, row);
		selectTable.ensureIndexIsVisible(row);
	}

	protected void clearSelection()
	{
		selectTable.clearSelection();
	}

	// ---------------------------------------------------------------- actions

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		// Every button passes through generalActionBeginnung first and generalActionEnding last,
		// whichever branch runs.
		generalActionBeginnung();
		if (source == buttonList)
			listButtonAction();
		else if (source == buttonNew)
			newButtonAction();
		else if (source == buttonProperties)
			propertyButtonAction();
		else if (source == buttonCopy)
			copyButtonAction();
		else if (source == buttonDelete)
			deleteButtonAction();
		else if (source == buttonPresent)
			presentButtonAction();
		else if (source == buttonPrint)
			printButtonAction();
		else if (source == buttonClose && getFrame() != null)
			getFrame().closeInstance();
		generalActionEnding();
	}

	protected void listButtonAction()
	{
		refreshList();
	}

	protected void newButtonAction()
	{
		// Does nothing when the owner offers no property inlay.
		DataPropertyAdministrationInlay detail = getAssociatedPropertyAdministrationInlay();
		if (detail != null)
		{
			detail.newInput();
			showDetail(detail);
		}
	}

	protected void propertyButtonAction()
	{
		DataPropertyAdministrationInlay detail = getAssociatedPropertyAdministrationInlay();
		Identifier id = getSelectedIdentifier();
		if (detail != null && id != null)
		{
			detail.loadValues(id);
			showDetail(detail);
		}
	}

	protected void copyButtonAction()
	{
		DataPropertyAdministrationInlay detail = getAssociatedPropertyAdministrationInlay();
		Identifier id = getSelectedIdentifier();
		if (detail != null && id != null)
		{
			// The selected record is loaded first, so copyAfterId runs on its values.
			detail.loadValues(id);
			detail.copyAfterId();
			showDetail(detail);
		}
	}

	/** Deletes the selected rows after a confirmation; a row the data object refuses stays. */
	protected void deleteButtonAction()
	{
		Identifier[] ids = getSelectedIdentifiers();
		if (ids.length == 0)
			return;
		Object[] items = getSelectedItems();
		String[] lines = new String[items.length];
		for (int i = 0; i < items.length; i++)
			lines[i] = String.valueOf(items[i]);
		// A single confirmation covers all selected rows and lists each row's text.
		if (!StandardDialog.generalConfirme(getFrame(), getTranslation("TEXT_CONFIRM_DELETION"), lines))
			return;
		boolean complete = true;
		for (Identifier id : ids)
		{
			boolean deleted = delete(id);
			complete &= deleted;
			// Only the rows of a deleted identifier leave the table, scanned backwards so that
			// removing a row does not shift rows still to be checked. One refusal keeps complete
			// false and selects the uncompleted message.
			for (int r = selectTableModel.getRowCount() - 1; deleted && r >= 0; r--)
				if (id.equals(selectTableModel.getIdentifier(r)))
					selectTableModel.removeRow(r);
		}
		setMessageToKeep(getTranslation(complete ? "TEXT_ENTRY_DELETED" : "TEXT_DELETION_UNCOMPLETED"));
	}

	/** Deletes the record unless its data object refuses. */
	protected boolean delete(Identifier identifier)
	{
		DataObject dataObject = getListDataObject();
		// delete is called only when isDeletionAllowed agrees.
		return dataObject.isDeletionAllowed(identifier) && dataObject.delete(identifier);
	}

	/** Shows the selected record in the presentation frame (or one made by the creator). */
	@SuppressWarnings("rawtypes")
	protected void presentButtonAction()
	{
		Identifier id = getSelectedIdentifier();
		if (id == null)
			return;
		Class<? extends DataPresentation> c = getPresentationClass();
		DataPresentationInlay.Creator creator = getPresentationCreator();
		// The presentation class takes precedence over the creator. The class's frame is shared
		// through getOrCreateMainInstance, while the creator gets a new frame on each click.
		if (c != null)
		{
			DataPresentation p = (DataPresentation) MustFrameWithStatusLabel.getOrCreateMainInstance(c, getFrame());
			p.present(id);
			p.setVisible(true);
			p.toFront();
		}
		else if (creator != null)
		{
			DataPresentationForInlay p = new DataPresentationForInlay(creator);
			p.present(id);
			p.setVisible(true);
		}
	}

	/** Prints the selected record with the print class. */
	private void printButtonAction()
	{
		Identifier id = getSelectedIdentifier();
		if (id == null || getPrintClass() == null)
			return;
		try
		{
			// Each print makes a new instance through the no-argument constructor; a reflection
			// failure is logged.
			getPrintClass().getDeclaredConstructor().newInstance().print(id);
		}
		catch (ReflectiveOperationException e)
		{
			Logger.getInstance().error(getClass(), e);
		}
	}

	/** Writes the table as shown into an HTML file in the folder and opens it in the browser. */
	protected void printAsShown(String folder, String fileName, String title, String application)
	{
		try
		{
			HtmlFile out = new HtmlFile(folder + "/" + fileName + HtmlFile.HTML_FILE_EXTENSION, title, application);
			out.outputHeader(true);
			out.writelnNonConverted("<H2>" + Miscellaneous.getReplacement(title) + "</H2>");
			out.beginTable();
			String[] cells = new String[selectTable.getColumnCount()];
			for (int c = 0; c < cells.length; c++)
				cells[c] = Miscellaneous.getReplacement(selectTable.getColumnName(c));
			out.writeTableHeader(cells);
			// Rows and columns are taken in view order and converted to the model, so the file
			// follows the shown sort and column order. Dates use the short editable form; other
			// values go through getReplacement.
			for (int r = 0; r < selectTable.getRowCount(); r++)
			{
				for (int c = 0; c < cells.length; c++)
				{
					Object v = selectTableModel.getValueAsShownAt(selectTable.convertRowIndexToModel(r),
							selectTable.convertColumnIndexToModel(c));
					cells[c] = v instanceof Date ? new DateString((Date) v).getEditableDateStringShort()
							: Miscellaneous.getReplacement(v == null ? "" : v.toString());
				}
				out.writeTableRow(cells);
			}
			out.endTable();
			out.outputFooter();
			out.close();
			// The written file is opened by a file URL built from its absolute path.
			Browser.visitURL("file://" + out.getFile().getAbsolutePath());
		}
		catch (IOException e)
		{
			// A write failure is logged, and its message is kept in the status line.
			Logger.getInstance().error(getClass(), e);
			setMessageToKeep(e.getMessage());
		}
	}

	/** Closes a window or destroys an inlay, if there is one. */
	protected void closeDestroy(Object windowOrInlay)
	{
		// Frames and dialogs are closed and other containers destroyed; null or any other object
		// is ignored.
		if (windowOrInlay instanceof MustFrameWithStatusLabel)
			((MustFrameWithStatusLabel) windowOrInlay).closeInstance();
		else if (windowOrInlay instanceof MustDialog)
			((MustDialog) windowOrInlay).closeInstance();
		else if (windowOrInlay instanceof MustContainer)
			((MustContainer) windowOrInlay).destroy();
	}

	/** Frees the list data object and the helpers. */
	protected void free()
	{
		for (DataObjectHolder<?> h : holders)
			h.free();
		if (listDataObject != null)
			listDataObject.free();
	}

	public void destroy()
	{
		// Set first, so a fill in progress stops at its next row and later refreshList calls
		// return before free releases the data objects.
		destroyed = true;
		free();
		super.destroy();
	}
}
