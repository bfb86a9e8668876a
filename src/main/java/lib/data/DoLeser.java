package lib.data;

import de.lorvatra.dataobj.AbstractAttribute;
import de.lorvatra.dataobj.CharAttribute;
import de.lorvatra.dataobj.DataSelectionEvent;
import de.lorvatra.dataobj.DataSelectionListener;
import de.lorvatra.dataobj.DataUtil;
import de.lorvatra.dataobj.DateAttribute;
import de.lorvatra.dataobj.Identifier;
import de.lorvatra.dataobj.Index;
import de.lorvatra.dataobj.IndexItem;
import de.lorvatra.dataobj.NumericAttribute;
import de.lorvatra.dataobj.VarcharAttribute;
import de.lorvatra.io.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import lib.common.DataManager;
import lib.common.Global;
import lib.common.Parameter;
import lib.common.R;
import lib.common.SessionInterface;

/**
 * Readers. Besides the reader's own columns it is also read through joins with Ausleihe and
 * Medien (LoanTodayList, ProjectLoanList), so no column may share a name with those tables.
 */
public class DoLeser extends DataObjectWithSessionData {

	public static final String tableName = "Leser";

	public static final AbstractAttribute[] attributes = {
			A.LESER_NI,
			new VarcharAttribute("Ausweis-Nummer", "AusweisId", 20),
			new VarcharAttribute("Kuerzel", "Kuerzel", 10),
			new VarcharAttribute("Institution", "Institut", 60),
			new VarcharAttribute("Adresszusatz 1", "AdrZusatz1", 60),
			new VarcharAttribute("Adresszusatz 2", "AdrZusatz2", 60),
			new VarcharAttribute("Nachname", "Nachname", 40),
			new VarcharAttribute("Vorname", "Vorname", 40),
			new CharAttribute("Geschlecht", "Geschlecht", 1),
			new VarcharAttribute("Akademischer Grad", "AkademGrad", 20),
			new VarcharAttribute("Strasse", "Strasse", 60),
			new VarcharAttribute("Postleitzahl", "PLZ", 10),
			new VarcharAttribute("Ort", "Ort", 40),
			new VarcharAttribute("Land", "Country", 40),
			new DateAttribute("Geburtsdatum", "Geboren"),
			new VarcharAttribute("Erziehungsberechtigter, Nachname", "ErBeNanam", 40),
			new VarcharAttribute("Erziehungsberechtigter, Vorname", "ErBeVornam", 40),
			new CharAttribute("Erziehungsberechtigter, Geschlecht", "ErBeSex", 1),
			new VarcharAttribute("E-Mail privat", "emailPriv", 60),
			new VarcharAttribute("Telefon privat", "FonPrivat", 30),
			new VarcharAttribute("Fax privat", "FaxPrivat", 30),
			new VarcharAttribute("E-Mail geschaeftlich", "emailGesch", 60),
			new VarcharAttribute("Telefon geschaeftlich", "FonGesch", 30),
			new VarcharAttribute("Fax geschaeftlich", "FaxGesch", 30),
			new VarcharAttribute("Mobiltelefon", "HandyNr", 30),
			new VarcharAttribute("URL", "URL", 254),
			new NumericAttribute("Sperrung", "SperrungNi"),
			new DateAttribute("Ausleihberechtigt bis", "AusleihBis"),
			new VarcharAttribute("Passwort", "LsPasswort", 20),
			new VarcharAttribute("Passbild", "Passbild", 254),
			new NumericAttribute("Lesergruppe, Ni", "LeserGruNi"),
			new NumericAttribute("Ausleihgruppe, Ni", "AuslGruNi"),
			A.JAHRGANG,
			A.ZWEIGID_ID,
			A.BILINGUAL_ID,
			new CharAttribute("Religion", "ReligionId", 3),
			new VarcharAttribute("1. Fremdsprache", "FrSpra1Id", 60),
			new VarcharAttribute("2. Fremdsprache", "FrSpra2Id", 60),
			new VarcharAttribute("3. Fremdsprache", "FrSpra3Id", 60),
			new VarcharAttribute("4. Fremdsprache", "FrSpra4Id", 60),
			new VarcharAttribute("Nachricht", "Nachricht", 1000) };

