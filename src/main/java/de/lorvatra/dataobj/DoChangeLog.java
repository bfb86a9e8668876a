/*
 * Describes the ChangeLog table to the data-object layer: its name, columns and single index, each
 * returned by an override from static arrays shared by every instance.
 */
package de.lorvatra.dataobj;

import java.sql.Connection;

/**
 * The change log table.
 */
public class DoChangeLog extends DataObject
{
	public static final String tableName = "ChangeLog";

	/**
	 * The two text columns cut longer values to 30 and 254 characters when written, as
	 * VarcharAttribute does.
	 */
	public static final AbstractAttribute[] attributes = new AbstractAttribute[] {
			new NumericAttribute("Änderung, Ni", "ChangeNi"),
			new VarcharAttribute("Tabelle", "TabName", 30),
			new VarcharAttribute("Schlüssel", "Ident", 254),
			new CharAttribute("Art der Änderung", "ChangeArt", 1),
			new DateAttribute("Änderungsdatum", "ChangeDat"),
			new TimeAttribute("Änderungszeit", "ChangeZeit") };

	/**
	 * Being first and unique, this index on ChangeNi makes ChangeNi the record key.
	 */
	public static final Index[] indices = new Index[] {
			new Index(new IndexItem[] { new IndexItem("ChangeNi") }, Index.UNIQUE) };

	public DoChangeLog(DataObjectConstructionDetails details)
	{
		super(details);
	}

	public DoChangeLog(Connection connection)
	{
		super(connection);
	}

	@Override
	public String getTableName()
	{
		return tableName;
	}

	@Override
	public AbstractAttribute[] getAttributes()
	{
		return attributes;
	}

	@Override
	public Index[] getIndices()
	{
		return indices;
	}

	public void deleteAll()
	{
		deleteFreeConditioned("ALL");
	}
}
