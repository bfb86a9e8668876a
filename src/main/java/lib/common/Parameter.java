/*
 * Holds the library-wide settings in the database table Parameter, each described by an Entry that
 * gives its key, its label and its default. The first read loads the whole table into a cache in
 * one query, and every later lookup is answered from that cache. Each write goes to the table and
 * then to the cache. Typed accessors wrap the private entries. Some helpers work out values from
 * the stored text: the next invoice number, the fixed return date, the open-day flags and the
 * invoice template path. getURL also uses the stored proxy settings to build catalogue URLs that
 * connect through the proxy.
 */
package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.middle.Forms;
import de.lorvatra.middle.ParameterStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import lib.data.DoParam;

/**
 * The application parameters, kept in the database table Parameter (DoParam: ParmId -> PaWert).
 * Keys are at most 10 characters (the width of ParmId).
 */
public class Parameter extends ParameterStore
{
	/**
	 * The shared instance. It stays null until getInstance first runs, and the class lock that
	 * getInstance holds guards it.
	 */
	private static Parameter instance;

	/**
	 * Chooses the German or the English text once, while the static fields are initialised. A
	 * default built with it keeps the language that was active when the class was loaded.
	 */
	private static String de(String german, String english)
	{
		return Global.isGerman() ? german : english;
	}

	/**
	 * Defaults for getMABProvider by index: index 0 gives "dnb" and index 4 gives "loc". An index
	 * from 5 up has the empty string as its default.
	 */
	public static final String[] defaultMabProvider = { "dnb", "gvk", "swb", "bvb", "loc" };

	public static final Entry ACCOUNT_BACKGROUND_IMAGE_PATH = new Entry("KontoBgImg", "Grafik Konto-Druck", "");
	public static final Entry ACCOUNT_HEADER = new Entry("KontoKopf", "Kopftext Konto-Druck", "");
	public static final Entry ACCOUNT_PRINT_KEY = new Entry("KontoDrKey", "Pseudo-Medienetikett Konto-Druck", "#KONTO");
	public static final Entry ADDITIONAL_COLUMNS = new Entry("ZusSpalten", "Zusaetzliche Spalten der Recherche", "");
	public static final Entry ADMINISTER_GUARDIAN = new Entry("ErzBerecht", "Erziehungsberechtigte verwalten", false);
	public static final Entry ALLOW_LOAN_IF_ON_LOAN_BY_OTHER = new Entry("Umbuchung", "Ausleihe trotz Ausleihe an anderen", false);
	public static final Entry ALLOW_MEDIA_RESERVATION = new Entry("VormVerfgb", "Vormerkung verfuegbarer Medien", false);
	public static final Entry AUSLEIHEN_IN_LESERUEBSICHT_ANZEIGEN = new Entry("AuslInLsUe", "Ausleihmenge in Leseruebersicht", true);
	public static final Entry AUSLEIH_MENGENBEGRENZUNG = new Entry("AuslMaxMng", "Maximale Ausleihmenge", 0);

