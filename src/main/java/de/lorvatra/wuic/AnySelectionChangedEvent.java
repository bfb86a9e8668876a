package de.lorvatra.wuic;

import java.util.EventObject;

/** Selection of a table or list changed; tells whether anything is selected now. */
public class AnySelectionChangedEvent extends EventObject
{
	private boolean newSelectionState;

	public AnySelectionChangedEvent(Object source, boolean newSelectionState)
	{
		super(source);
		this.newSelectionState = newSelectionState;
	}

	/** true when at least one entry is selected after the change */
	public boolean getNewSelectionState()
	{
		return newSelectionState;
	}
}
