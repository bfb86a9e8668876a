package de.lorvatra.dataobj;

import java.util.EventObject;

/**
 * Sent after a data object wrote to its table. The entity name is the table name.
 */
public class DataChangedEvent extends EventObject
{
	private final String entityName;
	private final int sequenceType;
	private final Thread thread = Thread.currentThread();

	public DataChangedEvent(Object source, String entityName, int sequenceType)
	{
		super(source);
		this.entityName = entityName;
		this.sequenceType = sequenceType;
	}

	public String getEntityName()
	{
		return entityName;
	}

	/** 0 for a single change written by save, insert or delete. */
	public int getSequenceType()
	{
		return sequenceType;
	}

	/** The thread that made the change. */
	public Thread getThread()
	{
		return thread;
	}
}
