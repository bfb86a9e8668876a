package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.WhereCondition;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

/**
 * Chooser for a classification tree shown as clear text: one choice per level (up to depth),
 * each offering the children of the entry chosen above it; roots have parent number 0.
 * The result is the internal number of the deepest chosen entry (0 for none).
 */
public class CleartextClassification extends JPanel
{
	private static class Item
	{
		final int id;
		final String text;

		Item(int id, String text)
		{
			this.id = id;
			this.text = text;
		}

		public String toString()
		{
			return text;
		}
	}

	private DataObject dataObject;
	private String idColumn, textColumn, parentColumn;
	private Vector<MustComboBox> levels = new Vector<MustComboBox>();
	private boolean filling;

	/** Identifier and parent number are the first two attributes of the data object. */
	public CleartextClassification(DataObject dataObject, String textColumn, int depth)
	{
		this(dataObject, dataObject.getAttributes()[0].getFieldName(), textColumn,
				dataObject.getAttributes()[1].getFieldName(), depth);
	}

	public CleartextClassification(DataObject dataObject, String idColumn, String textColumn, String parentColumn,
			int depth)
	{
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		this.dataObject = dataObject;
		this.idColumn = idColumn;
		this.textColumn = textColumn;
		this.parentColumn = parentColumn;
		for (int i = 0; i < depth; i++)
		{
			final int level = i;
			MustComboBox box = new MustComboBox();
			box.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					if (!filling && e.getStateChange() == ItemEvent.SELECTED)
					{
						fillLevel(level + 1);
					}
				}
			});
			levels.add(box);
			add(box);
		}
		fillLevel(0);
	}

	private int getSelectedId(int level)
	{
		Object o = levels.get(level).getSelectedItem();
		return o instanceof Item ? ((Item) o).id : 0;
	}

	/** Offers the children of the entry chosen one level up; clears the levels below. */
	private void fillLevel(int level)
	{
		if (level >= levels.size())
		{
			return;
		}
		filling = true;
		int parent = level == 0 ? 0 : getSelectedId(level - 1);
		DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<Object>();
		if (level == 0 || parent != 0)
		{
			model.addElement(new Item(0, ""));
			WhereCondition where = new WhereCondition(dataObject);
			where.append(parentColumn, parent);
			dataObject.select("*", where, textColumn);
			while (dataObject.nextRow())
			{
				model.addElement(new Item(dataObject.getInt(idColumn), dataObject.getText(textColumn)));
			}
			dataObject.closeQuery();
		}
		levels.get(level).setModel(model);
		levels.get(level).setEnabled(model.getSize() > 1);
		filling = false;
		fillLevel(level + 1);
	}

	public int getSelectedInternalNumber()
	{
		for (int level = levels.size() - 1; level >= 0; level--)
		{
			int id = getSelectedId(level);
			if (id != 0)
			{
				return id;
			}
		}
		return 0;
	}

	/** Chooses the entry and its ancestors (entries below depth are represented by their ancestor). */
	public void setSelectedInternalNumber(int internalNumber)
	{
		Vector<Integer> path = new Vector<Integer>();
		for (int id = internalNumber; id != 0 && !path.contains(id) && dataObject.load(id);
				id = dataObject.getInt(parentColumn))
		{
			path.add(0, id);
		}
		fillLevel(0);
		for (int level = 0; level < path.size() && level < levels.size(); level++)
		{
			MustComboBox box = levels.get(level);
			for (int i = 0; i < box.getItemCount(); i++)
			{
				if (((Item) box.getItemAt(i)).id == path.get(level))
				{
					filling = true;
					box.setSelectedIndex(i);
					filling = false;
					fillLevel(level + 1);
					break;
				}
			}
		}
	}
}
