/*
 * Creates its editor inlay through the subclass's factory, acts as the inlay's owner and forwards
 * loading and new-input requests to it. Closing the window asks the inlay first, and closing the
 * instance destroys the inlay before the frame.
 */
package de.lorvatra.wuic;

import de.lorvatra.dataobj.Identifier;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Frame hosting a record editor inlay; it is the inlay's owner, and closing the editor closes the
 * frame.
 */
public abstract class DataPropertyAdministration extends MustFrameWithStatusLabel implements DataPropertyAdministrationInlay.Owner
{
	private DataPropertyAdministrationInlay inlay;

	public DataPropertyAdministration()
	{
		inlay = createDataPropertyAdministrationInlay();
		getContentPane().add(inlay, BorderLayout.CENTER);
		// The window ignores its close button, and the listener below closes it only when
		// isCancelAllowed agrees, so unsaved changes are not dropped silently.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				if (inlay.isCancelAllowed())
					closeInstance();
			}
		});
		if (!isLaidOut())
		{
			// pack sets the preferred size, and then the inlay's tolerance is added. For example,
			// 400x300 packed with a tolerance of 20 and 10 becomes 420x310.
			pack();
			Dimension d = getSize();
			setSize(d.width + inlay.widthTolerance, d.height + inlay.heightTolerance);
		}
	}

	protected abstract DataPropertyAdministrationInlay createDataPropertyAdministrationInlay();

	DataPropertyAdministrationInlay getInlay()
	{
		return inlay;
	}

	/** Shows the record. */
	public void loadValues(Identifier identifier)
	{
		inlay.loadValues(identifier);
	}

	/** Empties the form for a new record. */
	public void newInput()
	{
		inlay.newInput();
	}

	public MustFrameWithStatusLabel getFrame()
	{
		return this;
	}

	public void detailClosed()
	{
		closeInstance();
	}

	public void recover(MustContainer container)
	{
	}

	public void closeInstance()
	{
		inlay.destroy();
		super.closeInstance();
	}
}
