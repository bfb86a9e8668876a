/*
 * Binds a text field to one column of a data object: loadValue shows the column text and keeps it
 * as the loaded value, saveValue writes the field text back, and isToSave reports any difference.
 * The edit-begin value is recorded here too, with null kept as empty text. A context menu is
 * created on first request and opens on the platform's popup trigger only once it holds items.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.util.Callback;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/** Text field bound to a column of a data object. */
public class DataTextField extends MustTextField implements DataComponent
{
	/** Context menu of the field; callers add their own items. */
	public class RightMouseProvider extends JPopupMenu
	{
		public class AdditionalItem extends JMenuItem
		{
			public AdditionalItem(String label, final Callback callback)
			{
				super(label);
				addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						callback.callback();
					}
				});
			}
		}

		public void addItem(AdditionalItem item)
		{
			add(item);
		}
	}

	protected DataObject dataObject;
	protected String column;
	private String loadedValue = "";
	private String editBeginValue = "";
	private RightMouseProvider rightMouseProvider;

	public DataTextField(DataObject dataObject, String column, int columns)
	{
		super(columns);
		this.dataObject = dataObject;
		this.column = column;
	}

	public void loadValue()
	{
		setTextAsEditBeginValue(dataObject.getText(column));
		loadedValue = getText();
	}

	public void saveValue()
	{
		dataObject.setText(column, getText());
	}

	/** true if the text differs from the value of the row buffer (presets of a new row count). */
	public boolean isToSave()
	{
		return !getText().equals(loadedValue);
	}

	public void setTextAsEditBeginValue(String s)
	{
		editBeginValue = s == null ? "" : s;
		super.setTextAsEditBeginValue(s);
	}

	public String getEditBeginValue()
	{
		return editBeginValue;
	}

	public RightMouseProvider getRightMouseProvider()
	{
		// Created once together with its mouse listener, so repeated calls return the same menu
		// and add no second listener.
		if (rightMouseProvider == null)
		{
			rightMouseProvider = new RightMouseProvider();
			addMouseListener(new MouseAdapter()
			{
				// Press and release are both checked because platforms raise the popup trigger on
				// one or the other.
				public void mousePressed(MouseEvent e)
				{
					show(e);
				}

				public void mouseReleased(MouseEvent e)
				{
					show(e);
				}

				private void show(MouseEvent e)
				{
					if (e.isPopupTrigger() && rightMouseProvider.getComponentCount() > 0)
						rightMouseProvider.show(DataTextField.this, e.getX(), e.getY());
				}
			});
		}
		return rightMouseProvider;
	}
}
