package de.lorvatra.wuic;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectHolder;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.KeyValuePair;
import de.lorvatra.util.KeyValuePairAlpha;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

/**
 * Record editor: tabs of data-bound components for mainDataObject (and, after setNextDataObject,
 * for a detail object listed by a DataList), with OK and Cancel. It loads a record, starts a new
 * one or a copy, checks the input (required fields, dates, uniqueness, isInputAccepted) and saves
 * the main record, its association choices and the edited detail row.
 */
public abstract class DataPropertyAdministrationInlay extends MustContainer implements ActionListener
{
	/** Host of a property inlay. */
	public interface Owner
	{
		void detailClosed();

		MustFrameWithStatusLabel getFrame();

		void recover(MustContainer container);
	}

	/** Limit of the edition for new records. */
	public interface EvaluationOverflow
	{
		/** true when no further record may be created; the user has been told why. */
		boolean isReached(Frame parent);
	}

	/** A DataList with the buttons that handle its rows: new entry, store entry, delete entry. */
	public class DataListWithButtons extends JPanel
	{
		public final MustButton btnSubNew, btnSubOk, btnSubDelete;
		private final DataList dataList;
		private DataTextField fieldForNew;

		DataListWithButtons(DataList dataList)
		{
			super(new BorderLayout());
			this.dataList = dataList;
			add(new JScrollPane(dataList), BorderLayout.CENTER);
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
			btnSubNew = new MustButton(getTranslation("TEXT_NEW_BUTTON"));
			btnSubOk = new MustButton(getTranslation("TEXT_TAKE_OVER_BUTTON"));
			btnSubDelete = new MustButton(getTranslation("TEXT_DELETE_BUTTON"));
			for (MustButton b : new MustButton[] { btnSubNew, btnSubOk, btnSubDelete })
			{
				b.addActionListener(DataPropertyAdministrationInlay.this);
				buttons.add(b);
			}
			JPanel south = new JPanel(new BorderLayout());
			south.add(buttons, BorderLayout.NORTH);
			south.add(checkRepeatedInput, BorderLayout.SOUTH);
			add(south, BorderLayout.SOUTH);
		}

		/** The field that gets the focus when the new entry is chosen with the button. */
		public void setFieldToReceiveFocusByButtonNewEvent(DataTextField field)
		{
			fieldForNew = field;
		}
	}

	public static final int MODE_NONE = 0, MODE_NEW = 1, MODE_EDIT = 2, MODE_COPY = 3;

	private Owner owner;
	public DataObject mainDataObject;
	protected DataObject currentDataObject;
	public AttributeList currentAttributeList;
	public Vector<AttributeList> tabAttributeList = new Vector<AttributeList>();
	public JTabbedPane mustTabbedPane = new JTabbedPane();
	public JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	protected MustButton buttonOk;
	private MustButton buttonCancel;
	protected MustCheckBox checkRepeatedInput;
	protected DataListWithButtons currentDataListWithButtons;
	public ChoiceManager lastChoiceManager;
	public ImageIcon specialImageIcon;

	private Vector<DataComponent> components = new Vector<DataComponent>();
	private Vector<DataObject> componentObjects = new Vector<DataObject>();
	private Vector<DataListWithButtons> dataLists = new Vector<DataListWithButtons>();
	private Vector<DataComponent> requiredComponents = new Vector<DataComponent>();
	private Vector<DataObjectHolder<?>> holders = new Vector<DataObjectHolder<?>>();
	private JComponent lastComponent;
	private int administrationMode;
	private boolean lastSaveOk;
	private String frameTitleNew;
	private DataTextField[] frameUpdateTitleFields;
	private DataIntField niDataComponent;
	private DataTextField preferredFocusField;
	private DataObject duplicateCheckDataObject;
	private DataTextField uniqueStringIdentifyDataComponent;
	private EvaluationOverflow evaluationOverflow;
	int widthTolerance, heightTolerance;

