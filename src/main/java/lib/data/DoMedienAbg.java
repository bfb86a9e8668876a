package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataUtil;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.Logger;

import java.sql.Connection;
import java.sql.Date;

import lib.common.Global;
import lib.common.SessionInterface;

/**
 * This is the class for the object oriented data access to the basic data of
 * deleted titles and media, kept with deletion date and deleting user.
 */
public class DoMedienAbg extends DoKata {
	
	public final static String tableName = "MedienAbg";

	/**
	 * Filled in the static block: LoeschDat and LoeschAnw first, then the DoKata columns, then the
	 * DoMedien columns. The size assumes that ErfassDat, ErfassAnw and KatalogNi each occur
	 * exactly once in their source arrays. Otherwise slots stay null or the index runs past the
	 * end. With the 19 DoMedien attributes, the size is DoKata.attributes.length + 18.
	 */
	public static AbstractAttribute[] attributes;

	public static AbstractAttribute[] additionalAttributes =
		{	new DateAttribute("Löschdatum", "LoeschDat"),
			new CharAttribute("Löschender Anwender", "LoeschAnw", 40),
		};
	
	static {
		// ErfassDat and ErfassAnw of DoKata and KatalogNi of DoMedien are left out
		attributes = new AbstractAttribute[DoKata.attributes.length - 3
		                                   + DoMedien.attributes.length
		                                   + additionalAttributes.length];

		int i = 0;
		for (int j = 0; j < additionalAttributes.length; j++) {
			attributes[i] = additionalAttributes[j];
			i++;
		}
		
		// ErfassDat and ErfassAnw of this table therefore come only from the DoMedien columns.
		for (AbstractAttribute aa : DoKata.attributes) {
			if (!"ErfassDat".equals(aa.getFieldName())
					&& !"ErfassAnw".equals(aa.getFieldName())) {
				attributes[i] = aa;
				i++;
			}
		}
		
		// KatalogNi is already in attributes by DoKata then only the attributes of DoMedien are added additional
		for (AbstractAttribute aa : DoMedien.attributes) {
			if (!"KatalogNi".equals(aa.getFieldName())) {
				attributes[i] = aa;
				i++;
			}
		}
	}

	/**
	 * Allows one archive row per catalogue and medium pair.
	 */
	public static final Index[] indices = {
			new Index(
					new IndexItem[]{ new IndexItem("KatalogNi", IndexItem.ASCENDING),
							         new IndexItem("MedienNi", IndexItem.ASCENDING)}, 
					Index.UNIQUE),
			new Index(
					new IndexItem[]{ new IndexItem("LoeschAnw", IndexItem.ASCENDING),
							         new IndexItem("LoeschDat", IndexItem.ASCENDING),
					                 new IndexItem("KatalogNi", IndexItem.ASCENDING) }, 
					Index.NONE),
			new Index(
					new IndexItem[]{ new IndexItem("LoeschDat", IndexItem.ASCENDING),
					                 new IndexItem("KatalogNi", IndexItem.ASCENDING) }, 
					Index.NONE) };

		
	public DoMedienAbg() {
		super(Global.getInstance());
	}

	public DoMedienAbg(SessionInterface anSessionInterface) {
		super(anSessionInterface);
	}

	public DoMedienAbg(Connection con) {
		super(con);
	}

	public DoMedienAbg(Connection con, SessionInterface aSessionInterface) {
		super(con, aSessionInterface);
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
	* Erfasst Kata + Medien in einem Durchlauf.
	*
	*/
	public void createEntry(DoKata aDoKata, DoMedien aDoMedien) {
		// Fields of matching name are copied, catalogue first and medium second, before the
		// deletion stamp is set.
		newRow();
		DataUtil.moveCorr(aDoKata, this);
		DataUtil.moveCorr(aDoMedien, this);

		setDate("LoeschDat", Global.getInstance().serverTodayDate);
		// Without a session, LoeschAnw stays unset and a warning is logged, but the row is still
		// saved.
		if (sessionInterface != null) {
			setText("LoeschAnw", sessionInterface.getCurrentUser().getUserName());
		} else {
			Logger.getInstance().warn(
					"SessionInterface not set - missing user information!");
		}

		save();
	}

	/**
	* Erfasst nur die Katalogdaten.
	*
	*/
	public void createEntry(DoKata aDoKata) {
		// Archives a catalogue row without medium data.
		newRow();
		DataUtil.moveCorr(aDoKata, this);

		setDate("LoeschDat", Global.getInstance().serverTodayDate);
		if (sessionInterface != null) {
			setText("LoeschAnw", sessionInterface.getCurrentUser().getUserName());
		} else {
			Logger.getInstance().warn(
					"SessionInterface not set - missing user information!");
		}

		save();
	}

	
	/**
	 * Deletion is always allowed.
	 */
	@Override
	public boolean isDeletionAllowed(Identifier aID) {
		return true;
	}

	/**
	 * Find all items with a deletion date up to a specified date and delete them.
	 * @param until date up to this records should be deleted
	 * @return true if at least one record is deleted, otherwise false
	 */
	public boolean deleteUpTo(Date until) {
		int cnt = 0;
		
		WhereCondition wc = new WhereCondition(this);
		// Lower-or-equal, so entries deleted on the given date itself are removed too.
		wc.appendLowerEqual("LoeschDat", until, this);
		
		select("MedienNi", wc);
		while (nextRow()) {
			delete();
			cnt++;
		}
		closeQuery();
		
		return cnt > 0;
	}
	
}
