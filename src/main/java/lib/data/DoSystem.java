/*
 * Maps the Systematik table of classification ids of up to 15 characters and their descriptions,
 * with a unique ascending index so each SystemId appears once. It adds no behaviour beyond
 * supplying the table name, attributes and index to DataObject.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;

import lib.common.Global;

public final class DoSystem extends DataObject {
	public final static String tableName = "Systematik";

	public final static AbstractAttribute[] attributes = new AbstractAttribute[] {
			new CharAttribute("Systematik", "SystemId", 15), 
			new VarcharAttribute("Bezeichnung der Systematik", "SystemBz", 254), };

	public final static Index[] indices = new Index[] { new Index(new IndexItem[] { new IndexItem("SystemId", IndexItem.ASCENDING) },
			Index.UNIQUE) };

	public DoSystem() {
		// Passes the global instance on to one of the other two constructors, so all three forms
		// end in a superclass constructor.
		this(Global.getInstance());
	}

	public DoSystem(DataObjectConstructionDetails ddDetails) {
		super(ddDetails);
	}

	public DoSystem(Connection connection) {
		super(connection);
	}

	public String getTableName() {
		return tableName;
	}

	public AbstractAttribute[] getAttributes() {
		return attributes;
	}

	public Index[] getIndices() {
		return indices;
	}

}
