/*
 * Builds per-reader invoice data for LetterBuffer in three ways: from overdue loans with enough
 * reminders, from purchases not yet invoiced, or by reading back stored invoices. Each loader
 * clears the shared data vector and fills it with InvoiceData entries, each holding one Media
 * entry per item. getReaderSize and getReader expose that vector to the base class. load walks
 * borrowing groups, then readers, then their overdue loans; loadFromSale and reload depend on row
 * order to start a new entry when the reader or invoice number changes.
 */
package lib.data;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.util.MustCalendar;

import java.sql.Connection;
import java.sql.Date;
import java.util.Calendar;
import java.util.Vector;

import lib.common.Parameter;

public class InvoiceBuffer extends LetterBuffer {
	private Connection connection;
	public Vector<InvoiceData> data;
	/**
	 * Read once when the object is built; getResidualPrice divides by it.
	 */
	private int abschrJahre = Parameter.getInstance()
			.getValueAsInt(Parameter.DEPRICATION_YEARS);
	/**
	 * Fixed at construction, so a long-lived buffer measures depreciation from its creation day.
	 */
	private Date today = new Date(System.currentTimeMillis());

	private DoAuslGru doAuslGru;
	private DoLeser doLeser;
	private DoAusl doAusl;
	private DoMedien doMedien;
	private DoKata doKata;
	private DoMahnung doMahnung;
	private DoRechnung doRechnung;
	/**
	 * Set by load to today minus the configured gap; loadLeser compares each loan's latest
	 * reminder against it.
	 */
	private Date limitDate;
	private Vector<Integer> mediaAlreadyUsed = new Vector<Integer>(); // medium already used

	public InvoiceBuffer(Connection connection) {
		this.connection = connection;
		data = new Vector<InvoiceData>();
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * For example, with a gap of 14 days on the 20th, limitDate is the 6th, and a loan whose
	 * latest reminder is dated the 6th or earlier can be invoiced. The data objects are recreated
	 * on each call, all on the buffer's connection.
	 */
	public void load() {
		int daysBetweenReminderAndInvoice = Parameter.getInstance()
				.getValueAsInt(Parameter.DAYS_BETWEEN_REMINDER_AND_INVOICE);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -daysBetweenReminderAndInvoice);
		limitDate = MustCalendar.getSqlDate(cal);

		data.clear();
		doAuslGru = new DoAuslGru(connection);
		doLeser = new DoLeser(connection);
		doAusl = new DoAusl(connection);
		doMedien = new DoMedien(connection);
		doKata = new DoKata(connection);
		doMahnung = new DoMahnung(connection);

		doRechnung = new DoRechnung(connection);

		// Group 0 is handled first, then each borrowing group by description, so entries are
		// ordered by group and, within a group, by surname and first name.
		loadLeser(0); // some readers may have no group
		doAuslGru.select("*", (WhereCondition) null, "AuslGruBz");
		while (doAuslGru.nextRow()) {
			loadLeser(doAuslGru.getInt("AuslGruNi"));
		}
		doAuslGru.closeQuery();
	}

