/*
 * Extends WhereCondition with catalogue search clauses. It covers classification id prefixes or
 * exact ids across three id columns, classification ranges and subordinate classes, and title and
 * author searches in exact, whole-word or substring mode. Each method appends to the same
 * condition text, so clauses combine in the order of the calls. With publicOnly, a clause on
 * A.NICHTOEFF with value false is added first and its length recorded, so hasSearchContent reports
 * whether anything was added after it.
 */
package lib.data;

import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.StringFunctions;

import lib.common.ClassMarkLimitation;

public class KataWhereCondition extends WhereCondition {
	/**
	 * Zero unless publicOnly, in which case it is the length of the text after the fixed first
	 * clause.
	 */
	int specificationBeginLength = 0;

	public KataWhereCondition(DataObject dataObject) {
		this(dataObject, false);
	}

	public KataWhereCondition(DataObject dataObject,
			boolean publicOnly) {
		super(dataObject);
		if (publicOnly) {
			append( A.NICHTOEFF, false);
			specificationBeginLength = toString().length();
		}

	}

	public void appendSystemIdSearch(String id) {
		appendSystemIdSearch(id, true);
	}

	/**
	 * Null or empty ids add nothing. A match in any of SystemId, System2Id or System3Id counts,
	 * and the brackets keep these alternatives grouped apart from other clauses. With fromStart a
	 * trailing % is added to search by prefix.
	 */
	public void appendSystemIdSearch(String id, boolean fromStart) {
		if (id != null && id.length() > 0) {
			if (fromStart) {
				openBracket();
				append("SystemId", id + "%");
				appendOr("System2Id", id + "%");
				appendOr("System3Id", id + "%");
				closeBracket();
			} else {
				openBracket();
				append("SystemId", id);
				appendOr("System2Id", id);
				appendOr("System3Id", id);
				closeBracket();
			}
		}
	}

	/**
	 * A non-positive number adds nothing. For example, 12 with subclasses matches class 12,
	 * classes whose KlarSyUeNi is 12, and classes whose parent's KlarSyUeNi is 12; deeper levels
	 * are not included.
	 */
	public void consider(int klarSystNi, boolean alsoSubclasses) {
		if (klarSystNi > 0) {
			if (alsoSubclasses) {
				// the class itself plus two levels of subordinate classes
				openBracket();
				append("KlarSystNi", klarSystNi);
				append(" or KlarSystNi > 0 and KlarSystNi" +
					   " in (select KlarSystNi from KlarSyst"
						+ " where KlarSyUeNi = " + klarSystNi + ")");
				append(" or KlarSystNi > 0 and KlarSystNi" +
					   " in (select KlarSystNi from KlarSyst"
					   + " where KlarSyUeNi > 0 and KlarSyUeNi"
					   + " in (select KlarSystNi from KlarSyst"
					   + " where KlarSyUeNi = " +
					   klarSystNi + "))");
				closeBracket();
			} else {
				append("KlarSystNi", klarSystNi);
			}
		}
	}

	/**
	 * The id range is applied first and the class second; each part is skipped when empty or
	 * non-positive.
	 */
	public void consider(ClassMarkLimitation classMarkLimitation) {
		consider(classMarkLimitation.getSystemIdFrom(), classMarkLimitation
				.getSystemIdTo());
		consider(classMarkLimitation.getClassiNi(), classMarkLimitation
				.isToIncludingSubordinate());
	}

	/**
	 * Both bounds are inclusive text comparisons. For example, with toSystemId "5", the id "5.1"
	 * sorts after "5" and is excluded.
	 */
	public void consider(String fromSystemId, String toSystemId) {
		// quotes are doubled to keep the values plain SQL literals
		if (fromSystemId != null && fromSystemId.length() > 0) {
			append("SystemId >= '" + fromSystemId.replace("'", "''") + "'");
		}
		if (toSystemId != null && toSystemId.length() > 0) {
			append("SystemId <= '" + toSystemId.replace("'", "''") + "'");
		}
	}

	public void appendTitleSearch(String s) {
		appendTitleSearch(s, "F", true);
	}
	
	/**
	 * Mode "E" compares exactly, "W" searches whole words in TitelSF only and ignores in4Titles,
	 * and any other mode, null included, searches for a substring. Only TitelSF receives the
	 * normalized search value; the four other title columns are given s as typed.
	 */
	public void appendTitleSearch(String s, String mode, boolean in4Titles) {
		if ("E".equals(mode)) {
			if (in4Titles)
				openBracket();
			append("TitelSF", StringFunctions.getSearchValue(s));
			if (in4Titles) {
				appendOr("UntTitel", s);
				appendOr("Bandangabe", s);
				appendOr("Reihe", s);	
				appendOr("EinhSaTit", s);	
				closeBracket();
			}
		} else if ("W".equals(mode)) {
			appendEntireWordSearch("TitelSF", StringFunctions.getSearchValue(s));
		} else {
			if (in4Titles)
				openBracket();
			append("TitelSF", "%" + StringFunctions.getSearchValue(s) + "%");
			if (in4Titles) {
				appendOr("UntTitel", "%" + s + "%");
				appendOr("Bandangabe", "%" + s + "%");
				appendOr("Reihe", "%" + s + "%");
				appendOr("EinhSaTit", "%" + s + "%");	
				closeBracket();
			}	
		}
	}

	public void appendAuthorSearch(String s) {
		appendAuthorSearch(s, "F", true);
	}
	
	/**
	 * Follows the same three modes as the title search, with NebenEintr and Herausgeb as the extra
	 * columns, which also get s as typed.
	 */
	public void appendAuthorSearch(String s, String mode, boolean in4Authors) {
		if ("E".equals(mode)) {
			if (in4Authors)
				openBracket();
			append("AutorSF", StringFunctions.getSearchValue(s));
			if (in4Authors) {
				appendOr("NebenEintr", s);
				appendOr("Herausgeb", s);				
				closeBracket();
			}	
		} else if ("W".equals(mode)) {
			appendEntireWordSearch("AutorSF", StringFunctions.getSearchValue(s));
		} else {
			if (in4Authors)
				openBracket();
			append("AutorSF", "%" + StringFunctions.getSearchValue(s) + "%");
			if (in4Authors) {
				appendOr("NebenEintr", "%" + s + "%");
				appendOr("Herausgeb", "%" + s + "%");
				closeBracket();
			}	
		}
	}

	/**
	 * For example, a public-only condition with no search terms added still has exactly its
	 * starting length and returns false.
	 */
	public boolean hasSearchContent() {
		return toString().length() > specificationBeginLength;
	}

}
