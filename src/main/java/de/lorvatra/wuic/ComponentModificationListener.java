/*
 * Callback notified with a ComponentModifiedEvent when a component's value is modified.
 */
package de.lorvatra.wuic;

import java.util.EventListener;

public interface ComponentModificationListener extends EventListener
{
	void componentModified(ComponentModifiedEvent e);
}
