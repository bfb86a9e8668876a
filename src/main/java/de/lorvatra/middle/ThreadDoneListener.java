/*
 * Receives the ThreadDoneEvent of a finished batch thread, called on the event dispatch thread.
 */
package de.lorvatra.middle;

import java.util.EventListener;

public interface ThreadDoneListener extends EventListener
{
	void threadDone(ThreadDoneEvent event);
}
