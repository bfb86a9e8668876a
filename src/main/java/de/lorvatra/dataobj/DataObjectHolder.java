package de.lorvatra.dataobj;

import java.sql.Connection;

/**
 * Creates the data object of a component on first use, on the given connection, and holds it.
 */
public class DataObjectHolder<T extends DataObject>
{
	/** Factory of the held data object. */
	public abstract static class Creator<T extends DataObject>
	{
		protected abstract T create(Connection connection);
	}

	private final Creator<T> creator;
	private final Connection connection;
	private T dataObject;

	public DataObjectHolder(Creator<T> creator, Connection connection)
	{
		this.creator = creator;
		this.connection = connection;
	}

	public synchronized T getDataObject()
	{
		if (dataObject == null)
			dataObject = creator.create(connection);
		return dataObject;
	}

	public synchronized void free()
	{
		if (dataObject != null)
			dataObject.free();
		dataObject = null;
	}
}