	/**
	 * Creates one InvoiceData per reader of the group and fills it with loans due today or earlier
	 * that have at least three reminders, the latest on or before limitDate, and no existing
	 * invoice.
	 */
	private void loadLeser(int auslGruNi) {
		doLeser.select("LeserNi, LeserGruNi, AuslGruNi", "AuslGruNi = "
				+ auslGruNi, "Nachname, Vorname");
		while (doLeser.nextRow()) {
			InvoiceData invoiceData = new InvoiceData();
			invoiceData.leserNi = doLeser.getInt("LeserNi");
			invoiceData.leserGruNi = doLeser.getInt("LeserGruNi");
			invoiceData.auslGruNi = doLeser.getInt("AuslGruNi");
			WhereCondition condition = new WhereCondition(doAusl);
			condition.append("LeserNi", doLeser.getInt("LeserNi"));
			condition.appendLowerEqual("Rueckgabe", MustCalendar
					.getTodaySqlDate(), doAusl);
			doAusl.select("*", condition);
			while (doAusl.nextRow()){		
						
				int mahnanzahl = 0;
				Date letzteMahnung = null;
				// Reminders are matched on medium, reader, loan date and due date; sorting by
				// Mahndatum leaves the latest date in letzteMahnung.
				WhereCondition condition2 = new WhereCondition(doMahnung);
				condition2.append("MedienNi", doAusl.getInt("MedienNi"));
				condition2.append("LeserNi", doAusl.getInt("LeserNi"));
				condition2.append("AuslDatum", doAusl.getDate("AuslDatum"),doMahnung);
				condition2.append("Rueckgabe", doAusl.getDate("Rueckgabe"),doMahnung);
				doMahnung.select("*", condition2, "Mahndatum");
				while (doMahnung.nextRow()) {
					mahnanzahl++;
					letzteMahnung = doMahnung.getDate("Mahndatum");
				}
				doMahnung.closeQuery();
				// invoice if at least three reminders and last reminder is not newer than the limit date
				if(mahnanzahl < 3 || letzteMahnung.compareTo(limitDate)>0 )continue;
				
				{
					// Any DoRechnung row for the same medium and reader skips the loan, whatever
					// its date; the query is closed before continue so the cursor is not left
					// open.
					condition2 = new WhereCondition(doRechnung);
					condition2.append("MedienNi", doAusl.getInt("MedienNi"));
					condition2.append("LeserNi", doAusl.getInt("LeserNi"));
					doRechnung.select("*",condition2);
					if (doRechnung.nextRow()) {
						// already invoiced
						doRechnung.closeQuery();
						continue;
					}
					doRechnung.closeQuery();
				}		
		
				LetterData.Media media;
				invoiceData.writeToGuardianIfAvailable = Parameter.getInstance()
						.getValueAsBoolean(Parameter.ADMINISTER_GUARDIAN);

				doMedien.load(doAusl.getInt("MedienNi"));
				doKata.load(doMedien.getInt("KatalogNi"));
				media = invoiceData.new Media();
				invoiceData.mediaVector.add(media);
				media.lastReminder = letzteMahnung; 
				media.medienNi = doAusl.getInt("MedienNi");
				media.itemType = doKata.getText("MedArtKb");
				// SystemId and SignFort are joined by a space and trimmed, so an empty SignFort
				// leaves no trailing space.
				media.signature = (doKata.getText("SystemId") + " " + doKata
						.getText("SignFort")).trim();
				media.rakzei = doKata.getText("RAKkurz");
				media.label = doMedien.getText("MedienEtik");
				media.dueDate = doAusl.getDate("Rueckgabe");
				// Counted between the due date and the current moment, not the buffer's fixed
				// today.
				media.dueDays = MustCalendar.getDiffDays(media.dueDate,
						new Date(System.currentTimeMillis()));
				media.price = doMedien.getDouble("Preis");
			}
			doAusl.closeQuery();
			// Readers with no qualifying loan are left out of the result.
			if (invoiceData.mediaVector.size() > 0) {
				this.data.add(invoiceData);
			}
		}
		doLeser.closeQuery();
	}

	
	/**
	 * Needs selectNoInvoiceYet to deliver one reader's rows together and isNewReader to be true on
	 * the first row; otherwise invoiceData is null and creating the Media throws
	 * NullPointerException.
	 */
	public void loadFromSale() {
		DoKaufFolge doKaufFolge = new DoKaufFolge(getConnection());
		doKaufFolge.selectNoInvoiceYet();
		this.data.clear();
		InvoiceData invoiceData = null;
		while (doKaufFolge.nextRow()) {
			if (doKaufFolge.isNewReader()) {
				invoiceData = new InvoiceData();	
				this.data.add(invoiceData);
				invoiceData.leserNi = doKaufFolge.getInt("LeserNi");
				invoiceData.leserGruNi = doKaufFolge
						.getInt("LeserGruNi");
				invoiceData.auslGruNi = doKaufFolge.getInt("AuslGruNi");
				
			}
			LetterData.Media media = invoiceData.new Media();
			invoiceData.mediaVector.add(media);
			media.katalogNi = doKaufFolge.getInt("KatalogNi");
			media.itemType = doKaufFolge.getText("MedArtKb");
			media.signature = (doKaufFolge.getText("SystemId") + " " + doKaufFolge
					.getText("SignFort")).trim();
			media.rakzei = doKaufFolge.getText("RAKkurz");
			media.label = doKaufFolge.getText("KaufCode");
			media.dateOfIssue = doKaufFolge.getDate("KaufDatum"); // Kaufdatum gemerkt
			media.dueDate = doKaufFolge.getDate("Rueckgabe");
			media.dueDays = MustCalendar.getDiffDays(media.dueDate,
					new Date(System.currentTimeMillis()));
			media.lastReminder = doKaufFolge.getDate("Kaufdatum"); // Kaufdatum gemerkt
			media.price = doKaufFolge.getDouble("Preis");
			// A zero price falls back to NormPreis times the configured percentage, rounded to
			// cents. For example, 20.00 at 50 percent gives round(1000) / 100.0 = 10.0.
			if (media.price == 0) {
				// Created on first need and kept in the field for later rows.
				if (doKata == null)
					doKata = new DoKata(getConnection());
				doKata.load(media.katalogNi);
				media.price = Math
						.round(doKata.getDouble("NormPreis")
								* Parameter
										.getInstance()
										.getValueAsInt(
												Parameter.VERRECHNUNGSPREIS_PROZENT))
						/ 100.0;
			}
		}
		doKaufFolge.closeQuery();
		// The sale object is local to this call, so it is freed right after its query is closed.
		doKaufFolge.free();
	}

