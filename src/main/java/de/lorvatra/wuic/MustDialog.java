package de.lorvatra.wuic;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Base of the framework dialogs (modal): framework translations, a layout stored per class
 * (read when the dialog is built, written when it is closed) and closing through closeInstance().
 */
public class MustDialog extends JDialog
{
	private boolean laidOut;

	public MustDialog()
	{
		this(null);
	}

	public MustDialog(Window owner)
	{
		super(owner, DEFAULT_MODALITY_TYPE);
		Rectangle r = WinContr.readLayout(getClass());
		if (r != null)
		{
			setBounds(r);
			laidOut = true;
		}
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				if (getDefaultCloseOperation() != DO_NOTHING_ON_CLOSE)
				{
					closeInstance();
				}
			}
		});
	}

	public void setVisible(boolean b)
	{
		if (b)
		{
			WinContr.getInstance().register(this);
		}
		super.setVisible(b);
	}

	/** Stores the layout, disposes the dialog and unregisters it. */
	public void closeInstance()
	{
		WinContr.saveLayout(this);
		WinContr.getInstance().unregister(this);
		setVisible(false);
		dispose();
	}

	protected String getTranslation(String key)
	{
		return WuicGlobal.getInstance().getResourceString(key);
	}

	/** true if a stored size and position was applied. */
	protected boolean isLaidOut()
	{
		return laidOut;
	}

	protected void packIfNotLaidOut()
	{
		if (!laidOut)
		{
			pack();
		}
	}

	/** Hook: false keeps the dialog open however long the user is inactive. */
	public boolean acceptsClosingDueToInactivity()
	{
		return true;
	}
}