	public DataPropertyAdministrationInlay(Owner owner)
	{
		this.owner = owner;
		buttonOk = new MustButton(UIManager.getString("OptionPane.okButtonText"));
		buttonCancel = new MustButton(UIManager.getString("OptionPane.cancelButtonText"));
		buttonOk.addActionListener(this);
		buttonCancel.addActionListener(this);
		panelButtons.add(buttonOk);
		panelButtons.add(buttonCancel);
		checkRepeatedInput = new MustCheckBox(getTranslation("TEXT_REPEATED_INPUT"));
		add(mustTabbedPane, BorderLayout.CENTER);
		add(panelButtons, BorderLayout.SOUTH);
		initCalledByDataPropertyAdministrationInlay();
	}

	/** Builds the form with newPanel and the create methods. */
	protected abstract void initCalledByDataPropertyAdministrationInlay();

	/** Further checks before saving; false refuses (after telling the user why). */
	protected boolean isInputAccepted()
	{
		return true;
	}

	/** Text naming the record shown, e.g. in the status line after saving. */
	protected String getEntryDescription()
	{
		return getTitle() == null ? "" : getTitle();
	}

	/** Presets of a new record; called at the end of newInput(). */
	public void setDefaultValues()
	{
	}

	public MustFrameWithStatusLabel getFrame()
	{
		MustFrameWithStatusLabel f = owner == null ? null : owner.getFrame();
		return f != null ? f : super.getFrame();
	}

	public void setMainDataObject(DataObject dataObject)
	{
		mainDataObject = dataObject;
		currentDataObject = dataObject;
	}

	/** The components created afterwards are bound to this data object. */
	protected void setNextDataObject(DataObject dataObject)
	{
		currentDataObject = dataObject;
	}

	protected int getAdministrationMode()
	{
		return administrationMode;
	}

	// ---------------------------------------------------------------- form building

	private JScrollPane addAttributeListTab(String title)
	{
		currentAttributeList = new AttributeList();
		tabAttributeList.add(currentAttributeList);
		JScrollPane scrollPane = new JScrollPane(currentAttributeList);
		mustTabbedPane.addTab(title == null ? "" : title, scrollPane);
		return scrollPane;
	}

	protected void newPanel()
	{
		newPanel(getTitle());
	}

	/** Starts a tab of fields. */
	public void newPanel(String title)
	{
		addAttributeListTab(title);
	}

	/** A tab holding just the text area. */
	protected void newPanel(String title, DataTextArea textArea)
	{
		mustTabbedPane.addTab(title, new JScrollPane(textArea));
		register(textArea, textArea);
	}

	/**
	 * A tab with the list of detail rows and its buttons; the fields created afterwards (bound to
	 * the detail data object) edit the row chosen in the list.
	 */
	protected void newPanel(String title, final DataList dataList, String column)
	{
		JPanel panel = new JPanel(new BorderLayout());
		currentDataListWithButtons = new DataListWithButtons(dataList);
		dataLists.add(currentDataListWithButtons);
		dataList.setRowChangeAction(new Runnable()
		{
			public void run()
			{
				loadComponentsOf(dataList.getDetailDataObject());
			}
		});
		panel.add(currentDataListWithButtons, BorderLayout.WEST);
		currentAttributeList = new AttributeList();
		tabAttributeList.add(currentAttributeList);
		panel.add(new JScrollPane(currentAttributeList), BorderLayout.CENTER);
		mustTabbedPane.addTab(title, panel);
	}

	private AttributeList getAttributeList()
	{
		if (currentAttributeList == null)
			newPanel(getTitle());
		return currentAttributeList;
	}

	private void place(String label, JComponent c)
	{
		if (label == null)
			getAttributeList().append(c);
		else
			getAttributeList().append(label.length() == 0 ? "" : label + ":", c);
	}

	private <T extends JComponent> T addField(String label, T c, DataComponent dataComponent)
	{
		place(label, c);
		register(dataComponent, c);
		return c;
	}

	private void register(DataComponent dataComponent, JComponent c)
	{
		components.add(dataComponent);
		componentObjects.add(currentDataObject);
		lastComponent = c;
	}