	/**
	 * The card-print layout. Each printed element (fixed texts, logo, reader, birth date, street,
	 * postcode and place, loan group, barcode, back side) has its own X/Y entries, and most also
	 * have a font size and a bold flag. The defaults stack the text lines from Y 5 down to Y 40.
	 */
	public static final Entry AUSWEIS_FORM = new Entry("AwForm", "Ausweis-Formular", 1);
	public static final Entry AUSWEIS_RAHMEN = new Entry("AwRahmen", "Ausweis-Rahmen", false);
	public static final Entry AUSWEIS_FIXTEXT = new Entry("AwFix", "Ausweis-Text", de("Leserausweis", "Library card"));
	public static final Entry AUSWEIS_FIXTEXT_POS_X = new Entry("AwFixX", "X", 5);
	public static final Entry AUSWEIS_FIXTEXT_POS_Y = new Entry("AwFixY", "Y", 5);
	public static final Entry AUSWEIS_FIXTEXT_FONT_SIZE = new Entry("AwFixFont", "Schriftgroesse", 12);
	public static final Entry AUSWEIS_FIXTEXT_BOLD = new Entry("AwFixBold", "fett", true);
	public static final Entry AUSWEIS_FIXTEXT2 = new Entry("AwFix2", "Ausweis-Text 2", "");
	public static final Entry AUSWEIS_FIXTEXT2_POS_X = new Entry("AwFix2X", "X", 5);
	public static final Entry AUSWEIS_FIXTEXT2_POS_Y = new Entry("AwFix2Y", "Y", 11);
	public static final Entry AUSWEIS_FIXTEXT2_FONT_SIZE = new Entry("AwFix2Font", "Schriftgroesse", 10);
	public static final Entry AUSWEIS_FIXTEXT2_BOLD = new Entry("AwFix2Bold", "fett", false);
	public static final Entry AUSWEIS_LOGO = new Entry("AwLogo", "Ausweis-Logo", "");
	public static final Entry AUSWEIS_LOGO_POS_X = new Entry("AwLogoX", "X", 60);
	public static final Entry AUSWEIS_LOGO_POS_Y = new Entry("AwLogoY", "Y", 3);
	public static final Entry AUSWEIS_LESER_POS_X = new Entry("AwLesX", "X", 5);
	public static final Entry AUSWEIS_LESER_POS_Y = new Entry("AwLesY", "Y", 18);
	public static final Entry AUSWEIS_LESER_FONT_SIZE = new Entry("AwLesFont", "Schriftgroesse", 11);
	public static final Entry AUSWEIS_LESER_BOLD = new Entry("AwLesBold", "fett", true);
	public static final Entry AUSWEIS_GEBOREN_POS_X = new Entry("AwGebX", "X", 5);
	public static final Entry AUSWEIS_GEBOREN_POS_Y = new Entry("AwGebY", "Y", 23);
	public static final Entry AUSWEIS_GEBOREN_FONT_SIZE = new Entry("AwGebFont", "Schriftgroesse", 9);
	public static final Entry AUSWEIS_GEBOREN_BOLD = new Entry("AwGebBold", "fett", false);
	public static final Entry AUSWEIS_STRASSE_POS_X = new Entry("AwStrX", "X", 5);
	public static final Entry AUSWEIS_STRASSE_POS_Y = new Entry("AwStrY", "Y", 27);
	public static final Entry AUSWEIS_STRASSE_FONT_SIZE = new Entry("AwStrFont", "Schriftgroesse", 9);
	public static final Entry AUSWEIS_STRASSE_BOLD = new Entry("AwStrBold", "fett", false);
	public static final Entry AUSWEIS_PLZ_ORT_POS_X = new Entry("AwOrtX", "X", 5);
	public static final Entry AUSWEIS_PLZ_ORT_POS_Y = new Entry("AwOrtY", "Y", 31);
	public static final Entry AUSWEIS_PLZ_ORT_FONT_SIZE = new Entry("AwOrtFont", "Schriftgroesse", 9);
	public static final Entry AUSWEIS_PLZ_ORT_BOLD = new Entry("AwOrtBold", "fett", false);
	public static final Entry AUSWEIS_AUSLEIHGRUPPE_POS_X = new Entry("AwGruX", "X", 5);
	public static final Entry AUSWEIS_AUSLEIHGRUPPE_POS_Y = new Entry("AwGruY", "Y", 35);
	public static final Entry AUSWEIS_AUSLEIHGRUPPE_FONT_SIZE = new Entry("AwGruFont", "Schriftgroesse", 9);
	public static final Entry AUSWEIS_AUSLEIHGRUPPE_BOLD = new Entry("AwGruBold", "fett", false);
	public static final Entry AUSWEIS_BARCODE_POS_X = new Entry("AwBcX", "X", 5);
	public static final Entry AUSWEIS_BARCODE_POS_Y = new Entry("AwBcY", "Y", 40);
	public static final Entry AUSWEIS_RUECKSEITE = new Entry("AwRueck", "Ausweis-Rueckseite", "");
	public static final Entry AUSWEIS_RUECKSEITE_POS_X = new Entry("AwRueckX", "X", 0);
	public static final Entry AUSWEIS_RUECKSEITE_POS_Y = new Entry("AwRueckY", "Y", 0);

