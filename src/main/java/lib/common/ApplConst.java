package lib.common;

import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.util.KeyValuePairNum;

/**
 * Constant choice lists and keys of the application.
 */
public class ApplConst
{
	private static String de(String german, String english)
	{
		return Global.isGerman() ? german : english;
	}

	/** Charsets of imported/exported data; "" = the platform's default. */
	public static final KeyValuePairAlpha[] CHARSETS = {
		new KeyValuePairAlpha("", de("Standard", "Default")),
		new KeyValuePairAlpha("UTF-8", "UTF-8"),
		new KeyValuePairAlpha("ISO-8859-1", "ISO-8859-1 (Latin-1)"),
		new KeyValuePairAlpha("windows-1252", "Windows-1252"),
		new KeyValuePairAlpha("UTF-16", "UTF-16") };

	/** User groups; a lower key has more rights ("5" and below may edit the catalogue). */
	public static final KeyValuePairAlpha[] USER_GROUPS = {
		new KeyValuePairAlpha("1", de("Administrator", "Administrator")),
		new KeyValuePairAlpha("5", de("Mitarbeiter", "Staff")),
		new KeyValuePairAlpha("5W", de("Ausleihe und Leserverwaltung", "Lending and readers")),
		new KeyValuePairAlpha("7", de("Ausleihe", "Lending")),
		new KeyValuePairAlpha("9", de("Recherche", "Enquiry")) };

	public static final KeyValuePairNum[] EXP_LEVEL = {
		new KeyValuePairNum(1, de("Grunddaten", "Basic data")),
		new KeyValuePairNum(2, de("Erweitert", "Extended")),
		new KeyValuePairNum(3, de("Alle Felder", "All fields")) };

	/** Decisions of a reader about a book of the book list (DoLeserBuchInfo.EntscheiKL). */
	public static final KeyValuePairAlpha DECISION_LEIHE = new KeyValuePairAlpha("L", de("Leihe", "Loan"));
	public static final KeyValuePairAlpha DECISION_KAUF = new KeyValuePairAlpha("K", de("Kauf", "Purchase"));
	public static final KeyValuePairAlpha DECISION_EIGENINITIATIVE = new KeyValuePairAlpha("E", de("Eigeninitiative", "Own initiative"));

	/** School branches / profiles. */
	public static final KeyValuePairAlpha[] ZWEIGE = {
		new KeyValuePairAlpha("M", de("mathematisch-naturwissenschaftlich", "mathematics and science")),
		new KeyValuePairAlpha("S", de("sprachlich", "languages")),
		new KeyValuePairAlpha("W", de("wirtschaftswissenschaftlich", "economics")),
		new KeyValuePairAlpha("SW", de("sozialwissenschaftlich", "social sciences")),
		new KeyValuePairAlpha("K", de("musisch", "arts")),
		new KeyValuePairAlpha("H", de("humanistisch", "classics")) };

	/** Texts of DoKatPending.StatImp 0..4. */
	public static final String[] IMPORTSTATUUS = {
		de("neu", "new"),
		de("in Arbeit", "in progress"),
		de("erneut anfragen", "retry"),
		de("keine Quelle gefunden", "no source found"),
		de("erledigt", "done") };

	private ApplConst()
	{
	}

	/** The text of the key in the list, or the key itself if the list lacks it. */
	public static String getDescription(KeyValuePairAlpha[] list, String key)
	{
		for (KeyValuePairAlpha item : list)
			if (item.getKey().equals(key))
				return item.getValue();
		return key;
	}
}
