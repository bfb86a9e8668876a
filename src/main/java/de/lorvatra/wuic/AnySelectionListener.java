/*
 * Receives a table or list selection change as an event.
 */
package de.lorvatra.wuic;

import java.util.EventListener;

public interface AnySelectionListener extends EventListener
{
	void selectionChanged(AnySelectionChangedEvent e);
}