	public static final Entry AUTOMATIC_ACCOUNT_PRINT = new Entry("AutoKtoDr", "Konto-Druck nach Ausleihe", false);
	public static final Entry BACKUP_DIRECTORY = new Entry("BackupDir", "Ordner der Datensicherung", "");
	public static final Entry BACKUP_FILE = new Entry("BackupFile", "Datei der Datensicherung", "");
	public static final Entry BACKUP_REMINDER_DAYS = new Entry("BackupTage", "Tage bis zur Sicherungs-Erinnerung", 7);
	public static final Entry BARCODELABELTEXT = new Entry("BcEtiText", "Text des Barcode-Etiketts", "");
	public static final Entry BARCODELABELTEXTSIZE = new Entry("BcEtiTxtGr", "Schriftgroesse Barcode-Etikett", 8);
	public static final Entry CATALOG_IDENTIFICATION_VIA_ISBN = new Entry("KatIdIsbn", "Titel ueber ISBN erkennen", true);
	public static final Entry CATALOG_IDENTIFICATION_VIA_MAB001 = new Entry("KatIdMab1", "Titel ueber MAB 001 erkennen", false);
	public static final Entry CENTER_BOOK_LABEL = new Entry("BreZentr", "Buchruecken-Etikett zentriert", false);
	/** "N" never, "false" on request, "true" always choose the reader from a list. */
	public static final Entry CHOOSE_USER = new Entry("LeserWahl", "Leserauswahl", "false");
	public static final Entry CLASSMARK_ADD_ON_IS_COUNTER = new Entry("SigZusZaeh", "Signatur-Zusatz zaehlt hoch", false);
	public static final Entry COVER_SOURCE = new Entry("CoverQuell", "Quelle der Cover", "");
	public static final Entry DAYS_BETWEEN_REMINDER_AND_INVOICE = new Entry("TageMahRe", "Tage zwischen Mahnung und Rechnung", 28);
	public static final Entry DAYS_BETWEEN_REMINDER_AND_RETURN = new Entry("TageMahRue", "Tage zwischen Mahnung und Rueckgabe", 7);
	public static final Entry DEPRICATION_YEARS = new Entry("AbschrJahr", "Abschreibung in Jahren", 5);
	public static final Entry DIFFERENT_CURRENCIES = new Entry("Waehrungen", "Verschiedene Waehrungen", false);
	/**
	 * Three late-fee levels, each a pair of a start day and a fee. The fees are kept as decimal
	 * text such as "0.00", unlike DUNNING_CHARGE_PER_MEDIA, which is an integer in hundredths.
	 */
	public static final Entry DUE_CHARGE_LEVEL1_DAYS = new Entry("SaeumTage1", "Saeumnis Stufe 1 ab Tag", 0);
	public static final Entry DUE_CHARGE_LEVEL1_PRICE = new Entry("SaeumGeb1", "Saeumnis Stufe 1 Gebuehr", "0.00");
	public static final Entry DUE_CHARGE_LEVEL2_DAYS = new Entry("SaeumTage2", "Saeumnis Stufe 2 ab Tag", 0);
	public static final Entry DUE_CHARGE_LEVEL2_PRICE = new Entry("SaeumGeb2", "Saeumnis Stufe 2 Gebuehr", "0.00");
	public static final Entry DUE_CHARGE_LEVEL3_DAYS = new Entry("SaeumTage3", "Saeumnis Stufe 3 ab Tag", 0);
	public static final Entry DUE_CHARGE_LEVEL3_PRICE = new Entry("SaeumGeb3", "Saeumnis Stufe 3 Gebuehr", "0.00");
	/** Dunning level from which the guardian is written to; 9 = never. */
	public static final Entry DUE_MAIL_ADDRESS_GUARDIAN_BEGINNING_WITH = new Entry("ErzAbMahn", "Erziehungsberechtigte ab Mahnstufe", 9);
	/** In hundredths of the currency. */
	public static final Entry DUNNING_CHARGE_PER_MEDIA = new Entry("MahnGebMed", "Mahngebuehr je Medium", 0);
	/**
	 * Kept as an integer with a default of 0, like DUNNING_CHARGE_PER_MEDIA above it.
	 */
	public static final Entry DUNNING_CHARGE_PER_REMINDER = new Entry("MahnGeb", "Mahngebuehr je Mahnung", 0);
	public static final Entry EXCEPTIONAL_AGE_LOAN_POSSIBLE = new Entry("AltAusnahm", "Ausnahmen bei Altersbeschraenkung", false);
	/** "U" one detailed window, "M" several windows. */
	public static final Entry FRAME_VARIANT = new Entry("FensterVar", "Oberflaechen-Grundkonzept", "U");
	/** "ZACK", "SRU" or "SRUZACK". */
	public static final Entry FREMDDATEN_BEZUG = new Entry("FremdDaten", "Bezug der Fremddaten", "SRU");
	/** "N" = no cover images are fetched. */
	public static final Entry IMPORT_IMAGE = new Entry("ImportBild", "Cover-Bilder importieren", "J");
	public static final Entry IMPORT_READER = new Entry("LeserImp", "Leser-Import", "");
	/** "" all, "A" ASB, "S" SfB, "D" Dewey, "N" none. */
	public static final Entry IMPORT_SIGN = new Entry("ImportSig", "Signatur-Import", "");
	public static final Entry ISBN_LITERATURLISTE = new Entry("IsbnLitLst", "ISBN in Literaturliste", "O");
	public static final Entry JAHRESGEBUEHR_KALENDERJAHRBEZOGEN = new Entry("JGebKalJ", "Jahresgebuehr je Kalenderjahr", false);
	public static final Entry LABEL_AMOUNT = new Entry("EtiAnzahl", "Anzahl Etiketten", "1");
	/** "no", "user" or "public". */
	public static final Entry LOGGING = new Entry("Logging", "Aenderungs-Logging", "no");
	public static final Entry LOGGING_DIR = new Entry("LoggingDir", "Logging-Ordner", "");
	public static final Entry LOGGING_PROBLEMS_INIT = new Entry("LogProbIni", "application.log bei Start neu", false);
	public static final Entry LOG_COUNTER_ACTIVITY = new Entry("LogTheke", "Bericht ueber Thekenaktivitaet", false);
	public static final Entry MAIL_PORT = new Entry("MailPort", "SMTP-Port", 25);
	public static final Entry MAX_EMAIL_BODY_LENGTH = new Entry("MailMaxLen", "Maximale Laenge einer E-Mail", 2000);
	public static final Entry MAX_ENTRIES = new Entry("MaxEintr", "Max. Eintraege in Listen", 500);
	public static final Entry MEDIEN_EXPORT_COLUMNS = new Entry("MedExpSpal", "Spalten des Medien-Exports", "");
	public static final Entry MEDIEN_EXPORT_OUTPUT_FILE_NAME = new Entry("MedExpDat", "Datei des Medien-Exports", "");
	/** Kept in the personal properties file. */
	public static final Entry NEW_VERSION_INFO_ALREADY_CLOSED = new Entry("NeuInfoZu", "Bereits geschlossene Versions-Info", "");
	public static final Entry OPAC_FOOTER = new Entry("OpacFuss", "OPAC-Fusszeile", "");
	public static final Entry OPAC_HEADER = new Entry("OpacKopf", "OPAC-Kopf", "");
	public static final Entry OPAC_SYNCH = new Entry("OpacSynch", "OPAC-Synchronisation", "");
	public static final Entry OPAC_SYNCH_ID = new Entry("OpacSynId", "Synch-ID", "");
	public static final Entry OPEN_SELL_WINDOW_WITH_LOAN_WINDOW = new Entry("VerkMitAus", "Verkauf mit Ausleihe oeffnen", false);
	public static final Entry OVERVIEW_TO_LOAN = new Entry("UebsAusl", "Auszuleihendes oeffnen", false);
	public static final Entry PRESENT_SUGGESTION = new Entry("Vorschlag", "Eingabe-Vorschlaege", true);
	public static final Entry PREVIEW_NEXT_SCHOOL_YEAR = new Entry("VorschauSJ", "Vorschau naechstes Schuljahr", false);
	public static final Entry PRINTER_ADJUSTMENT_X = new Entry("DruckKorrX", "Druck-Korrektur X (mm)", 0);
	public static final Entry PRINTER_ADJUSTMENT_Y = new Entry("DruckKorrY", "Druck-Korrektur Y (mm)", 0);
	public static final Entry RESERVATION_EMAIL_FOOTER = new Entry("VormMailFu", "Abschluss Vormerk-Mail",
			de("Mit freundlichen Gruessen\nIhre Bibliothek", "Kind regards\nYour library"));
	public static final Entry RESERVATION_EMAIL_MESSAGE = new Entry("VormMail", "Vormerk-Benachrichtigung", false);
	public static final Entry RESERVATION_EMAIL_SUBJECT = new Entry("VormMailBe", "Betreff Vormerk-Mail",
			de("Vorgemerktes Medium ist verfuegbar", "Reserved item is available"));
	/** "" returns of several readers, "I" only of the identified reader. */
	public static final Entry RETURN_PREFERENCE = new Entry("RueckPraef", "Rueckgabe-Praeferenz", "");
	public static final Entry RFID_CHECK_IN_OUT = new Entry("RfidDiebst", "RFID-Diebstahlschutz", false);
	/** "L" while lend/return is open, "A" always. */
	public static final Entry RFID_READ = new Entry("RfidLesen", "Transponder lesen", "L");
	/** "P" by Perpustakaan, "O" externally. */
	public static final Entry RFID_WRITE = new Entry("RfidSchr", "Transponder schreiben", "P");
	/** "false" formal, "true" first name, "Lieber" dear first name. */
	public static final Entry SALUTATION = new Entry("Anrede", "Anrede", "false");
	public static final Entry SALUTATION_GUARDIAN = new Entry("AnredeErz", "Anrede Erziehungsberechtigte", "false");
	/** DDMM; 0 = none. */
	public static final Entry SCHULJAHRESENDE = new Entry("SchuljEnde", "Ausleihe bis (TTMM)", 0);
	public static final Entry SECONDS_OF_INACTIVTY_FOR_CLOSING = new Entry("InaktivSek", "Fenster schliessen nach Sekunden", 0);
	public static final Entry SHOW_AGE = new Entry("ZeigAlter", "Altersempfehlung anbieten", false);
	public static final Entry SHOW_LANGUAGE = new Entry("ZeigSprach", "Sprache anbieten", false);
	/** "true", "staffonly" or "false". */
	public static final Entry SHOW_LENDING_PERSON = new Entry("ZeigAusPer", "Ausleihende Person anzeigen", "staffonly");
	public static final Entry SHOW_MEDIENETIK = new Entry("ZeigMedEti", "Medien-Barcode in Recherche", false);
	public static final Entry SHOW_PROLONG = new Entry("ZeigVerl", "Anzahl Verlaengerungen anzeigen", true);
	public static final Entry SHOW_ROOM = new Entry("ZeigRaum", "Raum in Recherche", false);
	/** "1", "2" or "3" lines of the spine label (and class mark fields). */
	public static final Entry SIGNATUR_FELDZAHL = new Entry("SigFelder", "Anordnung Signatur", "2");
	/**
	 * The SRU defaults are split into a part before and a part after the ISBN or ISSN, as their
	 * labels say. If a default is changed here, both halves must stay consistent.
	 */
	public static final Entry SRU_URL_BEFORE_ISBN = new Entry("SruVorIsbn", "SRU-URL vor ISBN",
			"https://sru.gbv.de/gvk?version=1.1&operation=searchRetrieve&query=pica.isb%3D");
	public static final Entry SRU_URL_AFTER_ISBN = new Entry("SruNachIsb", "SRU-URL nach ISBN",
			"&maximumRecords=10&recordSchema=marcxml");
	public static final Entry SRU_URL_BEFORE_ISSN = new Entry("SruVorIssn", "SRU-URL vor ISSN",
			"https://sru.gbv.de/gvk?version=1.1&operation=searchRetrieve&query=pica.iss%3D");
	public static final Entry SRU_URL_AFTER_ISSN = new Entry("SruNachIss", "SRU-URL nach ISSN",
			"&maximumRecords=10&recordSchema=marcxml");
	public static final Entry SUPPRESS_NEWS_PERMANENTLY = new Entry("KeineNews", "Neuigkeiten unterdruecken", false);
	public static final Entry SYSTEMID_AMOUNT = new Entry("SysAnzahl", "Anzahl Systematikgruppen", 1);
	/** "" hierarchy by length, "N" no hierarchy, "K" clear-text classification. */
	public static final Entry SYSTEMID_CONCEPT = new Entry("SigKonzept", "Signatur-Konzept", "");
	public static final Entry TOOLBAR_TYPE = new Entry("Toolbar", "Toolbar", "icons");
	/** "", "publicLib", "schoolLib", "learnAid" or "company". */
	public static final Entry USAGE = new Entry("Nutzung", "Nutzung", "");
	public static final Entry USER_DEFINED_LABEL_1 = new Entry("BenEti1", "Benutzerdefiniertes Etikett", "");
	public static final Entry VALID_CURRENCIES = new Entry("WaehrListe", "Gueltige Waehrungen", "EUR");
	public static final Entry VERRECHNUNGSPREIS_PROZENT = new Entry("VerrPreisP", "Verrechnungspreis in Prozent", 100);
	public static final Entry WARN_ALREADY_LOAN_YEARS = new Entry("WarnAuslJ", "Warnung bei Ausleihe innerhalb Jahren", 0);
	public static final Entry WARN_BOOK_ONLY = new Entry("WarnNurBch", "Nur bei Buechern warnen", false);

