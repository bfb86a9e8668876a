/*
 * Shows two side-by-side lists, the items offered and the items chosen, with buttons that move the
 * selected items between them. It maps the chosen list to one comma-joined parameter value.
 * loadValue rebuilds both models from the stored text, and saveValue writes the chosen order back
 * through the store and entry given to the constructor.
 */
package de.lorvatra.wuic;

import de.lorvatra.middle.ParameterStore;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Two lists, the items offered and the items chosen, with buttons moving items between them.
 * The chosen items are stored in one parameter, separated by commas, in their order.
 */
public class TwoListTransformerAsParameter extends JPanel implements ParameterDialogWithStorage.ParamComponent
{
	private ParameterStore store;
	private ParameterStore.Entry entry;
	private Vector<String> allItems;
	private DefaultListModel<String> offered = new DefaultListModel<String>();
	private DefaultListModel<String> chosen = new DefaultListModel<String>();
	private JList<String> offeredList = new JList<String>(offered);
	private JList<String> chosenList = new JList<String>(chosen);

	public TwoListTransformerAsParameter(ParameterStore.Entry entry, ParameterStore store, Vector<String> allItems)
	{
		this.entry = entry;
		this.store = store;
		this.allItems = allItems;
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		JPanel buttons = new JPanel(new GridLayout(2, 1, 0, 5));
		buttons.add(mover(">", offeredList, offered, chosen));
		buttons.add(mover("<", chosenList, chosen, offered));
		JPanel middle = new JPanel(new GridBagLayout());
		middle.add(buttons);
		add(scroll(offeredList));
		add(middle);
		add(scroll(chosenList));
	}

	private static JScrollPane scroll(JList<String> list)
	{
		JScrollPane s = new JScrollPane(list);
		s.setPreferredSize(new Dimension(180, 200));
		return s;
	}

	private static JButton mover(String text, final JList<String> from, final DefaultListModel<String> fromModel,
		final DefaultListModel<String> toModel)
	{
		JButton b = new JButton(text);
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Each selected item is removed from the source model and appended to the end of
				// the target, so a moved item loses its former position.
				for (String item : from.getSelectedValuesList())
				{
					fromModel.removeElement(item);
					toModel.addElement(item);
				}
			}
		});
		return b;
	}

	public void loadValue()
	{
		offered.clear();
		chosen.clear();
		// Tokens in the stored value may be split by spaces, commas, semicolons, hyphens or bars.
		// Tokens missing from allItems, and repeated tokens, are dropped. For example, "B;A,B,Z"
		// gives chosen B, A when allItems holds A and B but not Z.
		StringTokenizer st = new StringTokenizer(store.getValue(entry), " ,;-|");
		while (st.hasMoreTokens())
		{
			String item = st.nextToken();
			if (allItems.contains(item) && !chosen.contains(item))
				chosen.addElement(item);
		}
		// Everything not chosen is offered, in the order of allItems.
		for (String item : allItems)
			if (!chosen.contains(item))
				offered.addElement(item);
	}

	public void saveValue()
	{
		StringBuilder value = new StringBuilder();
		// Items are joined with commas in the chosen list's order: B, A is stored as "B,A".
		for (int i = 0; i < chosen.size(); i++)
			value.append(i > 0 ? "," : "").append(chosen.get(i));
		store.setValue(entry, value.toString());
	}
}
