/*
 * Maps the Zweig table (short id, description, position) with a unique ZweigId, and decides
 * whether a record may be deleted. It does this by checking whether DoLeser or DoKata rows still
 * carry its ZweigId. getDeletionHindrance adds one hint per referencing table, and
 * isDeletionAllowed depends on whether any hint results. The two checking objects are created on
 * first use on this object's connection, registered, and reused on later checks.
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

public final class DoZweig extends DataObject 
	implements DeleteHindranceHint {
	
	public final static String tableName = "Zweig";

	/**
	 * Both stay null until getDeletionHindrance first runs.
	 */
	private DoLeser doLeserForUseCheck;
	private DoKata doKataForUseCheck;


	public final static AbstractAttribute[] attributes = new AbstractAttribute[]{
			new CharAttribute("Kurzbezeichnung Zweig / Profil", "ZweigId", 3),
			new VarcharAttribute("Bezeichnung Zweig / Profil", "ZweigBz", 60),
			new NumericAttribute("Pos", "position") };

	public final static Index[] indices = new Index[]{
			new Index(new IndexItem[]{new IndexItem("ZweigId", IndexItem.ASCENDING)},
					Index.UNIQUE)};

	public DoZweig() {
		this(Global.getInstance());
	}

	public DoZweig(DataObjectConstructionDetails ddDetails) {
		super(ddDetails);
	}

	public DoZweig(Connection connection) {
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

	@Override
	public boolean isDeletionAllowed(Identifier mainEntityKey) {
		// Runs the full reference check on every call; deletion counts as allowed only when the
		// container's hint is null.
		return getDeletionHindrance(mainEntityKey).getHint() == null;
	}

	@Override
	public HintContainer getDeletionHindrance(Identifier mainEntityKey) {
		HintContainer hintContainer = new HintContainer();
		// check, whether record is used in leser
		if (doLeserForUseCheck == null) {
			doLeserForUseCheck = new DoLeser(this.getConnection());
			register(doLeserForUseCheck);
		}
		// The key's string form is compared with the ZweigId column, matching the short id used as
		// this table's unique key.
		if (doLeserForUseCheck.contains("ZweigId", mainEntityKey.getStringIdentifier())) {
			hintContainer.addHint(R.getString("Leser"));
		}
		// now check, whether record is used in katalog
		if (doKataForUseCheck == null) {
			doKataForUseCheck = new DoKata(getConnection());
			register(doKataForUseCheck);
		}
		if (doKataForUseCheck.contains("ZweigId", mainEntityKey.getStringIdentifier())) {
			hintContainer.addHint(R.getString("Katalog"));
		}
		return hintContainer;
	}

}