	// entries behind the typed getters and setters
	private static final Entry LEND_KEY = new Entry("PsAusl", "Pseudo-Medienetikett Ausleihe", "#AUSL");
	private static final Entry PROL_KEY = new Entry("PsVerl", "Pseudo-Medienetikett Verlaengerung", "#VERL");
	private static final Entry RETURN_KEY = new Entry("PsRueck", "Pseudo-Medienetikett Ruecknahme", "#RUECK");
	/**
	 * These entries are private, so other code reaches them only through the typed getters and
	 * setters further down.
	 */
	private static final Entry AUTO_ACCOUNT = new Entry("AutoKonto", "Konto automatisch oeffnen", false);
	private static final Entry SEPARATE_AUTHOR_TITLE = new Entry("AutTitTren", "Autor / Titel getrennt", false);
	private static final Entry ANTOLIN = new Entry("Antolin", "Antolin", false);
	private static final Entry JAHRESGEBUEHR = new Entry("JGebuehr", "Jahresgebuehr", false);
	private static final Entry JAHRESGEBUEHR_BEDINGUNG = new Entry("JGebBeding", "Jahresgebuehr als Ausleih-Bedingung", false);
	private static final Entry CATCHWORD_NEW_LINE = new Entry("SchlwNeuZ", "Schlagwoerter zeilenweise", false);
	private static final Entry OPAC_ACCOUNT_SERVICE = new Entry("OpacKonto", "Web-OPAC-Konto", false);
	private static final Entry OPAC_LENDING = new Entry("OpacAusl", "Web-Ausleihe", false);
	private static final Entry EXP_LEVEL = new Entry("ExpMenge", "Export-Menge", 1);
	private static final Entry DUE_TEXT_1 = new Entry("MahnText1", "Saeumnis-Einleitung",
			de("leider haben Sie die folgenden Medien noch nicht zurueckgegeben:", "the following items are overdue:"));
	private static final Entry DUE_TEXT_2 = new Entry("MahnText2", "Saeumnis-Abschluss",
			de("Bitte geben Sie die Medien bald zurueck.", "Please return them soon."));
	private static final Entry MAIL_SUBJECT = new Entry("MahnBetr", "Betreff Saeumnis-Mail", de("Mahnung", "Reminder"));
	private static final Entry USE_MAIL_PRIVATE = new Entry("MailPriv", "An Privat-Email", true);
	private static final Entry USE_MAIL_BUSINESS = new Entry("MailGesch", "An Geschaefts-Email", false);
	private static final Entry BUFFERED_LABEL_PRINT = new Entry("EtiPuffer", "Etiketten puffern", false);
	private static final Entry AUTOMATIC_LABEL_PRINT = new Entry("EtiAuto", "Etikett bei Neuanlage drucken", false);
	private static final Entry BRE_FORM = new Entry("BreForm", "Formular Buchruecken-Etikett", 1);
	private static final Entry BRE_LEFT_MARGIN = new Entry("BreLinks", "Linker Rand (mm)", 0);
	private static final Entry BRE_SIZE_1 = new Entry("BreGr1", "Schriftgroesse Zeile 1", 0);
	private static final Entry BRE_SIZE_2 = new Entry("BreGr2", "Schriftgroesse Zeile 2", 0);
	private static final Entry BRE_SIZE_3 = new Entry("BreGr3", "Schriftgroesse Zeile 3", 0);
	private static final Entry BARCODE_FORM = new Entry("BcForm", "Formular Barcode-Etikett", 1);
	private static final Entry BARCODE_TYPE = new Entry("BcTyp", "Barcode-Typ", 0);
	private static final Entry BARCODE_LOGO = new Entry("BcLogo", "Logo Barcode-Etikett", "");
	/** "4" DIN A4, "6" DIN A6, "E80" 80 mm receipt printer. */
	private static final Entry ACCOUNT_PRINT_FORMAT = new Entry("KontoForm", "Format Konto-Druck", "4");
	/**
	 * A group id stored as text ("1"), not as an integer, so its getter returns a String.
	 */
	private static final Entry DEFAULT_USER_GROUP = new Entry("StdGruppe", "Unterlassungs-Benutzergruppe", "1");
	private static final Entry PROXY_TO_USE = new Entry("ProxyNutz", "Proxy verwenden", false);
	private static final Entry PROXY_HOST = new Entry("ProxyHost", "Proxy-Adresse", "");
	/** -1 = the default port (80). */
	private static final Entry PROXY_PORT = new Entry("ProxyPort", "Proxy-Port", -1);
	private static final Entry PROXY_USER = new Entry("ProxyUser", "Proxy-Benutzer", "");
	private static final Entry PROXY_PASSWORD = new Entry("ProxyPassw", "Proxy-Passwort", "");
	private static final Entry MAIL_SERVER = new Entry("MailServer", "SMTP-Server", "");
	private static final Entry MAIL_USER = new Entry("MailUser", "Email-Benutzer", "");
	private static final Entry MAIL_PASSWORD = new Entry("MailPassw", "Email-Passwort", "");
	private static final Entry MAIL_SENDER = new Entry("MailSender", "Email-Sender", "");
	private static final Entry INVOICE_TEMPLATE_SALE = new Entry("RechVorlVk", "Rechnungsvorlage Verkauf", "");
	/**
	 * The last invoice number handed out, 0 before the first one. Only getNextInvoiceNbr reads and
	 * advances it.
	 */
	private static final Entry LAST_INVOICE_NBR = new Entry("RechNr", "Letzte Rechnungsnummer", 0);
	/** yyyy-mm-dd or empty. */
	private static final Entry SPECIAL_LEND_DATE = new Entry("SonderDat", "Fixes Rueckgabedatum", "");
	/** Seven flags, Sunday to Saturday (index = Calendar.DAY_OF_WEEK - 1), "1" = open. */
	private static final Entry REGULAR_OPEN_DAYS = new Entry("OeffTage", "Regulaere Oeffnungstage", "1111111");

