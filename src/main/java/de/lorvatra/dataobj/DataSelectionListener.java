/*
 * Receives a DataSelectionEvent that carries only its source object.
 */
package de.lorvatra.dataobj;

import java.util.EventListener;

public interface DataSelectionListener extends EventListener
{
	void DataSelectionPerformed(DataSelectionEvent event);
}
