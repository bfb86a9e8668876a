/*
 * Maps the Rechnung table of invoice lines, each billing a reader a Preis for either a medium
 * (MedienNi positive) or a catalogue title. The group-overview base drives cumulation:
 * cumulationReset clears the running sum, additionalCumulation adds each row's price, and
 * getGroupSum reports the total. deleteInvoice walks every line of one invoice number and clears
 * the dunnings, purchases and, on request, lendings behind them. After that it deletes the lines
 * themselves.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DataObjectWithGroupOverview;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.DecimalAttribute;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;

import java.sql.Connection;

import lib.common.Global;

public class DoRechnung extends DataObjectWithGroupOverview {

	public final static String tableName = "Rechnung";
	
	public final static AbstractAttribute[] attributes = {
		                                                    new NumericAttribute("Mediennummer intern", "MedienNi"),
															new NumericAttribute("Katalognummer intern", "KatalogNi"),
															new NumericAttribute("Leser", "LeserNi"),
															new NumericAttribute("Rechnungsnummer", "RechnNr"),
															new DateAttribute("Rechnungsdatum", "RechDatum"),
															new VarcharAttribute("Buchungszeichen", "Buchungsz", 60),
															new DecimalAttribute("Preis", "Preis")};

	/**
	 * A reader can be billed for a given title and medium combination only once. The RechnNr index
	 * serves lookups by invoice number, as in deleteInvoice.
	 */
	public static final Index[] indices = {
		new Index(
				new IndexItem[]{ new IndexItem("LeserNi", IndexItem.ASCENDING),
						         new IndexItem("KatalogNi", IndexItem.ASCENDING),
						         new IndexItem("MedienNi", IndexItem.ASCENDING)},
				Index.UNIQUE),
		new Index(
				new IndexItem[]{ new IndexItem("MedienNi", IndexItem.ASCENDING),
						         new IndexItem("LeserNi", IndexItem.ASCENDING)},
				Index.NONE),
		new Index(
		        new IndexItem[]{ new IndexItem("RechnNr", IndexItem.ASCENDING)},
		        Index.NONE)};

	public DoRechnung() {
		this(Global.getInstance());
	}

	public DoRechnung(DataObjectConstructionDetails other) {
		super(other);
	}

	public DoRechnung(Connection con) {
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
	
	private DoMahnung doMahnung;
	private DoKauf doKauf;
	private DoAusl doAusl;
	
	/**
	 * Running total of Preis for the current group; for example, lines of 2.50 and 4.00 give 6.50.
	 */
	private double sum;
	
	@Override
	protected void additionalCumulation() {
		sum += getDouble("Preis");
	}
	
	@Override
	protected void cumulationReset() {
		sum = 0;
	}
	
	public double getGroupSum() {
		return sum;
	}
	
	/**
	 * Deletes an invoice together with the related dunnings or purchases.
	 * 
	 * @param nr number of the invoice to delete
	 * @param withAuslLoeschen whether the lending of an invoiced medium is deleted too
	 * @return the result of deleting the invoice rows
	 */
	public boolean deleteInvoice(int nr, boolean withAuslLoeschen) {
		
		// Helpers are built once on this object's connection and reused across calls.
		if (doMahnung == null)
			doMahnung = new DoMahnung(getConnection());
		
		if (doKauf == null)
			doKauf = new DoKauf(getConnection());
		
		if (doAusl == null)
			doAusl = new DoAusl(getConnection());
		
		select("*", "RechnNr = " + nr);
		
		while (nextRow()) {

			// A positive MedienNi marks a medium line: that reader's dunnings for the medium are
			// removed, and with withAuslLoeschen the medium's lending too. Otherwise it is a title
			// line, and the reader's purchase of that title is removed.
			if (getInt("MedienNi") > 0) {
				doMahnung.deleteReaderMedia(getInt("MedienNi"), getInt("LeserNi"));
				if (withAuslLoeschen && doAusl.load(new Identifier(getInt("MedienNi"))))
					doAusl.delete();
			}
			else
				doKauf.deleteReaderTitle(getInt("KatalogNi"), getInt("LeserNi"));
		}
		
		// The cursor is closed before the invoice lines are deleted by condition, and the result
		// of that delete is returned.
		closeQuery();
		
		return deleteFreeConditioned("RechnNr = " + nr);
	}
	
}
