/*
 * Maps the Religion table, keyed by a three-character ReligionId, and blocks deleting a religion
 * that is still in use. getDeletionHindrance checks readers and catalogue entries for that id and
 * collects one hint per table that uses it. isDeletionAllowed passes only when no hint was
 * collected.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DeleteHindranceHint;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.util.HintContainer;

import java.sql.Connection;

import lib.common.Global;
import lib.common.R;

/**
 * This is the class for the object oriented data access to the basic data of
 * religions.
 */
public final class DoReligion extends DataObject implements DeleteHindranceHint {
 

	public final static AbstractAttribute[] attributes = {
			new CharAttribute("Kurzbezeichnung Religion", "ReligionId", 3),
			new VarcharAttribute("Bezeichnung Religion", "ReligionBz", 60),
			new NumericAttribute("Pos", "position")
		};

	public final static String tableName = "Religion";

	public static final Index[] indices = { new Index(new IndexItem[] { new IndexItem(
			"ReligionId", IndexItem.ASCENDING) }, Index.UNIQUE) };

	public DoReligion() {
		this(Global.getInstance());
	}

	public DoReligion(DataObjectConstructionDetails other) {
		super(other);
	}

	public DoReligion(Connection con) {
		super(con);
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
	 * Created on the first deletion check, on this object's connection, and reused after that.
	 */
	private DoLeser doLeserForUseCheck; // optional
	private DoKata doKataForUseCheck; // optional
	
	@Override
	public boolean isDeletionAllowed(Identifier identifier) {
		// Relies on getHint giving null when no hint was added.
		return getDeletionHindrance(identifier).getHint() == null;
	}

	/**
	 * Both tables are searched for the identifier's string form because ReligionId is a character
	 * key. For example, a religion used only by readers yields just the Leser hint.
	 */
	@Override
	public HintContainer getDeletionHindrance(Identifier identifier) {
		HintContainer hints = new HintContainer();
		if (doLeserForUseCheck == null)
			register(doLeserForUseCheck = new DoLeser(getConnection()));
		if (doLeserForUseCheck.contains("ReligionId", identifier.getStringIdentifier()))
			hints.addHint(R.getString("Leser"));
		if (doKataForUseCheck == null)
			register(doKataForUseCheck = new DoKata(getConnection()));
		if (doKataForUseCheck.contains("ReligionId", identifier.getStringIdentifier()))
			hints.addHint(R.getString("Katalog"));
		return hints;
	}

}