	/** Registers a further data component bound to the current data object. */
	protected void registerDataComponent(DataComponent dataComponent)
	{
		components.add(dataComponent);
		componentObjects.add(currentDataObject);
		if (dataComponent instanceof JComponent)
			lastComponent = (JComponent) dataComponent;
	}

	public void append(MustButton button)
	{
		getAttributeList().append(button);
	}

	public void append(String text)
	{
		getAttributeList().append(text);
	}

	/** Applies to the component created last. */
	public void setToolTipText(String text)
	{
		if (lastComponent != null)
			lastComponent.setToolTipText(text);
	}

	/** Applies to the component created last. */
	public void setEnabled(boolean enabled)
	{
		if (lastComponent != null)
			lastComponent.setEnabled(enabled);
	}

	/** The component created last must not stay empty. */
	protected void setRequired(boolean required)
	{
		DataComponent c = components.isEmpty() ? null : components.lastElement();
		requiredComponents.remove(c);
		if (required && c != null)
			requiredComponents.add(c);
	}

	static AbstractAttribute getAttribute(DataObject dataObject, String column)
	{
		for (AbstractAttribute a : dataObject.getAttributes())
			if (a.getFieldName().equalsIgnoreCase(column))
				return a;
		return null;
	}

	private int getColumns(String column)
	{
		AbstractAttribute a = getAttribute(currentDataObject, column);
		return a == null ? 20 : Math.max(4, Math.min(a.getLength(), 30));
	}

	public DataTextField createTextField(String label, String column)
	{
		return createTextField(label, column, getColumns(column));
	}

	protected DataTextField createTextField(String column)
	{
		return createTextField(null, column, getColumns(column));
	}

	public DataTextField createTextField(String column, int size)
	{
		return createTextField(null, column, size);
	}