	/**
	 * The one table accessor this instance uses for loading the cache, for storing values and for
	 * the connection in getNextInvoiceNbr.
	 */
	private final DoParam doParam;
	/**
	 * Null until the first lookup, then the map from trimmed ParmId to PaWert for every row. The
	 * table is not read again afterwards, so rows that change outside this instance are not seen.
	 */
	private Hashtable<String, String> values;

	/**
	 * Package-private. Code outside lib.common has to go through getInstance, which always returns
	 * the same object.
	 */
	Parameter()
	{
		doParam = new DoParam();
	}

	/**
	 * Lazy singleton. Because the method is synchronized, two threads calling it at the start
	 * cannot create two instances with separate caches.
	 */
	public static synchronized Parameter getInstance()
	{
		if (instance == null)
			instance = new Parameter();
		return instance;
	}

	/**
	 * Fills the cache on the first call, then answers from the map. It returns null for a key that
	 * has no row, which leaves the default to the Entry lookup in the superclass.
	 */
	@Override
	protected synchronized String getStoredValue(String key)
	{
		if (values == null)
		{
			values = new Hashtable<String, String>();
			// Reads all rows in one query rather than one per key, so the many entries cost a
			// single round trip.
			doParam.select("*");
			while (doParam.nextRow())
				values.put(doParam.getText("ParmId").trim(), doParam.getText("PaWert"));
			doParam.closeQuery();
		}
		return values.get(key);
	}