	public static final Index[] indices = {
			new Index(new IndexItem[] { new IndexItem("LeserNi", IndexItem.ASCENDING) }, Index.UNIQUE),
			new Index(new IndexItem[] { new IndexItem("Nachname", IndexItem.ASCENDING), new IndexItem("Vorname", IndexItem.ASCENDING) },
					Index.NONE),
			new Index(new IndexItem[] { new IndexItem("AusweisId", IndexItem.ASCENDING) }, Index.NONE),
			new Index(new IndexItem[] { new IndexItem("AuslGruNi", IndexItem.ASCENDING) }, Index.NONE) };

	private final Vector<DataSelectionListener> selectionListeners = new Vector<DataSelectionListener>();

	public DoLeser() {
		this(Global.getInstance());
	}

	public DoLeser(SessionInterface sessionInterface) {
		super(sessionInterface);
	}

	public DoLeser(Connection con) {
		super(con);
	}

	public DoLeser(Connection con, SessionInterface sessionInterface) {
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

	public void addDataSelectionListener(DataSelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void removeDataSelectionListener(DataSelectionListener listener) {
		selectionListeners.remove(listener);
	}

	/**
	 * Loading a reader by its key tells the selection listeners (views of the identified or
	 * current reader), whether a reader was found or not.
	 */
	@Override
	public boolean load(Identifier identifier) {
		boolean found = super.load(identifier);
		fireSelection();
		return found;
	}

	@Override
	public boolean load(int leserNi) {
		boolean found = super.load(leserNi);
		fireSelection();
		return found;
	}

	private void fireSelection() {
		if (selectionListeners.isEmpty())
			return;
		DataSelectionEvent event = new DataSelectionEvent(this);
		for (DataSelectionListener listener : new Vector<DataSelectionListener>(selectionListeners))
			listener.DataSelectionPerformed(event);
	}

	/**
	 * Academic degree, first name and surname, e.g. "Dr. Eva Meier"; the institution if all three
	 * are empty.
	 */
	public String getTitledFullName() {
		String name = join(" ", getText("AkademGrad"), getText("Vorname"), getText("Nachname"));
		return name.length() > 0 ? name : getText("Institut").trim();
	}

	private static String join(String separator, String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part != null && part.trim().length() > 0) {
				if (sb.length() > 0)
					sb.append(separator);
				sb.append(part.trim());
			}
		}
		return sb.toString();
	}

	/**
	 * The class level as a plain number ("7" for Jahrgang "07b"); without digits in Jahrgang the
	 * level of the reader's loan group; "" if neither gives one.
	 */
	public String getKlassenstufe() {
		int level = DataManager.getSchoolClassLevel(getText("Jahrgang").trim());
		if (level == 0 && getInt("AuslGruNi") > 0) {
			DoAuslGru doAuslGru = new DoAuslGru(getConnection());
			if (doAuslGru.load(getInt("AuslGruNi")))
				level = doAuslGru.getInt("Klassenstu");
		}
		return level > 0 ? String.valueOf(level) : "";
	}

	/**
	 * Letters go to the guardian only if asked for and a guardian name is stored.
	 */
	public boolean isToWriteToGuardian(boolean writeToGuardianIfAvailable) {
		return writeToGuardianIfAvailable && getText("ErBeNanam").trim().length() > 0;
	}

	/**
	 * Address block of a letter, empty lines left out: institution and name (or the guardian's
	 * name), address supplements, street, postcode and place, country.
	 */
	public String[] getAdresslines(boolean writeToGuardianIfAvailable) {
		Vector<String> lines = new Vector<String>();
		if (isToWriteToGuardian(writeToGuardianIfAvailable)) {
			lines.add(join(" ", getText("ErBeVornam"), getText("ErBeNanam")));
		} else {
			lines.add(getText("Institut").trim());
			lines.add(join(" ", getText("AkademGrad"), getText("Vorname"), getText("Nachname")));
		}
		lines.add(getText("AdrZusatz1").trim());
		lines.add(getText("AdrZusatz2").trim());
		lines.add(getText("Strasse").trim());
		lines.add(join(" ", getText("PLZ"), getText("Ort")));
		lines.add(getText("Country").trim());
		Vector<String> filled = new Vector<String>();
		for (String line : lines)
			if (line.length() > 0)
				filled.add(line);
		return filled.toArray(new String[filled.size()]);
	}

