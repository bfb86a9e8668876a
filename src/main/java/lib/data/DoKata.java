package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.BooleanAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.DecimalAttribute;
import de.lorvatra.dataobj.DeleteHindranceHint;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.io.Logger;
import de.lorvatra.util.DateString;
import de.lorvatra.util.HintContainer;
import de.lorvatra.util.StringFunctions;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import lib.common.CatalogData;
import lib.common.Global;
import lib.common.R;
import lib.common.SessionInterface;

/**
 * Catalogue titles (table Katalog). RAKkurz, SortFolge and the search forms TitelSF, AutorSF and
 * SchlagwSF are derived from the entered columns on every save. DoMedienAbg builds its columns
 * from these attributes and those of DoMedien, so apart from KatalogNi, ErfassDat and ErfassAnw
 * (each exactly once) no column may share a name with a DoMedien column.
 */
public class DoKata extends DataObjectWithSessionData implements DeleteHindranceHint {

	public static final String tableName = "Katalog";

	public static final AbstractAttribute[] attributes = {
			A.KATALOG_NI,
			new CharAttribute("Medienart", "MedArtKb", 3),
			new VarcharAttribute("RAK-Kurzform", "RAKkurz", 254),
			new VarcharAttribute("Sortierfolge", "SortFolge", 80),
			new VarcharAttribute("Autor", "Autor", 100),
			new VarcharAttribute("Autor, Suchform", "AutorSF", 100),
			new BooleanAttribute("Verfasserwerk", "VerfWerk"),
			new VarcharAttribute("Titel", "Titel", 254),
			new VarcharAttribute("Titel, Suchform", "TitelSF", 254),
			new VarcharAttribute("Untertitel", "UntTitel", 254),
			new VarcharAttribute("Bandangabe", "Bandangabe", 100),
			new VarcharAttribute("Nebeneintraege", "NebenEintr", 1000),
			new VarcharAttribute("Koerperschaft", "Koerpers", 100),
			new VarcharAttribute("Einheitssachtitel", "EinhSaTit", 254),
			new VarcharAttribute("Herausgeber", "Herausgeb", 100),
			new VarcharAttribute("Uebersetzt aus", "Uebersetzt", 60),
			new VarcharAttribute("Mediengesellschaft", "MedienGese", 100),
			new VarcharAttribute("Verlag", "Verlag", 100),
			new VarcharAttribute("Verlagsort", "Verlagsort", 60),
			new NumericAttribute("Erscheinungsjahr", "ErschJahr"),
			new VarcharAttribute("Erscheinungsbemerkung", "ErschBem", 100),
			new VarcharAttribute("Erscheinungsland", "ErschLand", 30),
			new VarcharAttribute("Auflage", "Auflage", 60),
			new VarcharAttribute("Reihe", "Reihe", 254),
			A.SYSTEMID,
			A.SIGNFORT,
			new VarcharAttribute("Signatur, Teil 3", "SignTeil3", 20),
			A.SYSTEM2ID,
			A.SYSTEM3ID,
			new NumericAttribute("Klartext-Systematik, Ni", "KlarSystNi"),
			new VarcharAttribute("ISBN", "ISBN", 20),
			new VarcharAttribute("ISSN", "ISSN", 20),
			new VarcharAttribute("EAN", "EAN", 20),
			new VarcharAttribute("Umfang", "Umfang", 100),
			new VarcharAttribute("Illustration", "Illust", 100),
			new VarcharAttribute("Beilagen", "Beilagen", 100),
			new VarcharAttribute("Fussnote", "Fussnote", 1000),
			new VarcharAttribute("Annotation", "Annotation", 4000),
			new VarcharAttribute("Schlagworte", "Schlagwort", 1000),
			new VarcharAttribute("Schlagworte, Suchform", "SchlagwSF", 1000),
			new VarcharAttribute("Interessenskreise", "InterKreis", 254),
			new VarcharAttribute("Bestellnummer", "BestNr", 30),
			new VarcharAttribute("Zeitschriftentitel", "ZeitsTitel", 254),
			new VarcharAttribute("Zeitschriftentitel, alt", "ZeitsTiAlt", 254),
			new NumericAttribute("Jahrgang der Zeitschrift", "Jahrgang"),
			new VarcharAttribute("Heft", "Heft", 20),
			new VarcharAttribute("Erscheinungsweise", "ErschWeis", 60),
			new VarcharAttribute("Erscheinungsverlauf", "ErschVerl", 100),
			new VarcharAttribute("Sprache", "Sprache", 30),
			new NumericAttribute("Sprache, Ni", "SpracheNi"),
			new VarcharAttribute("Fachnotation", "Fachnota", 30),
			new VarcharAttribute("Bibliographischer Hinweis", "BiblHinw", 254),
			new NumericAttribute("Dokumentennummer", "DokNr"),
			new VarcharAttribute("Externe Infos", "InfoLink", 254),
			new VarcharAttribute("Tonspuren", "Tonspuren", 100),
			new VarcharAttribute("Spieler", "Spieler", 20),
			new VarcharAttribute("Alter", "AlterVoBi", 20),
			new VarcharAttribute("Dauer", "Dauer", 20),
			new VarcharAttribute("Spielart", "Spielart", 60),
			new NumericAttribute("Altersempfehlung", "AltEmpf"),
			new VarcharAttribute("Antolin-Klasse", "KlasseAnto", 10),
			new NumericAttribute("Ausleihfrist", "Frist"),
			new NumericAttribute("Sperrgrund, Ni", "SperrKatNi"),
			A.NICHTOEFF,
			new VarcharAttribute("Statistikgruppe", "StatGruppe", 20),
			new NumericAttribute("Mandant, Ni", "MandantNi"),
			new NumericAttribute("Fachbereich, Ni", "FachberNi"),
			new DecimalAttribute("Normpreis", "NormPreis"),
			new BooleanAttribute("Nur Kauf", "NurKauf"),
			new BooleanAttribute("Vergriffen", "Vergriffen"),
			new VarcharAttribute("Kauf-Code", "KaufCode", 20),
			new VarcharAttribute("Klassenstufe", "Klassenstu", 5),
			new VarcharAttribute("Klassenstufe 2. Fremdsprache", "Klassenst2", 5),
			new VarcharAttribute("Klassenstufe 3. Fremdsprache", "Klassenst3", 5),
			new VarcharAttribute("Klassenstufe 4. Fremdsprache", "Klassenst4", 5),
			A.NUTZUNGSDAUER,
			A.ZWEIGID_ID,
			A.BILINGUAL_ID,
			new CharAttribute("Religion", "ReligionId", 3),
			new VarcharAttribute("1. Fremdsprache", "FrSpra1Id", 60),
			new VarcharAttribute("2. Fremdsprache", "FrSpra2Id", 60),
			new VarcharAttribute("3. Fremdsprache", "FrSpra3Id", 60),
			new VarcharAttribute("4. Fremdsprache", "FrSpra4Id", 60),
			new DateAttribute("Erfassungsdatum", "ErfassDat"),
			new VarcharAttribute("Erfassungsanwender", "ErfassAnw", 20) };

	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("KatalogNi", IndexItem.ASCENDING) }, Index.UNIQUE),
			new Index(new IndexItem[] { new IndexItem("SortFolge", IndexItem.ASCENDING) }, Index.NONE),
			new Index(new IndexItem[] { new IndexItem("ISBN", IndexItem.ASCENDING) }, Index.NONE),
			new Index(new IndexItem[] { new IndexItem("SystemId", IndexItem.ASCENDING) }, Index.NONE) };

	private DoLeser doLeser;
	private DoKlarSyst doKlarSyst;
	private DoNichtVf doNichtVf;

	public DoKata() {
		this(Global.getInstance());
	}

	public DoKata(SessionInterface sessionInterface) {
		super(sessionInterface);
	}

	public DoKata(Connection con) {
		super(con);
	}

	public DoKata(Connection con, SessionInterface sessionInterface) {
		super(con, sessionInterface);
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
	 * First line of the RAK description: "Autor: Titel : Untertitel ; Band", parts left out when
	 * empty.
	 */
	public String getRAKline1() {
		return rakLine1(getText("Autor"), getText("Titel"), getText("UntTitel"), getText("Bandangabe"));
	}

	private static String rakLine1(String autor, String titel, String untTitel, String band) {
		StringBuilder sb = new StringBuilder(titel.trim());
		if (untTitel.trim().length() > 0)
			sb.append(" : ").append(untTitel.trim());
		if (band.trim().length() > 0)
			sb.append(" ; ").append(band.trim());
		if (autor.trim().length() > 0)
			sb.insert(0, autor.trim() + ": ");
		return sb.toString();
	}

	/**
	 * Class mark: SystemId, SignFort and SignTeil3 separated by blanks.
	 */
	public String getSignature() {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { getText("SystemId"), getText("SignFort"), getText("SignTeil3") }) {
			if (part.trim().length() > 0)
				sb.append(sb.length() > 0 ? " " : "").append(part.trim());
		}
		return sb.toString();
	}

	/**
	 * Class mark for the search list: the signature, or the clear-text classification when there
	 * is none, followed by the second and third classification groups.
	 */
	public String getSignatureMedium() {
		String signature = getSignature();
		if (signature.length() == 0 && getInt("KlarSystNi") > 0) {
			if (doKlarSyst == null)
				register(doKlarSyst = new DoKlarSyst(getConnection()));
			if (doKlarSyst.load(getInt("KlarSystNi")))
				signature = doKlarSyst.getText("KlarSystBz");
		}
		for (String group : new String[] { getText("System2Id"), getText("System3Id") }) {
			if (group.trim().length() > 0)
				signature += " / " + group.trim();
		}
		return signature;
	}

	/** Barcodes of the title's media, separated by commas. */
	public String getMedienEtikInfo() {
		return joinMediaColumn("MedienEtik");
	}

	/** Rooms of the title's media, each once, separated by commas. */
	public String getRaumInfo() {
		return joinMediaColumn("RaumBez");
	}

	private String joinMediaColumn(String column) {
		Vector<String> values = new Vector<String>();
		try (PreparedStatement ps = getConnection().prepareStatement(
				"select " + column + " from Medien where KatalogNi = ? order by " + column)) {
			ps.setInt(1, getIdentifyValueInt());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String value = rs.getString(1) == null ? "" : rs.getString(1).trim();
					if (value.length() > 0 && !values.contains(value))
						values.add(value);
				}
			}
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
		}
		return String.join(", ", values);
	}

	/**
	 * Availability of the title's media for the search list: "verfuegbar" (with "(available/all)"
	 * for several media), otherwise the earliest return date ("bis ...", shown to user groups up
	 * to "5"; others only learn that it is lent), or the reason why the media are not available.
	 * Empty for a title without media.
	 */
	public String getLendStateCumulated(String groupId) {
		int media = 0, available = 0, lent = 0, reasonNi = 0;
		Date firstReturn = null;
		try (PreparedStatement ps = getConnection().prepareStatement(
				"select Medien.NichtVfNi, Ausleihe.MedienNi, Ausleihe.Rueckgabe from Medien"
						+ " left join Ausleihe on Ausleihe.MedienNi = Medien.MedienNi where Medien.KatalogNi = ?")) {
			ps.setInt(1, getIdentifyValueInt());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					media++;
					if (rs.getInt(1) > 0) {
						if (reasonNi == 0)
							reasonNi = rs.getInt(1);
					} else if (rs.getObject(2) == null) {
						available++;
					} else {
						lent++;
						Date rueckgabe = rs.getDate(3);
						if (rueckgabe != null && (firstReturn == null || rueckgabe.before(firstReturn)))
							firstReturn = rueckgabe;
					}
				}
			}
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
		}
		if (media == 0)
			return "";
		if (available > 0)
			return R.getString("verfuegbar") + (media > 1 ? " (" + available + "/" + media + ")" : "");
		if (lent > 0) {
			if (firstReturn != null && groupId != null && groupId.compareTo("5") <= 0)
				return R.getString("bis") + " " + new DateString(firstReturn).getEditableDateStringShort();
			return R.getString("Medium_bereits_ausgeliehen");
		}
		if (doNichtVf == null)
			register(doNichtVf = new DoNichtVf(getConnection()));
		doNichtVf.load(reasonNi);
		return doNichtVf.getText("NichtVfBz");
	}

	/** Number of reservations of this title. */
	public int getReservationCount() {
		try (PreparedStatement ps = getConnection().prepareStatement("select count(*) from Vormerkung where KatalogNi = ?")) {
			ps.setInt(1, getIdentifyValueInt());
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
			return 0;
		}
	}

	/**
	 * Names of the readers who reserved this title, in the order of reservation, separated by
	 * commas; empty without reservations.
	 */
	public String getReservations() {
		Vector<Integer> readers = new Vector<Integer>();
		try (PreparedStatement ps = getConnection().prepareStatement(
				"select LeserNi from Vormerkung where KatalogNi = ? order by VormDatum, LeserNi")) {
			ps.setInt(1, getIdentifyValueInt());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next())
					readers.add(rs.getInt(1));
			}
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
		}
		Vector<String> names = new Vector<String>();
		for (int leserNi : readers) {
			if (doLeser == null)
				register(doLeser = new DoLeser(getConnection()));
			if (doLeser.load(leserNi))
				names.add(doLeser.getTitledFullName());
		}
		return String.join(", ", names);
	}

	/**
	 * Loads the first title with this ISBN, compared without hyphens and blanks; an ISBN-10 also
	 * finds its ISBN-13 form (978-) and the other way round. A mandator above 0 restricts the
	 * search to its titles.
	 */
	public boolean loadByISBN(String isbn, int mandantNi) {
		String plain = normIsbn(isbn);
		if (plain.length() == 0)
			return false;
		String other = plain;
		if (plain.length() == 10)
			other = isbn13(plain);
		else if (plain.length() == 13 && plain.startsWith("978"))
			other = isbn10(plain);
		String sql = "select KatalogNi from " + tableName + " where replace(replace(upper(ISBN), '-', ''), ' ', '') in (?, ?)";
		if (mandantNi > 0)
			return loadFirst(sql + " and MandantNi = ? order by KatalogNi", plain, other, mandantNi);
		return loadFirst(sql + " order by KatalogNi", plain, other);
	}

	static String normIsbn(String isbn) {
		StringBuilder sb = new StringBuilder();
		for (char c : isbn.toUpperCase().toCharArray()) {
			if (Character.isDigit(c) || c == 'X')
				sb.append(c);
		}
		return sb.toString();
	}

	static String isbn13(String isbn10) {
		String body = "978" + isbn10.substring(0, 9);
		int sum = 0;
		for (int i = 0; i < 12; i++)
			sum += (body.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
		return body + (10 - sum % 10) % 10;
	}

	static String isbn10(String isbn13) {
		String body = isbn13.substring(3, 12);
		int sum = 0;
		for (int i = 0; i < 9; i++)
			sum += (body.charAt(i) - '0') * (10 - i);
		int check = (11 - sum % 11) % 11;
		return body + (check == 10 ? "X" : String.valueOf(check));
	}

	/** Loads the title with this purchase code (Kauf-Code). */
	public boolean loadByKaufcode(String kaufCode) {
		return loadFirst("select KatalogNi from " + tableName + " where trim(KaufCode) = ? order by KatalogNi", kaufCode.trim());
	}

	private boolean loadFirst(String sql, Object... params) {
		int katalogNi = 0;
		try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next())
					katalogNi = rs.getInt(1);
			}
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
		}
		return katalogNi > 0 && load(katalogNi);
	}

	/**
	 * Normalises an author entered for the search: blanks trimmed and collapsed, one blank after
	 * a comma ("Meier ,Hans" gives "Meier, Hans").
	 */
	public String correctAuthor(String author) {
		return author.trim().replaceAll("\\s*,\\s*", ", ").replaceAll("\\s+", " ").replaceAll(",\\s*$", ",");
	}

	/**
	 * Takes over data fetched from a catalogue source. Mode 0 leaves the title as it is, mode 1
	 * fills only empty columns (a title still reading "ISBN ..." counts as empty), mode 2
	 * overwrites with every non-empty value. The media type is always taken.
	 */
	public void set(CatalogData cd, int mode) {
		if (mode != 1 && mode != 2)
			return;
		boolean all = mode == 2;
		put("Autor", cd.autor, all);
		if (all || !getBoolean("VerfWerk"))
			setBoolean("VerfWerk", cd.verfasserWerk);
		put("Titel", cd.titel, all || getText("Titel").startsWith("ISBN "));
		put("Koerpers", cd.koerpers, all);
		put("EinhSaTit", cd.einhSaTit, all);
		put("UntTitel", cd.untTitel, all);
		put("Bandangabe", cd.bandangabe, all);
		put("NebenEintr", cd.nebenEintr, all);
		put("Herausgeb", cd.herausgeb, all);
		put("Uebersetzt", cd.uebersetzt, all);
		put("Verlag", cd.verlag, all);
		put("Verlagsort", cd.verlagsort, all);
		put("Reihe", cd.reihe, all);
		put("SystemId", cd.systemId, all);
		put("SignFort", cd.signFort, all);
		put("SignTeil3", cd.signTeil3, all);
		put("Auflage", cd.auflage, all);
		put("ErschBem", cd.erschBem, all);
		put("ErschWeis", cd.erschWeise, all);
		put("Heft", cd.heft, all);
		put("Umfang", cd.umfang, all);
		put("MedArtKb", cd.medArtKb, true);
		put("ISBN", cd.ISBN, all);
		put("Illust", cd.illust, all);
		put("Beilagen", cd.beilagen, all);
		put("Fussnote", cd.fussnote, all);
		put("Schlagwort", cd.schlagwort, all);
		put("BestNr", cd.bestNr, all);
		put("Annotation", cd.annotation, all);
		put("ZeitsTitel", cd.zeitsTitel, all);
		put("ErschVerl", cd.erschVerl, all);
		put("ISSN", cd.ISSN, all);
		put("ErschLand", cd.erschLand, all);
		put("Sprache", cd.sprache, all);
		put("Fachnota", cd.fachnota, all);
		put("BiblHinw", cd.biblHinw, all);
		put("InfoLink", cd.infoLink, all);
		if (cd.erschJahr > 0 && (all || getInt("ErschJahr") == 0))
			setInt("ErschJahr", cd.erschJahr);
		if (cd.dokNr > 0 && (all || getInt("DokNr") == 0))
			setInt("DokNr", cd.dokNr);
	}

	private void put(String column, String value, boolean overwrite) {
		if (value != null && value.trim().length() > 0 && (overwrite || getText(column).trim().length() == 0))
			setText(column, cut(column, value.trim()));
	}

	private static String cut(String column, String value) {
		for (AbstractAttribute attribute : attributes) {
			if (attribute.getFieldName().equals(column) && attribute.getLength() > 0 && value.length() > attribute.getLength())
				return value.substring(0, attribute.getLength());
		}
		return value;
	}

	/**
	 * With an automatic class-mark counter: a title with a classification group but without
	 * SignFort gets the next number of its group (highest numeric SignFort of the group plus one)
	 * and is saved again.
	 */
	public void setClassMarkCounterIfApplicable() {
		String systemId = getText("SystemId").trim();
		if (systemId.length() == 0 || getText("SignFort").trim().length() > 0)
			return;
		int max = 0;
		try (PreparedStatement ps = getConnection().prepareStatement("select SignFort from " + tableName + " where SystemId = ?")) {
			ps.setString(1, systemId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					try {
						max = Math.max(max, Integer.parseInt(rs.getString(1).trim()));
					} catch (RuntimeException notANumber) {
						// other add-ons do not count
					}
				}
			}
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
			return;
		}
		setText("SignFort", String.valueOf(max + 1));
		save();
	}

	/**
	 * Derives the short form, the sort key and the search forms; a new title also gets the
	 * capturing user if not set (the capture date comes with every new row).
	 */
	@Override
	public boolean save() {
		String line1 = rakLine1(getWorkedOnText("Autor"), getWorkedOnText("Titel"), getWorkedOnText("UntTitel"),
				getWorkedOnText("Bandangabe"));
		setText("RAKkurz", cut("RAKkurz", line1));
		setText("SortFolge", cut("SortFolge", StringFunctions.getSearchValue(line1)));
		setText("TitelSF", cut("TitelSF", StringFunctions.getSearchValue(getWorkedOnText("Titel"))));
		setText("AutorSF", cut("AutorSF", StringFunctions.getSearchValue(getWorkedOnText("Autor"))));
		setText("SchlagwSF", cut("SchlagwSF", StringFunctions.getSearchValue(getWorkedOnText("Schlagwort"))));
		if (getMode() == 0 && getWorkedOnText("ErfassAnw").length() == 0 && sessionInterface != null)
			setText("ErfassAnw", cut("ErfassAnw", sessionInterface.getCurrentUser().getUserName()));
		return super.save();
	}

	/** A title can be deleted only when no media are left. */
	@Override
	public boolean isDeletionAllowed(Identifier identifier) {
		return getDeletionHindrance(identifier).getHint() == null;
	}

	@Override
	public HintContainer getDeletionHindrance(Identifier identifier) {
		HintContainer hints = new HintContainer();
		try (PreparedStatement ps = getConnection().prepareStatement("select count(*) from Medien where KatalogNi = ?")) {
			ps.setInt(1, identifier.getIntIdentifier());
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next() && rs.getInt(1) > 0)
					hints.addHint(R.getString("Medien"));
			}
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
		}
		return hints;
	}
}
