package de.lorvatra.dataobj;

import java.util.EventObject;

/**
 * Sent when a data object selects another record.
 */
public class DataSelectionEvent extends EventObject
{
	public DataSelectionEvent(Object source)
	{
		super(source);
	}
}
