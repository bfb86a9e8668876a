/*
 * Maps the Medien table, one row per physical medium tied to a catalogue entry by KatalogNi. Reads
 * such as getLendState, getHistoryHint and getTitle create helper data objects for related tables
 * on first use, register them and reuse them on later calls. Writes go the other way. save takes
 * KatalogNi from an optional dependent catalogue and gives a new row an identifier. delete first
 * archives the medium with its catalogue data, then removes its damage and dunning rows, and
 * deletes the medium row last.
 */
package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataObjectConstructionDetails;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.DecimalAttribute;
import de.lorvatra.dataobj.DeleteHindranceHint;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.util.DateString;
import de.lorvatra.util.HintContainer;

import java.sql.Connection;
import java.util.Locale;

import lib.common.Global;
import lib.common.R;
import lib.common.SessionInterface;

/**
 * This is the class for the object oriented data access to the basic data of
 * media.
 */
public final class DoMedien extends DataObjectWithSessionData implements
		DeleteHindranceHint {

	public final static String tableName = "Medien";

	public final static AbstractAttribute[] attributes = {
			A.MEDIEN_NI, 
			A.KATALOG_NI,
			
			new CharAttribute("Medien-Etikett", "MedienEtik", 20),
			new DecimalAttribute("Preis", "Preis"),
			new CharAttribute("Währungs-Kürzel", "Waehrung", 3),
			new DateAttribute("Kaufdatum", "KaufDat"),
			new VarcharAttribute("Zugangsnummer", "ZugangsNr", 20),
			new VarcharAttribute("Beschädigung", "Beschaed", 60),
			new NumericAttribute("Nichtverfuegbarkeit", "NichtVfNi"),
			new VarcharAttribute("Lieferantenbezeichnung", "LieferaBez", 254),
			new CharAttribute("Zweigstelle, Kurzbezeichnung", "ZweigstKb", 3),
			new NumericAttribute("Gebäude", "GebaeudeNi"),
			new VarcharAttribute("Raum", "RaumBez", 60),
			new NumericAttribute("Projekt, Ni", "ProjektNi"),
			new DateAttribute("Inventurdatum", "InventDat"),
			new NumericAttribute("Medienzustand", "Zustand"),
			new BooleanAttribute("Antolin-Etikett", "AntolinEti"),
			new DateAttribute("Erfassungsdatum", "ErfassDat"),
			new VarcharAttribute("Erfassungsanwender", "ErfassAnw", 20)};

	/**
	 * MedienNi is the unique key. MedienEtik serves the label lookup in loadByBarcode and
	 * KatalogNi the bulk delete in deleteWithKatalog; neither of these is unique.
	 */
	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("MedienNi", IndexItem.ASCENDING) },
					Index.UNIQUE),
			new Index(
					new IndexItem[] { new IndexItem("MedienEtik", IndexItem.ASCENDING) },
					Index.NONE),
			new Index(
					new IndexItem[] { new IndexItem("KatalogNi", IndexItem.ASCENDING) },
					Index.NONE) };


	public DoMedien() {
		this(Global.getInstance());
	}

	public DoMedien(SessionInterface anSessionInterface) {
		super(anSessionInterface);
	}

	public DoMedien(Connection con) {
		super(con);
	}

	public DoMedien(DataObjectConstructionDetails other) {
		super(other);
	}

	public DoMedien(Connection con, SessionInterface aSessionInterface) {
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
	 * When set, save copies this catalogue's KatalogNi into the medium on every save, so the
	 * catalogue must hold its final number before save is called.
	 */
	private DoKata catalogueDependence; // optional

	private DoKata doKata1;
	private DoMedArt doMedArt1;

	private void createRelationshipIfNull() {
		if (doKata1 == null) {
			register(doKata1 = new DoKata(sessionInterface));
		}
		if (doMedArt1 == null) {
			register(doMedArt1 = new DoMedArt(sessionInterface));
		}
	}

	public void setDependence(DoKata aCatalogueDo) {
		catalogueDependence = aCatalogueDo;
	}

	// doubles single quotes so the value stays a string literal in SQL
	private static String quoted(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public boolean loadByBarcode(String barcode) {

		if (!select("*", "MedienEtik = '" + quoted(barcode) + "'"))
			return false;

		boolean isFound = nextRow();

		// Fallback for 10-character codes: characters 2 to 6 are taken and their leading zeros
		// dropped, then that is searched as a label. For example 1200345678 gives 00345 and then
		// 345.
		if (!isFound && barcode.length() == 10) {

			String shortBarcode = barcode.substring(2, 7);

			while (shortBarcode.startsWith("0"))
				shortBarcode = shortBarcode.substring(1);
			// throw away all leading zeros

			select("*", "MedienEtik = '" + quoted(shortBarcode) + "'");
			isFound = nextRow();
		}

		// Reached on both paths, so the cursor of whichever select ran last is closed before the
		// result is returned.
		closeQuery();

		return isFound;
	}

	/**
	 * Loads the catalogue entry of the current medium on every call and returns its RAKkurz text.
	 */
	public String getTitle() {
		createRelationshipIfNull();

		doKata1.load(getInt("KatalogNi"));
		return doKata1.getText("RAKkurz");
	}

	/**
	 * Created on first use; doLeser1 and doAuslGru are shared by getLendState, getHistoryHint and
	 * the deletion check.
	 */
	private DoNichtVf doNichtVf; // optional
	private DoAusl doAusl1;
	private DoLeser doLeser1;
	private DoLeserAbg doLeserAbg; // optional
	private DoAuslGru doAuslGru; // optional
	private DoAuslHist doAuslHist; // optional

	public String getLendState() {

		// Mode 0 is the state in which save allocates a new identifier, so a row not yet stored
		// gets an empty text.
		if (getMode() == 0)
			return "";

		createRelationshipIfNull();

		int nichtVfNi = getInt("NichtVfNi");
		// A positive NichtVfNi takes precedence over any lending: the result is the localized
		// label plus the reason text from DoNichtVf.
		if (nichtVfNi > 0) {
			if (doNichtVf == null)
				register(doNichtVf = new DoNichtVf(sessionInterface));
			doNichtVf.load(nichtVfNi);

			return R.getString("nicht_verfuegbar") + ": "
					+ doNichtVf.getText("NichtVfBz");
		}

		if (doAusl1 == null)
			register(doAusl1 = new DoAusl(sessionInterface));
		if (doLeser1 == null)
			register(doLeser1 = new DoLeser(sessionInterface));

		// The lending is looked up with the medium number as its key. The borrower is then loaded
		// with only the columns needed for the name and the lending group.
		if (doAusl1.load(getInt("MedienNi"))) {

			doLeser1.load(doAusl1.getInt("LeserNi"),
					"LeserNi, AkademGrad, Vorname, Nachname, AuslGruNi");
			String ret = R.getString("Verliehen_an_")
					+ doLeser1.getTitledFullName();

			if (doLeser1.getInt("AuslGruNi") > 0) {
				if (doAuslGru == null)
					register(doAuslGru = new DoAuslGru(sessionInterface));
				doAuslGru.load(doLeser1.getInt("AuslGruNi"));

				ret += " (" + doAuslGru.getText("AuslGruBz") + ")";
			}

			ret += R.getString("_bis_")
					+ new DateString(Locale.getDefault(), doAusl1
							.getDate("Rueckgabe")).getEditableDateStringShort();

			return ret;
		}

		return R.getString("verfuegbar");
	}

	/**
	 * Lists up to two most recent distinct borrowers, newest first by Rueckgabe, joined by " / "
	 * and the localized davor text.
	 */
	public String getHistoryHint() {

		if (getMode() == 0)
			return "";

		StringBuffer buf = new StringBuffer();

		if (doAuslHist == null)
			register(doAuslHist = new DoAuslHist(sessionInterface));

		// Locked because doAuslHist is a shared helper whose cursor is walked here from select to
		// closeQuery.
		synchronized (doAuslHist) {

			doAuslHist.select("*", "MedienNi = " + getIdentifyValueInt(),
					"Rueckgabe desc");

			// fitNi holds the previous row's reader, so consecutive rows of one reader count once.
			// Rows A, A, B, C yield A then B, and the loop stops with cnt at 2.
			int fitNi = -1;
			int cnt = 0;
			while (cnt < 2 && doAuslHist.nextRow()) {
				if (doLeser1 == null)
					register(doLeser1 = new DoLeser(sessionInterface));

				if (doAuslHist.getInt("LeserNi") != fitNi) {

					DoLeser doLeser = doLeser1;

					if (buf.length() > 0)
						buf.append(" / " + R.getString("davor") + " ");

					// A reader missing from the reader table is read from DoLeserAbg with the same
					// columns. doLeser then points there for the rest of this entry.
					if (!doLeser1.load(
							doAuslHist.getInt("LeserNi"),
							"AusweisId, AkademGrad, Vorname, Nachname, AuslGruNi")) {
						// retry with the history table
						if (doLeserAbg == null)
							register(doLeserAbg = new DoLeserAbg(
									sessionInterface));
						doLeser = doLeserAbg;

						doLeser
								.load(
										doAuslHist.getInt("LeserNi"),
										"AusweisId, AkademGrad, Vorname, Nachname, AuslGruNi");
					}

					buf.append(doLeser.getTitledFullName());

					String ausweisId = doLeser.getText("AusweisId");
					if (ausweisId.length() > 0)
						buf.append(" (" + ausweisId + ")");

					if (doLeser.getInt("AuslGruNi") > 0) {
						if (doAuslGru == null)
							register(doAuslGru = new DoAuslGru(sessionInterface));
						doAuslGru.load(doLeser.getInt("AuslGruNi"));

						buf.append(" (" + doAuslGru.getText("AuslGruBz") + ")");
					}

					buf.append(R.getString("_bis_")
							+ new DateString(Locale.getDefault(), doAuslHist
									.getDate("Rueckgabe"))
									.getEditableDateStringShort());
					cnt++;
				}
				fitNi = doAuslHist.getInt("LeserNi");
			}

			doAuslHist.closeQuery();

		}

		return buf.toString();
	}

	private DoStatMedien doStatMedien;


	/**
	 * Returns the number of DoStatMedien rows for this medium as a decimal string, or an empty
	 * text for a row not yet stored.
	 */
	public String getLendingSumInfo() {

		if (getMode() == 0)
			return "";

		if (doStatMedien == null)
			register(doStatMedien = new DoStatMedien(sessionInterface));

		return String.valueOf(doStatMedien.getNbrOfFittingItems("MedienNi = "
				+ getIdentifyValueInt()));
	}

	@Override
	public boolean save() {

		if (catalogueDependence != null)
			setInt("KatalogNi", catalogueDependence.getInt("KatalogNi"));

		if (getMode() == 0) {
			allocateNewIdentifier();
		}

		return super.save();
	}


	@Override
	public boolean isDeletionAllowed(Identifier identifier) {
		// Allowed only when getDeletionHindrance added no hint, that is, when no lending refers to
		// the identifier.
		return getDeletionHindrance(identifier).getHint() == null;
	}

	@Override
	public HintContainer getDeletionHindrance(Identifier identifier) {
		HintContainer hints = new HintContainer();
		if (doAusl1 == null)
			register(doAusl1 = new DoAusl(sessionInterface));

		if (doAusl1.contains("MedienNi", identifier))
			hints.addHint(R.getString("Ausleihe"));

		return hints;
	}


	/**
	 * Deletes each medium of one catalogue through delete, so each one is archived first. Returns
	 * how many rows the loop visited.
	 */
	public int deleteWithKatalog(int katalogNr) {

		int cnt = 0;
		synchronized (this) {
			select("KatalogNi", "KatalogNi = " + katalogNr);
			while (nextRow()) {
				delete();
				cnt++;
			}
			closeQuery();
		}

		return cnt;
	}

	/**
	 * A separate DoMedien loads the row to archive. This leaves this object's current row and open
	 * cursor alone, which deleteWithKatalog needs while it iterates.
	 */
	private DoKata doKataAsTrashSource;
	private DoMedien doMedienAsTrashSource;
	private DoMedienAbg doMedienAbg;
	private DoBeschaed doBeschaed;
	private DoMahnung doMahnung;

	@Override
	public boolean delete() {

		if (doKataAsTrashSource == null)
			register(doKataAsTrashSource = new DoKata(sessionInterface));

		if (doMedienAsTrashSource == null)
			register(doMedienAsTrashSource = new DoMedien(sessionInterface));

		if (doMedienAbg == null)
			register(doMedienAbg = new DoMedienAbg(sessionInterface));

		// The archive entry is written before anything is removed. It combines the freshly loaded
		// medium and its catalogue entry through DoMedienAbg.createEntry.
		doMedienAsTrashSource.load(this.getIdentifier());
		doKataAsTrashSource.load(doMedienAsTrashSource.getInt("KatalogNi"));

		doMedienAbg.createEntry(doKataAsTrashSource, doMedienAsTrashSource);

		if (doBeschaed == null)
			register(doBeschaed = new DoBeschaed(sessionInterface));
		// Damage rows, and after them dunning rows, are deleted through each helper's own cursor
		// while it is locked. The medium row is deleted last.
		synchronized (doBeschaed) {
			doBeschaed.select("*", "MedienNi = "
					+ getIdentifyValueInt());

			while (doBeschaed.nextRow()) {
				doBeschaed.delete();
			}

			doBeschaed.closeQuery();
		}

		if (doMahnung == null)
			register(doMahnung = new DoMahnung(sessionInterface));
		synchronized (doMahnung) {
			doMahnung.select("*", "MedienNi = "
					+ getIdentifyValueInt());

			while (doMahnung.nextRow()) {
				doMahnung.delete();
			}

			doMahnung.closeQuery();
		}

		return super.delete();
	}

}
