/*
 * Maps the Benutzer table of user records: numeric id, login id, description, group, password,
 * client number and a renewal flag. When a user is deleted, it also removes that user's
 * DoParamUser rows. loadById finds a record by BenutzerId. delete calls load, reads BenutzerId,
 * deletes every DoParamUser row with that id, and only then deletes the user row. The DoParamUser
 * helper is created on first delete on this object's connection and reused afterwards.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereCondition;

import java.sql.Connection;

import lib.common.Global;

public final class DoUser extends DataObject {

	public final static String tableName = "Benutzer";

	public final static AbstractAttribute[] attributes = new AbstractAttribute[]{
		new NumericAttribute("Identnummer", "BenutzerNi"),
		new CharAttribute("Benutzer-ID", "BenutzerId", 20),
		new VarcharAttribute("Bezeichnung", "BenBezeich", 60),
		new CharAttribute("Benutzergruppe", "GruppenId", 2),
		new VarcharAttribute("Passwort", "BnPasswort", 20),
		new NumericAttribute("Mandant, interne Nummer", "MandantNi"),
		new BooleanAttribute(
				"Verl\u00e4ngerung Terminn nicht frei bestimmbar", "VerlaeFix")};

	public final static Index[] indices = new Index[]{
		new Index(new IndexItem[]{new IndexItem("BenutzerNi", IndexItem.ASCENDING)},
				Index.UNIQUE),
		new Index(new IndexItem[]{new IndexItem("BenutzerId", IndexItem.ASCENDING)},
				Index.NONE)};

	// for userdependent params
	private DoParamUser doParamUser;

	public DoUser() {
		this(Global.getInstance());
	}

	public DoUser(DataObjectConstructionDetails ddDetails) {
		super(ddDetails);
	}

	public DoUser(Connection connection) {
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

	/**
	 * Quotes are escaped as in DoTermRepla; BenutzerId is indexed non-uniquely, so with duplicates
	 * the first returned row is loaded. Returns false both when nothing matches and when the
	 * select fails.
	 */
	public boolean loadById(String id) {
		// quotes are doubled to keep the id a plain SQL literal
		String escapedId = id == null ? null : id.replace("'", "''");
		if (this.select("*", "BenutzerId = '" + escapedId + "'")) {
			boolean hasRow = nextRow();
			closeQuery();
			return hasRow;
		} else {
			return false;
		}
	}

	/**
	 * Parameter rows are removed before super.delete(), so if the user row cannot be deleted, the
	 * parameter rows are already gone.
	 */
	public boolean delete() {
		if (doParamUser == null) {
			doParamUser = new DoParamUser(getConnection());
		}
		WhereCondition condition = new WhereCondition(doParamUser);
		load();
		condition.append("BenutzerId", getText("BenutzerId"));

		doParamUser.select("*", condition);
		// Each matching parameter row is deleted through the same object that iterates over them;
		// their individual results are not checked.
		while (doParamUser.nextRow()) {
			doParamUser.delete();
		}
		doParamUser.closeQuery();
		// The returned value reflects only the deletion of the user row itself.
		return super.delete();
	}
}