	protected DataTextField createTextField(String label, String column, int size)
	{
		DataTextField field = new DataTextField(currentDataObject, column, size);
		return addField(label, field, field);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public DataTextField createTextField(String label, String column, int size, DataObjectHolder.Creator creator)
	{
		DataTextField field = createTextField(label, column, size);
		DataObjectHolder holder = new DataObjectHolder(creator, currentDataObject.getConnection());
		holders.add(holder);
		lastChoiceManager = new ChoiceManagerByDataObject(field, holder.getDataObject(), column);
		return field;
	}

	@SuppressWarnings("rawtypes")
	protected DataTextField createTextField(String column, DataObjectHolder.Creator creator)
	{
		return createTextField(null, column, getColumns(column), creator);
	}

	@SuppressWarnings("rawtypes")
	protected DataTextField createTextField(String label, String column, DataObjectHolder.Creator creator)
	{
		return createTextField(label, column, getColumns(column), creator);
	}

	@SuppressWarnings("rawtypes")
	public DataTextField createTextField(String column, int size, DataObjectHolder.Creator creator)
	{
		return createTextField(null, column, size, creator);
	}

	public InfoLinkTextField createExternalLink(String label, String column)
	{
		InfoLinkTextField field = new InfoLinkTextField(currentDataObject, column, 30);
		place(label, field.getPanel());
		register(field, field);
		return field;
	}

	protected DataIntField createIntField(String column)
	{
		return createIntField(null, column);
	}

	protected DataIntField createIntField(String label, String column)
	{
		DataIntField field = new DataIntField(currentDataObject, column, 6);
		return addField(label, field, field);
	}

	protected DataDecimalField createDecimalField(String label, String column)
	{
		DataDecimalField field = new DataDecimalField(currentDataObject, column, 8);
		return addField(label, field, field);
	}

	protected DataDateField createDateField(String column)
	{
		return createDateField(null, column);
	}

	public DataDateField createDateField(String label, String column)
	{
		DataDateField field = new DataDateField(currentDataObject, column);
		return addField(label, field, field);
	}

	/** A check box in the current row, text beside it. */
	protected DataCheckBox createCheckBox(String column, String text)
	{
		DataCheckBox box = new DataCheckBox(currentDataObject, column, text);
		return addField(null, box, box);
	}

	public DataPasswordField createPasswordField(String label, String column)
	{
		DataPasswordField field = new DataPasswordField(currentDataObject, column, 15);
		return addField(label, field, field);
	}

	protected DataTextArea createTextArea(String label, String column)
	{
		DataTextArea area = new DataTextArea(currentDataObject, column);
		place(label, new JScrollPane(area));
		register(area, area);
		return area;
	}

	/** A choice over the key table's rows, with a blank neutral entry. */
	public DataComboBox createComboBox(String label, String column, DataObject choices, String displayColumn)
	{
		return createComboBox(label, column, choices, displayColumn, displayColumn, " ");
	}

	/** specialChoice: text of the neutral entry, null for none. */
	public DataComboBox createComboBox(String label, String column, DataObject choices, String displayColumn,
			String orderBy, Object specialChoice)
	{
		DataComboBox box = new DataComboBox(currentDataObject, column, choices, displayColumn, orderBy,
				specialChoice == null ? null : specialChoice.toString());
		return addField(label, box, box);
	}

	/** A choice of fixed keys in the current row. */
	protected DataTextCheck createChoice(KeyValuePairAlpha[] choices, String column)
	{
		DataTextCheck check = new DataTextCheck(currentDataObject, column, choices);
		return addField(null, check, check);
	}

	public DataTextCheck createTextCheck(String label, String column, String[] keys, String[] texts)
	{
		KeyValuePair[] pairs = new KeyValuePair[keys.length];
		for (int i = 0; i < keys.length; i++)
			pairs[i] = new KeyValuePairAlpha(keys[i], texts[i]);
		DataTextCheck check = new DataTextCheck(currentDataObject, column, pairs);
		return addField(label, check, check);
	}

	/** The keys of the rows of a key table, after a blank entry. */
	public DataTextCheck createTextCheck(String label, String column, DataObject choices, String keyColumn,
			String displayColumn)
	{
		Vector<KeyValuePair> pairs = new Vector<KeyValuePair>();
		pairs.add(new KeyValuePairAlpha("", " "));
		choices.select(keyColumn + ", " + displayColumn, (String) null, displayColumn);
		while (choices.nextRow())
			pairs.add(new KeyValuePairAlpha(choices.getText(keyColumn).trim(), choices.getText(displayColumn)));
		choices.closeQuery();
		DataTextCheck check = new DataTextCheck(currentDataObject, column, pairs.toArray(new KeyValuePair[pairs.size()]));
		return addField(label, check, check);
	}

	/** Classification chooser whose chosen internal number is the column's value. */
	protected CleartextClassification createCleartextClassification(String label, final String column,
			DataObject classification, String idColumn, String textColumn, String parentColumn, int depth)
	{
		final CleartextClassification c = new CleartextClassification(classification, idColumn, textColumn, parentColumn,
				depth);
		final DataObject dataObject = currentDataObject;
		place(label, c);
		register(new DataComponent()
		{
			int loaded;

			public void loadValue()
			{
				loaded = dataObject.getInt(column);
				c.setSelectedInternalNumber(loaded);
			}

			public void saveValue()
			{
				dataObject.setInt(column, c.getSelectedInternalNumber());
			}

			public boolean isToSave()
			{
				return c.getSelectedInternalNumber() != loaded;
			}
		}, c);
		return c;
	}

	/** The rows of choices linked with the main record through asso, as ticks in a table. */
	public DataMultChoice createMultChoice(String label, DataObject choices, DataObject asso, String[] columns,
			String[] headers)
	{
		DataMultChoice choice = new DataMultChoice(currentDataObject, choices, asso, columns, headers);
		return addField(label, choice, choice);
	}

	/** A tab showing the record's image file directory/prefix + key. */
	protected DataImageViewer createImage(DataObject dataObject, String title, String directory, String prefix,
			String helpTopic, String helpAnchor)
	{
		DataImageViewer viewer = new DataImageViewer(dataObject, directory, prefix);
		mustTabbedPane.addTab(title, viewer);
		components.add(viewer);
		componentObjects.add(dataObject);
		lastComponent = viewer;
		return viewer;
	}

	// ---------------------------------------------------------------- settings

	public void setFrameTitleNew(String title)
	{
		frameTitleNew = title;
	}

	public void setFrameUpdateTitleField(DataTextField[] fields)
	{
		frameUpdateTitleFields = fields;
	}

	protected void setFrameUpdateTitleField(DataTextField field)
	{
		setFrameUpdateTitleField(new DataTextField[] { field });
	}

	/** Field showing the record's number; it is not editable. */
	public void setNiDataComponent(DataIntField field)
	{
		niDataComponent = field;
		if (field != null)
			field.setEditable(false);
	}

	public void setPreferredFocusField(DataTextField field)
	{
		preferredFocusField = field;
	}

	/** Another instance of the main data object's class, used to look for duplicates. */
	protected void setDuplicateCheckDataObject(DataObject dataObject)
	{
		duplicateCheckDataObject = dataObject;
	}

	/** The field whose value no other record may have. */
	protected void setUniqueStringIdentifyDataComponent(DataTextField field)
	{
		uniqueStringIdentifyDataComponent = field;
	}

	protected void setEvaluationOverflow(EvaluationOverflow evaluationOverflow)
	{
		this.evaluationOverflow = evaluationOverflow;
	}

	/** Extra width and height the hosting frame gets beyond the preferred size. */
	public void setLayoutTolerance(int width, int height)
	{
		widthTolerance = width;
		heightTolerance = height;
	}

	protected String getTitleHint()
	{
		return administrationMode == MODE_EDIT && mainDataObject.getIdentifier() != null
				? " (" + mainDataObject.getIdentifier() + ")" : "";
	}

	// ---------------------------------------------------------------- load and save

	private boolean isPostSave(DataComponent c)
	{
		return c instanceof DataMultChoice || c instanceof DataImageViewer;
	}

	private boolean isDetail(DataObject dataObject)
	{
		for (DataListWithButtons d : dataLists)
			if (d.dataList.getDetailDataObject() == dataObject)
				return true;
		return false;
	}

	private void loadComponentsOf(DataObject dataObject)
	{
		for (int i = 0; i < components.size(); i++)
			if (componentObjects.get(i) == dataObject)
				components.get(i).loadValue();
	}

	private void loadAll()
	{
		for (int i = 0; i < components.size(); i++)
			if (!isDetail(componentObjects.get(i)))
				components.get(i).loadValue();
		for (DataListWithButtons d : dataLists)
			d.dataList.loadValue();
		if (niDataComponent != null)
			niDataComponent.setIntAsEditBeginValue(administrationMode == MODE_EDIT ? mainDataObject.getIdentifyValueInt() : 0);
	}

	private void setFrameTitle(String title)
	{
		if (getFrame() instanceof DataPropertyAdministration && title != null)
			getFrame().setTitle(title);
	}

	/** Empties the form for a new record. */
	protected void newInput()
	{
		administrationMode = MODE_NEW;
		mainDataObject.newRow();
		loadAll();
		setDefaultValues();
		setFrameTitle(frameTitleNew);
		dialogPrepared();
	}

	public void loadValues(Identifier identifier)
	{
		if (identifier != null && mainDataObject.load(identifier))
			loadValuesAfterId();
		else
			newInput();
	}

	/** Loads the current record again. */
	protected void loadValues()
	{
		loadValues(mainDataObject.getIdentifier());
	}

	/** Shows the record the main data object holds. */
	protected void loadValuesAfterId()
	{
		administrationMode = MODE_EDIT;
		loadAll();
		if (frameUpdateTitleFields != null)
		{
			StringBuilder title = new StringBuilder();
			for (DataTextField f : frameUpdateTitleFields)
				if (f != null && f.getText().length() > 0)
					title.append(title.length() > 0 ? " " : "").append(f.getText());
			setFrameTitle(title.toString());
		}
		dialogPrepared();
	}

	/** Turns the loaded record into a new one with the same values. */
	protected void copyAfterId()
	{
		administrationMode = MODE_COPY;
		mainDataObject.newRow();
		for (DataComponent c : components)
			if (c instanceof DataMultChoice)
				((DataMultChoice) c).forgetLinks();
		for (DataListWithButtons d : dataLists)
			d.dataList.loadValue();
		if (niDataComponent != null)
			niDataComponent.setIntAsEditBeginValue(0);
		setFrameTitle(frameTitleNew);
		dialogPrepared();
	}

	/** Called when the form has been loaded or emptied; puts the focus on the preferred field. */
	protected void dialogPrepared()
	{
		if (preferredFocusField != null)
			preferredFocusField.requestFocusInWindow();
	}

	/** A new row with the next key if the key is a number. */
	private static void startNewRow(DataObject dataObject)
	{
		if (getAttribute(dataObject, dataObject.getIdentifierColumns()[0]) instanceof NumericAttribute)
			dataObject.newRowWithNextIdentifierAllocation();
		else
			dataObject.newRow();
	}

	private boolean isToSave(DataObject dataObject)
	{
		for (int i = 0; i < components.size(); i++)
			if (componentObjects.get(i) == dataObject && components.get(i).isToSave())
				return true;
		return false;
	}

	/** Writes the components into the data objects and saves the main record and the edited detail row. */
	protected void saveValues()
	{
		boolean isNew = administrationMode != MODE_EDIT;
		if (isNew)
			startNewRow(mainDataObject);
		for (int i = 0; i < components.size(); i++)
			if (componentObjects.get(i) == mainDataObject && !isPostSave(components.get(i)))
				components.get(i).saveValue();
		boolean saved = mainDataObject.save();
		lastSaveOk = saved || !isNew;
		if (!lastSaveOk)
			return;
		for (int i = 0; i < components.size(); i++)
			if (isPostSave(components.get(i)))
				components.get(i).saveValue();
		for (DataListWithButtons d : dataLists)
		{
			DataObject detail = d.dataList.getDetailDataObject();
			if (!isToSave(detail))
				continue;
			boolean newDetail = detail.getMode() == 0;
			if (newDetail)
				startNewRow(detail);
			for (int i = 0; i < components.size(); i++)
				if (componentObjects.get(i) == detail && !isPostSave(components.get(i)))
					components.get(i).saveValue();
			if (newDetail)
			{
				Object key = mainDataObject.getIdentifier().getItems()[0];
				if (key instanceof Number)
					detail.setInt(d.dataList.getForeignKey(), ((Number) key).intValue());
				else
					detail.setText(d.dataList.getForeignKey(), String.valueOf(key));
			}
			lastSaveOk = detail.save() || !newDetail;
			d.dataList.loadValue();
		}
	}

	/** The framework's own checks: required fields, dates and the unique field. */
	private boolean isFormallyAccepted()
	{
		for (DataComponent c : requiredComponents)
		{
			String text = c instanceof javax.swing.text.JTextComponent ? ((javax.swing.text.JTextComponent) c).getText() : "x";
			if (c instanceof HalfDataComboBox && !((HalfDataComboBox) c).isSpecialChoice() || text.trim().length() == 0)
			{
				showTab((Component) c);
				setMessageToKeep(getTranslation("TEXT_INPUT_REQUIRED"), (Component) c);
				return false;
			}
		}
		for (DataComponent c : components)
			if (c instanceof MustDateField && !((MustDateField) c).isContentValid())
			{
				showTab((Component) c);
				setMessageToKeep(getTranslation("TEXT_FORMALLY_INVALID"), (Component) c);
				return false;
			}
		if (duplicateCheckDataObject != null && uniqueStringIdentifyDataComponent != null)
		{
			String column = uniqueStringIdentifyDataComponent.column;
			WhereCondition where = new WhereCondition(duplicateCheckDataObject);
			where.append(column, uniqueStringIdentifyDataComponent.getText());
			duplicateCheckDataObject.select(column, where);
			boolean duplicate = false;
			Identifier own = administrationMode == MODE_EDIT ? mainDataObject.getIdentifier() : null;
			while (!duplicate && duplicateCheckDataObject.nextRow())
				duplicate = !duplicateCheckDataObject.getIdentifier().equals(own);
			duplicateCheckDataObject.closeQuery();
			if (duplicate)
			{
				showTab(uniqueStringIdentifyDataComponent);
				setMessageToKeep(getTranslation("TEXT_ALREADY_EXISTS"), uniqueStringIdentifyDataComponent);
				return false;
			}
		}
		return true;
	}

	private void showTab(Component c)
	{
		for (int i = 0; i < mustTabbedPane.getTabCount(); i++)
		{
			Component tab = mustTabbedPane.getComponentAt(i);
			if (tab instanceof java.awt.Container && ((java.awt.Container) tab).isAncestorOf(c))
				mustTabbedPane.setSelectedIndex(i);
		}
	}

	/** Checks the input and saves it; true if saved. The administration mode stays as it was. */
	protected boolean checkAndUpdateAll()
	{
		if (!isFormallyAccepted() || !isInputAccepted())
			return false;
		boolean isNew = administrationMode != MODE_EDIT;
		if (isNew && evaluationOverflow != null && evaluationOverflow.isReached(getFrame()))
			return false;
		saveValues();
		if (lastSaveOk)
			setMessageToKeep(getEntryDescription() + " " + getTranslation("TEXT_SAVED"));
		else
			setMessageToKeep(getTranslation("TEXT_NOT_SAVED"));
		return lastSaveOk;
	}

	/** true if nothing was changed or the user agrees to drop the changes. */
	protected boolean isCancelAllowed()
	{
		for (DataComponent c : components)
			if (c.isToSave())
				return StandardDialog.generalConfirme(getFrame(), getTranslation("TEXT_CONFIRM"),
						new String[] { getTranslation("TEXT_DISCARD_CHANGES") });
		return true;
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		generalActionBeginnung();
		if (source == buttonOk)
		{
			if (checkAndUpdateAll())
			{
				if (checkRepeatedInput.isSelected() && administrationMode != MODE_EDIT)
					newInput();
				else
					closeInstance();
			}
		}
		else if (source == buttonCancel)
		{
			if (isCancelAllowed())
				closeInstance();
		}
		for (DataListWithButtons d : dataLists)
		{
			if (source == d.btnSubOk)
			{
				if (checkAndUpdateAll() && administrationMode != MODE_EDIT)
					loadValuesAfterId();
			}
			else if (source == d.btnSubNew)
			{
				d.dataList.setSelectedIndex(d.dataList.getItemCount() - 1);
				if (d.fieldForNew != null)
					d.fieldForNew.requestFocus();
			}
			else if (source == d.btnSubDelete)
			{
				DataObject detail = d.dataList.getDetailDataObject();
				if (detail.getMode() != 0 && StandardDialog.generalConfirme(getFrame(), getTranslation("TEXT_CONFIRM_DELETION"),
						new String[] { getTranslation("TEXT_CONFIRM_DELETION") }))
				{
					if (detail.delete())
						setMessageToKeep(getTranslation("TEXT_ENTRY_DELETED"));
					d.dataList.loadValue();
				}
			}
		}
		generalActionEnding();
	}

	/** Closes the editor: the form has no mode until it is loaded or emptied again; the owner is told. */
	public void closeInstance()
	{
		administrationMode = MODE_NONE;
		if (owner != null)
			owner.detailClosed();
	}

	/** Frees the data objects. */
	protected void free()
	{
		for (DataObjectHolder<?> h : holders)
			h.free();
		if (mainDataObject != null)
			mainDataObject.free();
		for (DataListWithButtons d : dataLists)
			d.dataList.getDetailDataObject().free();
		if (duplicateCheckDataObject != null)
			duplicateCheckDataObject.free();
	}

	public void destroy()
	{
		free();
		super.destroy();
	}
}
