/*
 * Describes the Ident table, which holds a table name of up to 30 characters and a last id per
 * row; its unique index on TabName allows one row per table name.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;

import lib.common.Global;

/**
 * This is the data object class for the table Ident: the last id given per table.
 */
public class DoIdent extends DataObject
{
	public static final String tableName = "Ident";

	public static final AbstractAttribute[] attributes = new AbstractAttribute[] {
			new VarcharAttribute("Tabellenname", "TabName", 30),
			new NumericAttribute("Letzte Id", "LetzteId") };

	/**
	 * TableCreator creates this as Ident_I0, as a unique index.
	 */
	public static final Index[] indices = new Index[] {
			new Index(new IndexItem[] { new IndexItem("TabName", IndexItem.ASCENDING) }, Index.UNIQUE) };

	/**
	 * Unlike the other table classes, passes Global's instance straight to the superclass.
	 */
	public DoIdent()
	{
		super(Global.getInstance());
	}

	public DoIdent(Connection connection)
	{
		super(connection);
	}

	public String getTableName()
	{
		return tableName;
	}

	public AbstractAttribute[] getAttributes()
	{
		return attributes;
	}

	public Index[] getIndices()
	{
		return indices;
	}
}