	/**
	 * The method is synchronized on the same lock as getStoredValue, so no thread can see the
	 * cache between the table write and the map update.
	 */
	@Override
	protected synchronized void storeValue(String key, String value)
	{
		// Called only to make sure the cache exists. Without it, values could still be null and
		// the put below would throw a NullPointerException when a write comes before any read.
		getStoredValue(key);
		// The value is written to the table before the cache. If the table write throws, the put
		// below is not reached and the cache keeps the old value.
		doParam.updateOrInsert(key, "PaWert", value);
		// Mirrors the stored value, so that later reads of this key need no new query.
		values.put(key, value);
	}

	// ---- typed getters and setters

	public String getLendKey() { return getValue(LEND_KEY); }
	public void setLendKey(String key) { setValue(LEND_KEY, key); }
	public String getProlKey() { return getValue(PROL_KEY); }
	public void setProlKey(String key) { setValue(PROL_KEY, key); }
	public String getReturnKey() { return getValue(RETURN_KEY); }
	public void setReturnKey(String key) { setValue(RETURN_KEY, key); }

	/**
	 * Boolean settings are written with set(...), while the integer and text settings below use
	 * setValue(...). Both are provided by ParameterStore.
	 */
	public boolean isAutoAccount() { return getValueAsBoolean(AUTO_ACCOUNT); }
	public void setAutoAccount(boolean b) { set(AUTO_ACCOUNT, b); }
	public boolean isSeparateAuthorTitle() { return getValueAsBoolean(SEPARATE_AUTHOR_TITLE); }
	public void setSeparateAuthorTitle(boolean b) { set(SEPARATE_AUTHOR_TITLE, b); }
	public boolean isAntolin() { return getValueAsBoolean(ANTOLIN); }
	public void setAntolin(boolean b) { set(ANTOLIN, b); }
	public boolean isJahresgebuehr() { return getValueAsBoolean(JAHRESGEBUEHR); }
	public void setJahresgebuehr(boolean b) { set(JAHRESGEBUEHR, b); }
	public boolean isJahresgebuehrAusleihbdingung() { return getValueAsBoolean(JAHRESGEBUEHR_BEDINGUNG); }
	public void setJahresgebuehrAusleihbdingung(boolean b) { set(JAHRESGEBUEHR_BEDINGUNG, b); }
	public boolean isCatchwordNewLine() { return getValueAsBoolean(CATCHWORD_NEW_LINE); }
	public void setCatchwordNewLine(boolean b) { set(CATCHWORD_NEW_LINE, b); }
	public boolean isOpacAccountService() { return getValueAsBoolean(OPAC_ACCOUNT_SERVICE); }
	public void setOpacAccountService(boolean b) { set(OPAC_ACCOUNT_SERVICE, b); }
	public boolean isOpacLending() { return getValueAsBoolean(OPAC_LENDING); }
	public void setOpacLending(boolean b) { set(OPAC_LENDING, b); }
	/**
	 * The integer accessors read through getValueAsInt, so the Entry default (1 here) applies when
	 * no row exists.
	 */
	public int getExpLevel() { return getValueAsInt(EXP_LEVEL); }
	public void setExpLevel(int level) { setValue(EXP_LEVEL, level); }

	public String getDueText1() { return getValue(DUE_TEXT_1); }
	public void setDueText1(String text) { setValue(DUE_TEXT_1, text); }
	public String getDueText2() { return getValue(DUE_TEXT_2); }
	public void setDueText2(String text) { setValue(DUE_TEXT_2, text); }
	public String getMailSubject() { return getValue(MAIL_SUBJECT); }
	public void setMailSubject(String text) { setValue(MAIL_SUBJECT, text); }
	public boolean isUseMailPrivate() { return getValueAsBoolean(USE_MAIL_PRIVATE); }
	public void setUseMailPrivate(boolean b) { set(USE_MAIL_PRIVATE, b); }
	public boolean isUseMailBusiness() { return getValueAsBoolean(USE_MAIL_BUSINESS); }
	public void setUseMailBusiness(boolean b) { set(USE_MAIL_BUSINESS, b); }

