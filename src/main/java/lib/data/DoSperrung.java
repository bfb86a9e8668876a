/*
 * Maps the Sperrung table, the kinds of blocking, each with an internal number, a name and a
 * position. Only the table layout is defined here: SperrungNi is the unique key and a second index
 * orders the kinds.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import lib.common.Global;

/**
 * This is the class for the object oriented data access to the kinds of
 * blockings.
 */
public final class DoSperrung extends DataObject {

	public final static String tableName = "Sperrung";

	public final static AbstractAttribute[] attributes = {
			new NumericAttribute("Sperrung, interne Nummer", "SperrungNi"),
			new VarcharAttribute("Sperrung, Bezeichnung der Art", "SperrungBz", 60),
			new NumericAttribute("Pos", "position")
	};

	/**
	 * The second index sorts by position first, with the name deciding ties.
	 */
	public static final Index[] indices = {
			new Index(	new IndexItem[] { new IndexItem("SperrungNi", IndexItem.ASCENDING) },
						Index.UNIQUE),
			
			new Index(	new IndexItem[] { new IndexItem("position", IndexItem.ASCENDING),
			                              new IndexItem("SperrungBz", IndexItem.ASCENDING), },
						Index.NONE) };

	public DoSperrung() {
		this(Global.getInstance());
	}

	public DoSperrung(DataObjectConstructionDetails other) {
		super(other);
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


}
