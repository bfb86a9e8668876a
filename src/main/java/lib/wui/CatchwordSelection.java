/*
 * Swing window that lists the values of one column of a DataObject, by default Schlagwort of
 * DoSchlagwKet, filtered by the typed prefix. Enter in the search field and the list button both
 * refill the list through fillList. A double click and the apply button both run choose, which
 * stores the selected value and fires the callback that open set. The callback then reads
 * getSelectedItem and, with the mode panel, getMode. Every fillList runs its select on the one
 * shared source object and closes it before the next.
 */
package lib.wui;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.Callback;
import de.lorvatra.wuic.AttributeList;
import de.lorvatra.wuic.MustButton;
import de.lorvatra.wuic.MustFrameWithStatusLabel;
import de.lorvatra.wuic.MustTextField;
import de.lorvatra.wuic.RadioButtonPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import lib.common.R;
import lib.data.DoSchlagwKet;

/**
 * Window offering the catchwords of the catalogue (table SchlagwKet); a word that begins with
 * the typed text is chosen with a double click or "Apply", and the callback is told. The window
 * stays open for further choices.
 */
public class CatchwordSelection extends MustFrameWithStatusLabel
{
	/**
	 * The protected constructor can point the window at another table; column serves as select
	 * list, filter and third select argument alike.
	 */
	private final DataObject source;
	private final String column;
	private final MustTextField searchField = new MustTextField(25);
	private final DefaultListModel<String> listModel = new DefaultListModel<String>();
	private final JList<String> list = new JList<String>(listModel);
	/**
	 * Stays null unless withMode was set; getMode then answers "A".
	 */
	private RadioButtonPanel mode;
	private Callback callback;
	/**
	 * Empty until the first choice, then keeps the last chosen value.
	 */
	private String selectedItem = "";

	public CatchwordSelection()
	{
		this(false);
	}

	/** withMode: the user also chooses whether the word is added ("A") or replaces the words ("E"). */
	public CatchwordSelection(boolean withMode)
	{
		this(withMode, new DoSchlagwKet(), "Schlagwort", R.getString("Schlagworte"));
	}

	protected CatchwordSelection(boolean withMode, DataObject source, String column, String title)
	{
		this.source = source;
		this.column = column;
		setTitle(title);
		AttributeList top = new AttributeList();
		top.append(title + ":", searchField);
		if (withMode)
		{
			mode = new RadioButtonPanel(new String[] { "A", "E" }, new String[] { R.getString("Hinzufuegen"),
					R.getString("Ersetzen") });
			// Preselects adding, so replacing the words needs an explicit click.
			mode.setSelectedKey("A");
			top.append(mode);
		}
		searchField.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fillList();
			}
		});
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
					choose();
			}
		});
		MustButton buttonList = new MustButton(getTranslation("TEXT_LIST_BUTTON"));
		buttonList.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fillList();
			}
		});
		MustButton buttonChoose = new MustButton(getTranslation("TEXT_TAKE_OVER_BUTTON"));
		buttonChoose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				choose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(buttonList);
		buttons.add(buttonChoose);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// The default size of 350 by 450 applies only when isLaidOut reports false.
		if (!isLaidOut())
			setSize(350, 450);
	}

	/** Shows the window; each choice calls the callback. */
	public void open(Callback callback)
	{
		// The callback is set before the list is filled, so choose can fire as soon as the window
		// shows. Each open refills the list, so words stored since the last open appear.
		this.callback = callback;
		fillList();
		setVisible(true);
		toFront();
	}

	public String getSelectedItem()
	{
		return selectedItem;
	}

	/** "A": add the chosen word, "E": replace the words by it. */
	public String getMode()
	{
		return mode == null ? "A" : mode.getSelectedKey();
	}

	private void fillList()
	{
		// Clearing first keeps old entries from mixing with the new result.
		listModel.clear();
		WhereCondition where = new WhereCondition(source);
		// A blank field adds no condition and lists every value; otherwise the trimmed text gets a
		// trailing %, for example "  Geo " becomes "Geo%".
		if (searchField.getText().trim().length() > 0)
			where.append(column, searchField.getText().trim() + "%");
		source.select(column, where, column);
		while (source.nextRow())
			listModel.addElement(source.getText(column));
		// Closes the query once the loop has read all rows, before the shared source is queried
		// again.
		source.closeQuery();
		// Shows how many values the last fill found.
		statusLabel.setRemainStatus(listModel.size() + getTranslation("TEXT_ENTRIES"));
	}

	private void choose()
	{
		String value = list.getSelectedValue();
		// Without a selected row, or before open has set a callback, the click does nothing.
		if (value == null || callback == null)
			return;
		// selectedItem is set before the callback runs, so the callback can read the new value
		// through getSelectedItem.
		selectedItem = value;
		callback.callback();
	}
}