	/**
	 * Salutation of a letter after Parameter.SALUTATION (SALUTATION_GUARDIAN for the guardian):
	 * "false" formal by sex and surname, "true" "Hallo" with first name, "Lieber" "Lieber" or
	 * "Liebe" with first name.
	 */
	public String getSalutation(boolean writeToGuardianIfAvailable) {
		boolean guardian = isToWriteToGuardian(writeToGuardianIfAvailable);
		String sex = getText(guardian ? "ErBeSex" : "Geschlecht").trim();
		String vorname = getText(guardian ? "ErBeVornam" : "Vorname").trim();
		String nachname = guardian ? getText("ErBeNanam").trim() : join(" ", getText("AkademGrad"), getText("Nachname"));
		String kind = Parameter.getInstance().getValue(guardian ? Parameter.SALUTATION_GUARDIAN : Parameter.SALUTATION);
		if ("true".equals(kind) || "Lieber".equals(kind)) {
			String greeting = R.getString("Hallo");
			if ("Lieber".equals(kind) && "M".equals(sex))
				greeting = R.getString("Lieber");
			else if ("Lieber".equals(kind) && "W".equals(sex))
				greeting = R.getString("Liebe");
			return greeting + " " + vorname + ",";
		}
		if ("M".equals(sex))
			return R.getString("Sehr_geehrter_Herr") + " " + nachname + ",";
		if ("W".equals(sex))
			return R.getString("Sehr_geehrte_Frau") + " " + nachname + ",";
		return R.getString("Sehr_geehrte_Damen_und_Herren") + ",";
	}

	/**
	 * The mail address chosen by the parameters (private or business), else whichever is given.
	 */
	public String getEmail() {
		String priv = getText("emailPriv").trim();
		String gesch = getText("emailGesch").trim();
		if (Parameter.getInstance().isUseMailPrivate() && priv.length() > 0)
			return priv;
		if (Parameter.getInstance().isUseMailBusiness() && gesch.length() > 0)
			return gesch;
		return priv.length() > 0 ? priv : gesch;
	}

	/**
	 * The highest number of reminders sent for one of the reader's current loans.
	 */
	public int getDunningLevel() {
		try (PreparedStatement ps = getConnection().prepareStatement(
				"select count(*) from Ausleihe join Mahnung on Mahnung.MedienNi = Ausleihe.MedienNi"
						+ " and Mahnung.LeserNi = Ausleihe.LeserNi and Mahnung.AuslDatum = Ausleihe.AuslDatum"
						+ " and Mahnung.Rueckgabe = Ausleihe.Rueckgabe where Ausleihe.LeserNi = ?"
						+ " group by Ausleihe.MedienNi order by 1 desc")) {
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
	 * Loads the reader with this acronym (Kuerzel).
	 */
	public boolean loadByAcronym(String acronym) {
		int leserNi = 0;
		try (PreparedStatement ps = getConnection().prepareStatement("select LeserNi from " + tableName + " where Kuerzel = ?")) {
			ps.setString(1, acronym);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next())
					leserNi = rs.getInt(1);
			}
		} catch (SQLException e) {
			Logger.getInstance().error(getClass(), e);
		}
		return leserNi > 0 && load(leserNi);
	}

	/**
	 * The reader is kept in the recycle bin (LeserAbg) before the row is deleted.
	 */
	@Override
	public boolean delete() {
		archive();
		return super.delete();
	}

	protected void archive() {
		DoLeser source = new DoLeser(getConnection());
		if (!source.load(getIdentifier()))
			return;
		DoLeserAbg doLeserAbg = new DoLeserAbg(getConnection(), sessionInterface);
		doLeserAbg.newRow();
		DataUtil.moveCorr(source, doLeserAbg);
		doLeserAbg.setDate("LoeschDat", Global.getInstance().serverTodayDate);
		if (sessionInterface != null)
			doLeserAbg.setText("LoeschAnw", sessionInterface.getCurrentUser().getUserName());
		doLeserAbg.save();
	}
}
