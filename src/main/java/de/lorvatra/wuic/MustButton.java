package de.lorvatra.wuic;

import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/** Framework button: text or icon, optionally enabled only while rows of a table are selected. */
public class MustButton extends JButton
{
	private int specialIntIdentifier;

	public MustButton(String text)
	{
		super(text);
	}

	/** A button showing the image iconFileName, or fallbackText if the image is not available. */
	public static MustButton create(String iconFileName, String fallbackText)
	{
		URL url = GlobalInWuicStd.getImageUrl(iconFileName);
		if (url == null)
		{
			return new MustButton(fallbackText);
		}
		MustButton b = new MustButton(null);
		b.setIcon(new ImageIcon(url, fallbackText));
		return b;
	}

	public static MustButton create(String iconFileName, String fallbackText, String toolTip, String actionCommand,
			ActionListener listener)
	{
		MustButton b = create(iconFileName, fallbackText);
		b.setToolTipText(toolTip);
		b.setActionCommand(actionCommand);
		b.addActionListener(listener);
		return b;
	}

	/**
	 * Enables the button only while rows of the table are selected: any number of them if
	 * multipleAllowed, exactly one otherwise.
	 */
	public void setSelectDependence(final RecordSelectTable table, final boolean multipleAllowed)
	{
		table.addAnySelectionListener(new AnySelectionListener()
		{
			public void selectionChanged(AnySelectionChangedEvent e)
			{
				controlEnabling(table, multipleAllowed);
			}
		});
		controlEnabling(table, multipleAllowed);
	}

	private void controlEnabling(RecordSelectTable table, boolean multipleAllowed)
	{
		int n = table.getSelectedRowCount();
		setEnabled(multipleAllowed ? n > 0 : n == 1);
	}

	/** An int tag for the owner (e.g. a pseudo record number the button handles specially). */
	public void setSpecialIntIdentifier(int id)
	{
		specialIntIdentifier = id;
	}

	public int getSpecialIntIdentifier()
	{
		return specialIntIdentifier;
	}
}
