/*
 * Reads and writes named parameters in the Parameter table, one PaWert value per ParmId key. A
 * single shared instance lives in staticParameter: create() makes it, destroy() drops it, and
 * setState and getState both go through it.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.MemoAttribute;

import java.sql.Connection;

import lib.common.Global;

/**
 * This is the class for the object oriented data access to the global parameters.
 */
public final class DoParam extends DataObject { 


	private final static String valueColumnName = "PaWert";

	/**
	 * Null until create() runs and again after destroy().
	 */
	private static DataObject staticParameter = null;

	
	public static void create() {
		staticParameter = new DoParam();
	}

	public static void destroy() {
		staticParameter = null;
	}


	public final static String tableName = "Parameter";

	public final static AbstractAttribute[] attributes = {
		
		new CharAttribute("Parameter-Id", "ParmId", 10),
		new MemoAttribute("Parameterwert", "PaWert")
	};

	public static final Index[] indices = {
		new Index(new IndexItem[]{
				new IndexItem("ParmId", IndexItem.ASCENDING) }, Index.UNIQUE)
	};

 
	/**
	* This constructor uses the global instance.
	*/
	public DoParam() {
		this(Global.getInstance());
	}

	public DoParam(DataObjectConstructionDetails other) {
		super(other);
	}

	public DoParam(Connection aConnection) {
		super(aConnection);
	}

	@Override
	public String getTableName() {
		return tableName;
	}
	
	@Override
	public AbstractAttribute[] getAttributes() {
		return attributes;
	}
	
	@Override
	public Index[] getIndices() {
		return indices;
	}


	/**
	 * Writes the boolean as the text true or false into PaWert for the given key via
	 * updateOrInsert on the shared instance.
	 */
	private static void setState(String key, boolean state) {
		if (state)
			staticParameter.updateOrInsert(key, valueColumnName, "true");
		else
			staticParameter.updateOrInsert(key, valueColumnName, "false");
	}
	
	
	/**
	 * Yields true only when the shared instance exists and the value it currently holds is exactly
	 * the text true. Without an instance it yields false.
	 */
	private static boolean getState() {
		if (staticParameter != null && staticParameter.getText(valueColumnName).equals("true"))
			return true;
		else
			return false;
	}
}