	public boolean isBufferedLabelPrint() { return getValueAsBoolean(BUFFERED_LABEL_PRINT); }
	public void setBufferedLabelPrint(boolean b) { set(BUFFERED_LABEL_PRINT, b); }
	public boolean isAutomaticLabelPrint() { return getValueAsBoolean(AUTOMATIC_LABEL_PRINT); }
	public void setAutomaticLabelPrint(boolean b) { set(AUTOMATIC_LABEL_PRINT, b); }
	public int getBreForm() { return getValueAsInt(BRE_FORM); }
	public void setBreForm(int form) { setValue(BRE_FORM, form); }
	public int getBreLeftM() { return getValueAsInt(BRE_LEFT_MARGIN); }
	public void setBreLeftM(int mm) { setValue(BRE_LEFT_MARGIN, mm); }
	public int getBreSize1() { return getValueAsInt(BRE_SIZE_1); }
	public void setBreSize1(int size) { setValue(BRE_SIZE_1, size); }
	public int getBreSize2() { return getValueAsInt(BRE_SIZE_2); }
	public void setBreSize2(int size) { setValue(BRE_SIZE_2, size); }
	public int getBreSize3() { return getValueAsInt(BRE_SIZE_3); }
	public void setBreSize3(int size) { setValue(BRE_SIZE_3, size); }
	public int getBarcodeForm() { return getValueAsInt(BARCODE_FORM); }
	public void setBarcodeForm(int form) { setValue(BARCODE_FORM, form); }
	public int getBarcodeType() { return getValueAsInt(BARCODE_TYPE); }
	public void setBarcodeType(int type) { setValue(BARCODE_TYPE, type); }
	public String getBarcodeLogo() { return getValue(BARCODE_LOGO); }
	public void setBarcodeLogo(String path) { setValue(BARCODE_LOGO, path); }
	public String getAccountPrintFormat() { return getValue(ACCOUNT_PRINT_FORMAT); }
	public void setAccountPrintFormat(String format) { setValue(ACCOUNT_PRINT_FORMAT, format); }

	public String getDefaultUserGroup() { return getValue(DEFAULT_USER_GROUP); }
	public void setDefaultUserGroup(String group) { setValue(DEFAULT_USER_GROUP, group); }

	/** The ZACK provider at the position (0-based); its default comes from defaultMabProvider. */
	public String getMABProvider(int index)
	{
		// The key is built from the index: index 2 gives key "MabProv2" with default "swb", and
		// index 7 gives "MabProv7" with default "". With the 10-character key limit, indexes up to
		// 999 fit.
		return getValue(new Entry("MabProv" + index, "MAB-Anbieter", index < defaultMabProvider.length ? defaultMabProvider[index] : ""));
	}

	public void setMABProvider(int index, String provider)
	{
		// The default passed here is unused when writing. Only the key counts, so a provider
		// stored under index 2 is found again by getMABProvider(2). The provider must not be null,
		// because it is trimmed.
		setValue(new Entry("MabProv" + index, "MAB-Anbieter", ""), provider.trim());
	}

	/**
	 * Despite the name, this flag decides whether getURL routes through the proxy at all, not just
	 * whether the port is used.
	 */
	public boolean isProxyPortToUse() { return getValueAsBoolean(PROXY_TO_USE); }
	public void setProxyPortToUse(boolean b) { set(PROXY_TO_USE, b); }
	public String getProxyHost() { return getValue(PROXY_HOST); }
	public void setProxyHost(String host) { setValue(PROXY_HOST, host); }
	public int getProxyPort() { return getValueAsInt(PROXY_PORT); }
	public void setProxyPort(int port) { setValue(PROXY_PORT, port); }
	public String getProxyUser() { return getValue(PROXY_USER); }
	public void setProxyUser(String user) { setValue(PROXY_USER, user); }
	public String getProxyPassword() { return getValue(PROXY_PASSWORD); }
	public void setProxyPassword(String password) { setValue(PROXY_PASSWORD, password); }

	public String getMailServer() { return getValue(MAIL_SERVER); }
	public void setMailServer(String server) { setValue(MAIL_SERVER, server); }
	public String getMailUser() { return getValue(MAIL_USER); }
	public void setMailUser(String user) { setValue(MAIL_USER, user); }
	public String getMailPassw() { return getValue(MAIL_PASSWORD); }
	public void setMailPassw(String password) { setValue(MAIL_PASSWORD, password); }
	public String getMailSender() { return getValue(MAIL_SENDER); }
	public void setMailSender(String sender) { setValue(MAIL_SENDER, sender); }

	/** The stored template path; without one the template shipped with the program. */
	public String getInvoiceTemplatePathSale()
	{
		// Text that is only whitespace counts as empty: "  " falls back to the shipped template.
		String path = getValue(INVOICE_TEMPLATE_SALE);
		return path.trim().length() > 0 ? path : getDefaultInvoiceTemplateSale();
	}

	/** The shipped invoice template, copied from the classpath to <userdata>/templates on first use. */
	private static String getDefaultInvoiceTemplateSale()
	{
		// The target is the templates folder in the user data directory. Once the file exists it
		// is never copied again, so local edits to it survive.
		File file = new File(Global.getPerpustakaanUserDataDir(), "templates" + File.separator + "Rechnung.rtf");
		if (!file.exists())
		{
			// The relative resource name is resolved against the package of Parameter, so the
			// template has to be packaged under lib/common/templates.
			try (InputStream in = Parameter.class.getResourceAsStream("templates/Rechnung.rtf"))
			{
				// Creates the templates folder first, because Files.copy does not create missing
				// parent directories.
				file.getParentFile().mkdirs();
				Files.copy(in, file.toPath());
			}
			catch (IOException e)
			{
				// The error is only logged. The path below is returned even if the copy did not
				// finish.
				Logger.getInstance().error(Parameter.class, e);
			}
		}
		// Returns the path whether or not the file was there before this call.
		return file.getPath();
	}
	public void setInvoiceTemplatePathSale(String path) { setValue(INVOICE_TEMPLATE_SALE, path); }