	/**
	 * Reads every stored invoice row and starts a new entry whenever RechnNr differs from the
	 * previous row's. The -7 start makes the first row start one unless an invoice number is -7.
	 * No sort is given, so one invoice's rows must arrive adjacent; otherwise it splits into
	 * several entries. The local objects shadow the fields of the same names, so the field objects
	 * stay untouched.
	 */
	public void reload() {
		this.data.clear();
		InvoiceData invoiceData = null;
		DoRechnung doRechnung = new DoRechnung(getConnection());
		DoMedien doMedien = new DoMedien(getConnection());
		DoKata doKata = new DoKata(getConnection());
		int invoiceNbr = -7;
		doRechnung.select("*");
		while (doRechnung.nextRow()) {
			int medienNi = doRechnung.getInt("MedienNi");
			// Rows with a medium take their catalogue entry through that medium; rows without one
			// use their own KatalogNi.
			if (medienNi > 0) {
				doMedien.load(doRechnung.getInt("MedienNi"));
				doKata.load(doMedien.getInt("KatalogNi"));
			} else {
				doKata.load(doRechnung.getInt("KatalogNi"));
			}
			if (doRechnung.getInt("RechnNr") != invoiceNbr) {
				invoiceData = new InvoiceData();
				this.data.add(invoiceData);
				invoiceData.leserNi = doRechnung.getInt("LeserNi");
				invoiceData.invoiceNbr = doRechnung.getInt("RechnNr");
				invoiceData.buchungszeichen = doRechnung.getText("Buchungsz");
				invoiceData.invoiceDate = doRechnung.getDate("RechDatum");
				invoiceNbr = doRechnung.getInt("RechnNr");
			}
			LetterData.Media media = invoiceData.new Media();
			invoiceData.mediaVector.add(media);

			media.katalogNi = doRechnung.getInt("KatalogNi");
			media.medienNi = doRechnung.getInt("MedienNi");
			media.itemType = doKata.getText("MedArtKb");
			media.signature = doKata.getSignature();
			media.rakzei = doKata.getText("RAKkurz");
			if (medienNi > 0) {
				media.label = doMedien.getText("MedienEtik");
			}
			// Stored invoice rows supply no due or reminder data here, so these fields are reset
			// for every item.
			media.dueDate = null;
			media.dueDays = 0;
			media.lastReminder = null;
			media.price = doRechnung.getDouble("Preis");
		}
		doRechnung.closeQuery();
	}

	/**
	 * Depreciates linearly. For example, with 5 years, a price of 100 bought 2 years ago gives 100
	 * * 3 / 5 = 60. From 5 years on it stays at 100 / 5 = 20, one year's share, and never reaches
	 * zero. A null purchase date returns the full price.
	 */
	public double getResidualPrice(double price, Date dateOfPurchase) {
		double residualPrice = price;
		if (dateOfPurchase != null) {
			int years = MustCalendar.getDiffYears(dateOfPurchase, today);
			if (years >= abschrJahre) {
				residualPrice = price * 1.0 / abschrJahre;
			} else {
				residualPrice = price * (abschrJahre - years) / abschrJahre;
			}
		}
		return residualPrice;
	}

	/* (non-Javadoc)
	 * @see lib.data.LetterBuffer#getReaderSize()
	 */
	@Override
	protected int getReaderSize() {
		return data.size();
	}

	/* (non-Javadoc)
	 * @see lib.data.LetterBuffer#getReader(int)
	 */
	@Override
	protected LetterData getReader(int index) {
		// Valid indices are 0 to getReaderSize() - 1; others make elementAt throw
		// ArrayIndexOutOfBoundsException.
		return data.elementAt(index);
	}


}
