package de.lorvatra.middle;

import java.util.EventObject;

/**
 * The outcome of a batch thread. Final state 0 = success, 1 = terminated on request, 9 = failed
 * (the reason in the event message).
 */
public class ThreadDoneEvent extends EventObject
{
	private int finalState;
	private String eventMessage;

	public ThreadDoneEvent(Object source, int finalState, String eventMessage)
	{
		super(source);
		this.finalState = finalState;
		this.eventMessage = eventMessage;
	}

	public int getFinalState()
	{
		return finalState;
	}

	public boolean wasSuccessful()
	{
		return finalState == 0;
	}

	/** The error message, null if none. */
	public String getEventMessage()
	{
		return eventMessage;
	}
}
