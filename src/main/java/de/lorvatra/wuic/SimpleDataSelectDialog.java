package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.WhereCondition;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/**
 * Modal dialog to pick one row of listDataObject. The search fields (createXxx) feed the
 * subclass's getWhereCondition(); the list button selects getSelectionFields() under that
 * condition (and the global search text, matched in every selected field) ordered by
 * getOrderByFields(), one getRowString() per row. OK or a double click chooses the selected row
 * if isSelectionAccepted(); getChosenIdentifier() is null after cancel.
 */
public abstract class SimpleDataSelectDialog extends MustDialog
{
	/** The result list: its model holds the shown texts, the identifiers are kept beside. */
	protected static class RowList extends JList<String>
	{
		private DefaultListModel<String> idModel = new DefaultListModel<String>();
		private Vector<Identifier> identifiers = new Vector<Identifier>();

		RowList()
		{
			setModel(idModel);
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		public DefaultListModel<String> getIdModel()
		{
			return idModel;
		}
	}

	protected MustButton buttonList;
	protected RowList centerList = new RowList();
	protected Identifier choosenIdentifier;
	protected MustTextField globalSearchTextField;
	protected DataObject listDataObject;
	protected JPanel panelSelectButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private AttributeList currentAttributeList;
	private JTabbedPane tabs;
	private MustStatusLabel statusLabel = new MustStatusLabel();
	private MustButton buttonOk;
	private boolean autoInitialListFill;

	public SimpleDataSelectDialog(Frame owner)
	{
		super(owner);
		init();
	}

	public SimpleDataSelectDialog(Dialog owner)
	{
		super(owner);
		init();
	}

	private void init()
	{
		buttonList = new MustButton(getTranslation("TEXT_LIST_BUTTON"));
		buttonList.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fillList();
			}
		});
		panelSelectButtons.add(buttonList);
		JPanel north = new JPanel(new BorderLayout());
		north.add(panelSelectButtons, BorderLayout.SOUTH);
		tabs = new JTabbedPane();
		north.add(tabs, BorderLayout.CENTER);
		tabs.setVisible(false);

		centerList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
					choose();
			}
		});
		JScrollPane listScroll = new JScrollPane(centerList);
		listScroll.setPreferredSize(new Dimension(420, 250));

		buttonOk = new MustButton(UIManager.getString("OptionPane.okButtonText", getLocale()));
		buttonOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				choose();
			}
		});
		MustButton buttonCancel = new MustButton(UIManager.getString("OptionPane.cancelButtonText", getLocale()));
		buttonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				closeInstance();
			}
		});
		JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panelButtons.add(buttonOk);
		panelButtons.add(buttonCancel);
		JPanel south = new JPanel(new BorderLayout());
		south.add(panelButtons, BorderLayout.NORTH);
		south.add(statusLabel, BorderLayout.SOUTH);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(north, BorderLayout.NORTH);
		getContentPane().add(listScroll, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
	}

	public abstract String getSelectionFields();

	public abstract String getWhereCondition();

	public abstract String getOrderByFields();

	/** The text shown for the current row of listDataObject. */
	public abstract String getRowString();

	protected boolean isSelectionAccepted()
	{
		return true;
	}

	public Identifier getChosenIdentifier()
	{
		return choosenIdentifier;
	}

	protected Identifier getSelectedIdentifier()
	{
		int i = centerList.getSelectedIndex();
		return i < 0 ? null : centerList.identifiers.get(i);
	}

	void choose()
	{
		Identifier id = getSelectedIdentifier();
		if (id != null && isSelectionAccepted())
		{
			choosenIdentifier = id;
			closeInstance();
		}
	}

	/** Fills the list from listDataObject. */
	private void fillList()
	{
		statusLabel.setRemainStatus("");
		centerList.idModel.clear();
		centerList.identifiers.clear();
		WhereCondition where = new WhereCondition(listDataObject);
		String subclassWhere = getWhereCondition();
		if (subclassWhere != null && subclassWhere.trim().length() > 0)
			where.append(subclassWhere);
		String global = globalSearchTextField == null ? "" : globalSearchTextField.getText().trim();
		if (global.length() > 0)
		{
			where.openBracket();
			for (String field : getSelectionFields().split(","))
				where.appendOr(field.trim(), "%" + global + "%");
			where.closeBracket();
		}
		listDataObject.select(getSelectionFields(), where.toString(), getOrderByFields());
		while (listDataObject.nextRow())
		{
			centerList.idModel.addElement(getRowString());
			centerList.identifiers.add(listDataObject.getIdentifier());
		}
		listDataObject.closeQuery();
		if (centerList.idModel.size() > 0)
			centerList.setSelectedIndex(0);
	}

	public void setVisible(boolean visible)
	{
		if (visible)
		{
			choosenIdentifier = null;
			if (autoInitialListFill)
				fillList();
		}
		super.setVisible(visible);
	}

	/** Starts a tab of search fields. */
	protected void newPanel(String title)
	{
		currentAttributeList = new AttributeList();
		JPanel top = new JPanel(new BorderLayout());
		top.add(currentAttributeList, BorderLayout.NORTH);
		tabs.addTab(title, top);
		tabs.setVisible(true);
	}

	/** A search field; Enter in it fills the list. */
	protected MustTextField createTextField(String label, int columns)
	{
		MustTextField field = new MustTextField(columns);
		field.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fillList();
			}
		});
		currentAttributeList.append(label, field);
		return field;
	}

	/** The search field whose text is looked for in every selected field. */
	protected void createTextFieldForGlobalSearch(String label, int columns)
	{
		globalSearchTextField = createTextField(label, columns);
	}

	/** Choice over the rows of dataObject showing displayColumn, with an "all" entry first. */
	protected HalfDataComboBox createComboBox(String label, DataObject dataObject, String displayColumn)
	{
		HalfDataComboBox box = new HalfDataComboBox(dataObject, displayColumn, displayColumn, getTranslation("TEXT_ALL"), 0);
		currentAttributeList.append(label, box);
		return box;
	}

	protected void setListDataObject(DataObject dataObject)
	{
		listDataObject = dataObject;
	}

	/** true: the list is filled each time the dialog is shown. */
	protected void setAutoInitialListFill(boolean auto)
	{
		autoInitialListFill = auto;
	}

	/** No help files are shipped, so the help context is not used. */
	protected void setHelpContext(String topic)
	{
	}

	protected void setMessageToKeep(String message)
	{
		statusLabel.setRemainStatus(message);
	}

	protected void creationEnding()
	{
		getRootPane().setDefaultButton(buttonOk);
		if (!isLaidOut())
		{
			pack();
			setLocationRelativeTo(getOwner());
		}
	}
}
