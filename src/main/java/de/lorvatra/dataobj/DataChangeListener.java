/*
 * DataObject calls this after each write; an exception it throws is logged, not passed on.
 */
package de.lorvatra.dataobj;

import java.util.EventListener;

public interface DataChangeListener extends EventListener
{
	void dataChangePerformed(DataChangedEvent event);
}
