package de.lorvatra.dataobj;

import java.sql.Connection;

/**
 * What a data object needs when it is built without an explicit connection.
 */
public interface DataObjectConstructionDetails
{
	Connection getConnection();

	IdManager getIdManager();
}
