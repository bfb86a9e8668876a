package de.lorvatra.dataobj;

import java.sql.Connection;

/**
 * Data object of a link table between two others.
 */
public abstract class AssoDataObject extends DataObject
{
	public AssoDataObject(Connection connection)
	{
		super(connection);
	}

	public AssoDataObject(DataObjectConstructionDetails details)
	{
		super(details);
	}

	/** True if a row fits the condition; the cursor of this object is not touched. */
	protected boolean isAvailable(String condition, String fields)
	{
		return isQueryFindingRecords("SELECT " + fields + " FROM " + getTableName() + " WHERE " + condition);
	}
}