	/**
	 * Allocates the next invoice number and stores it. It lies above every number already in the
	 * table Rechnung.
	 */
	public synchronized int getNextInvoiceNbr()
	{
		// Starts from the stored last number plus one. For example, a stored 41 gives 42.
		int next = getValueAsInt(LAST_INVOICE_NBR) + 1;
		try (PreparedStatement statement = doParam.getConnection().prepareStatement("select max(RechnNr) from Rechnung");
				ResultSet resultSet = statement.executeQuery())
		{
			// With max(RechnNr) = 50 the candidate 42 is raised to 51. With max 30 it stays 42. An
			// empty Rechnung table yields SQL NULL, which getInt reads as 0, so the stored counter
			// decides.
			if (resultSet.next() && resultSet.getInt(1) >= next)
				next = resultSet.getInt(1) + 1;
		}
		catch (SQLException e)
		{
			// On a query failure the number is still the stored counter plus one, so numbering
			// keeps advancing.
			Logger.getInstance().error(getClass(), e);
		}
		// The chosen number is stored as the new last number before it is returned. That way the
		// next call starts above it even before an invoice row exists.
		setValue(LAST_INVOICE_NBR, next);
		return next;
	}

	/**
	 * At start: the stored fixed return date becomes the session's, and a stored user-defined label
	 * form is registered as form "901" (under the same condition as FrParam's saving).
	 */
	public static void loadAtStart()
	{
		// Copies the stored date into the session-wide field. It becomes null when no date is
		// stored or the stored text cannot be parsed.
		Global.getInstance().specialLendDate = getInstance().getSpecialLendDate();
		String formDefinition = getInstance().getValue(USER_DEFINED_LABEL_1);
		// Registers the definition only if it is longer than 8 characters and does not end with
		// the fixed zero-valued suffix. The empty default is therefore never registered.
		if (!formDefinition.endsWith("|0.0|0.0|0.0|0.0|0|0|0.0|0.0") && formDefinition.length() > 8)
			Forms.userDefinedFormDefintion.put("901", formDefinition);
	}

	/** The stored fixed return date, or null if none is stored. */
	public Date getSpecialLendDate()
	{
		// Trimmed, so that a value of spaces is treated like no value.
		String value = getValue(SPECIAL_LEND_DATE).trim();
		try
		{
			// Date.valueOf takes yyyy-[m]m-[d]d. For example, "2024-7-1" parses, while
			// "01.07.2024" throws and leads to null below.
			return value.length() == 0 ? null : Date.valueOf(value);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	public void setSpecialLendDate(Date date)
	{
		// Date.toString writes yyyy-mm-dd, which Date.valueOf reads back in getSpecialLendDate.
		// Null stores the empty text, which reads back as null.
		setValue(SPECIAL_LEND_DATE, date == null ? "" : date.toString());
	}

	/** Index 0 = Sunday ... 6 = Saturday (Calendar.DAY_OF_WEEK - 1); true = regularly open. */
	public boolean[] getRegularOpenDays()
	{
		String flags = getValue(REGULAR_OPEN_DAYS);
		boolean[] open = new boolean[7];
		for (int i = 0; i < 7; i++)
			open[i] = i >= flags.length() || flags.charAt(i) != '0';
		return open;
	}

	/**
	 * The URL for a catalogue request. With the proxy switched on, its connections go through the
	 * proxy, and a proxy user (if any) answers the proxy's authentication request.
	 */
	public URL getURL(String urlString) throws MalformedURLException
	{
		// Without the proxy flag the URL uses the normal protocol handler and direct connections.
		if (!isProxyPortToUse())
			return new URL(urlString);
		final Proxy proxy = new Proxy(Proxy.Type.HTTP,
				InetSocketAddress.createUnresolved(getProxyHost(), getProxyPort() < 0 ? 80 : getProxyPort()));
		final String user = getProxyUser();
		final String password = getProxyPassword();
		// The authenticator is installed only when a proxy user is set. With an empty user, any
		// authenticator set earlier stays in place.
		if (user.length() > 0)
		{
			// Authenticator.setDefault is process-wide. It replaces the default for every
			// connection in the JVM, and each call with a user installs a new one.
			Authenticator.setDefault(new Authenticator()
			{
				protected PasswordAuthentication getPasswordAuthentication()
				{
					// Only proxy challenges are answered. Server challenges get null, so this
					// authenticator supplies no credentials to the server.
					if (getRequestorType() == RequestorType.PROXY)
						return new PasswordAuthentication(user, password.toCharArray());
					return null;
				}
			});
		}
		// A custom stream handler makes every openConnection on the returned URL go through the
		// proxy, even when the caller uses the plain openConnection().
		return new URL(null, urlString, new URLStreamHandler()
		{
			protected URLConnection openConnection(URL url) throws IOException
			{
				// Rebuilding the URL from its string attaches the default protocol handler.
				// Calling openConnection(proxy) on that copy avoids re-entering this handler.
				return new URL(url.toString()).openConnection(proxy);
			}
		});
	}
}
