/*
 * Maps the StatMedien table, whose rows hold a medium, its item type and groups, the reader and
 * reader group, a postcode, a date and time, and a renewal flag, and derives loan and visit counts
 * from it. getCumulation selects the rows matching a caller's condition, sorted by reader and then
 * date. It walks them once, comparing each row with the previous one, and closes the query before
 * returning the totals.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObject;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.TimeAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.MustDate;

import java.sql.Connection;
import java.sql.Date;

import lib.common.Global;

public class DoStatMedien extends DataObject {
	public final static String tableName = "StatMedien";

	/**
	 * Non-static inner holder for the two totals; only getCumulation creates it, and both counts
	 * start at zero, which is also the result when no row matches.
	 */
	public class Cumulation {
		public int visits = 0;
		public int loans = 0;
	}

	public final static AbstractAttribute[] attributes = new AbstractAttribute[] {
			new NumericAttribute("Mediennummer intern", "MedienNi"), 
			new CharAttribute("Medienart zum Zeitpunkt der Ausleihe",
					"MedArtKb", 3), 
			new VarcharAttribute(
					"Systematikgruppe zum Zeitpunkt der Ausleihe", "SystemId",
					15), 
			new VarcharAttribute(
					"Statistikgruppe zum Zeitpunkt der Ausleihe", "StatGruppe",
					15), 
			new NumericAttribute("Leser, int. Nr.", "LeserNi"),
			new NumericAttribute("Leser-Gruppe zum Zeitpunkt der Ausleihe",
					"LeserGruNi"),
			new VarcharAttribute("Postleitzahl zum Zeitpunkt der Ausleihe",
					"PLZ", 5), 
					new DateAttribute("Datum der Ausleihe", "AuslDatum"),
			new TimeAttribute("Uhrzeit der Ausleihe", "AuslZeit"),
			new BooleanAttribute("Buchung verursacht durch Verl\u00e4ngerung",
					"Verlaeng"), };

	public final static Index[] indices = new Index[] {
			new Index(new IndexItem[] { new IndexItem("MedienNi", IndexItem.ASCENDING) }, Index.NONE),
			new Index(new IndexItem[] { new IndexItem("LeserNi", IndexItem.ASCENDING) }, Index.NONE) };

	public DoStatMedien() {
		super(Global.getInstance());
	}

	public DoStatMedien(DataObjectConstructionDetails ddDetails) {
		super(ddDetails);
	}

	public DoStatMedien(Connection connection) {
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
	 * Every row adds a loan, but only a change of reader or day adds a visit. For example, rows
	 * (reader 5, day 1), (5, day 1), (5, day 2), (7, day 2) give 4 loans and 3 visits. The sort on
	 * LeserNi, AuslDatum makes one reader's rows for one day adjacent; without it the same
	 * reader-day could be counted several times.
	 */
	public Cumulation getCumulation(WhereCondition whereCondition) {
		Cumulation cumulation = new Cumulation();
		Date previousAuslDatum = null;
		// With -1 as the start value, a first row whose reader number is not -1 counts as a visit
		// through the reader comparison alone.
		int previousLeserNi = -1;
		this.select("*", whereCondition, "LeserNi, AuslDatum");

		while (this.nextRow()) {
			int currentLeserNi = this.getInt("LeserNi");
			Date currentAuslDatum = this.getDate("AuslDatum");

			cumulation.loans++;
			// a new reader or a new day counts as a further visit
			if (currentLeserNi != previousLeserNi || !MustDate.isEqualDayRegardlessTime(currentAuslDatum, previousAuslDatum)) {
				cumulation.visits++;
			}

			previousLeserNi = currentLeserNi;
			previousAuslDatum = currentAuslDatum;
		}
		
		// The query is closed on this object, so no cursor stays open after the totals are
		// returned.
		this.closeQuery();
		return cumulation;
	}

}
