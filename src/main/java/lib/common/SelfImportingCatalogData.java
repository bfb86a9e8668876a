/*
 * Fills the inherited CatalogData fields from line-oriented bibliographic records in MAB2 or
 * MARC-style layout. The stream, reader and string constructors pass every line to importLine. A
 * "### " marker starts a record and may switch the format, and a "00000" line snapshots the record
 * so far as a parent. Other lines are split into a three-character tag, a one-character indicator
 * and a value, then dispatched by format to assignAttributeMAB2 or assignAttributeMarc. When a
 * parent snapshot exists after the last line, its title becomes the main title and the record's
 * own title is appended to bandangabe.
 */
package lib.common;

import de.lorvatra.io.Logger;
import de.lorvatra.util.StringFunctions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import lib.data.DoMedArt;

public class SelfImportingCatalogData extends CatalogData {
	
	private static final boolean verbose = false;

	/**
	 * The int default of dataType is DATA_TYPE_MAB2, so records are read as MAB2 unless a record
	 * marker selects MARC.
	 */
	private static final int DATA_TYPE_MAB2 = 0;
	private static final int DATA_TYPE_MARC = 1;

	/**
	 * Only analyzeDataType changes this, and only towards MARC, so once a marker selects MARC,
	 * later records on the same instance are read as MARC too.
	 */
	private int dataType;
	private String indicator;
	private String mabId;
	private String actualAttributeValue;
	private int authorOccurence;
	/**
	 * Set from tag 001 and cleared at each record marker.
	 */
	private String currentSourceId;
	/**
	 * When non-null, a later ISBN replaces an earlier one as long as the stored one differs from
	 * this value in its first nine digits; when null, the first ISBN of a record is kept.
	 */
	private String requestedISBN;
	/**
	 * Tracks the ISBN chosen by evaluate, following the same replacement rule that
	 * assignAttributeMAB2 applies to catalogData.ISBN.
	 */
	private String currentISBN;
	/**
	 * Clone of this object taken at a "00000" line, so it holds only the fields assigned before
	 * that line.
	 */
	private CatalogData parentCatalogData;

	public SelfImportingCatalogData() {
		super();
	}

	/**
	 * Create a data record from mab2-file
	 */
	public SelfImportingCatalogData(InputStream inputStream) {
		// An IOException is logged and not rethrown, so the object keeps whatever fields were
		// filled before the failure.
		try {
			importFromMAB2Stream(inputStream);
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}

	/**
	 * Create a data record from mab2-file
	 */
	public SelfImportingCatalogData(BufferedReader reader) {
		// A null requested ISBN means the first ISBN of the record wins.
		this(reader, null);
	}

	/**
	 * Create a data record from mab2-file with requirment
	 */
	public SelfImportingCatalogData(BufferedReader reader, String requestedISBN) {
		this.requestedISBN = requestedISBN;
		try {
			// importFromMAB2Reader closes the reader even when reading fails.
			importFromMAB2Reader(reader);
		} catch (IOException e) {
			Logger.getInstance().error(getClass(), e);
		}
	}

	public SelfImportingCatalogData(String pica) {
		// The string is split into lines by StringFunctions.getStringLines and imported without
		// any reader.
		importFromString(pica);
	}

	private void importFromMAB2Stream(InputStream inputStream) throws IOException {
		// InputStreamReader without a charset argument decodes with the platform default encoding.
		importFromMAB2Reader(new BufferedReader(new InputStreamReader(inputStream)));
	}

	private void importFromMAB2Reader(BufferedReader reader) throws IOException {
		// Reset so that a parent left over from an earlier import cannot rewrite the title of this
		// one.
		parentCatalogData = null;
		String newLine = null;
		mabId = "";
		try {
			while ((newLine = reader.readLine()) != null) {
				importLine(newLine);
			}
		} finally {
			// Closing in finally releases the reader even when readLine throws.
			reader.close();
		}
		// Example: parent titel "Geschichte", bandangabe "Bd. 2", own titel "Mittelalter" gives
		// bandangabe "Bd. 2: Mittelalter" and titel "Geschichte"; with an empty bandangabe the
		// result is ": Mittelalter".
		if (parentCatalogData != null) {
			bandangabe += ": " + titel;
			titel = parentCatalogData.titel;
		}
	}

	private void importFromString(String pica) {
		importLines(StringFunctions.getStringLines(pica));		
	}

	/**
	 * Same steps as importFromMAB2Reader, applied to an array of lines that is already in memory.
	 */
	private void importLines(String[] lines) {
		parentCatalogData = null;
		mabId = "";
		for (int i = 0; i < lines.length; i++) {
			importLine(lines[i]);
		}
		if (parentCatalogData != null) {
			bandangabe += ": " + titel;
			titel = parentCatalogData.titel;
		}
	}

	private void importLine(String line) {
		// The order of the tests matters: "00000" must be checked before the length tests, and
		// lines of length 3 or 4 whose trimmed length is at least 3 match no branch and are
		// dropped.
		if (line.startsWith("### ")) { 
			// record marker: start of a new title
			analyzeDataType(line);
			Logger.getInstance().debug(getClass(), "new title");
			// Per-record bookkeeping is reset, but the inherited CatalogData fields are not, so
			// values from an earlier record in the same input remain until overwritten.
			currentSourceId = null;
			currentISBN = null;
			mabId = "";
		} else if (line.startsWith("00000")) {
			try {
				// A failing clone is only logged, and parentCatalogData keeps its previous value.
				parentCatalogData = (CatalogData) clone();
			} catch (CloneNotSupportedException e) {
				Logger.getInstance().error(getClass(), e);
			}
		} else if (line.trim().length() < 3) {
			Logger.getInstance().debug(getClass(), "end of title");
		} else if (line.length() > 4) {
			// A length above 4 guarantees that evaluate can take the tag from characters 0–2 and
			// the indicator from character 3.
			evaluate(line);
		}
	}

	private void analyzeDataType(String recordMarker) {
		// Character index 27 of the marker equal to "0" selects MARC; shorter markers or any other
		// character leave dataType unchanged.
		if ((recordMarker.length() >= 28) && (recordMarker.substring(27, 28).equals("0")))
			dataType = DATA_TYPE_MARC;
	}

	private void evaluate(String line) {
		// Example: "331 Mittelalter" gives tag "331", indicator " " and value "Mittelalter".
		mabId = line.substring(0, 3);
		try {
			indicator = line.substring(3, 4);
		} catch (Exception e) {
			indicator = "";
		}
		// Underscores become U+00AC, the character that the "[Hrsg.]" test in assignAttributeMAB2
		// expects around that marker.
		actualAttributeValue = convert(line.substring(4, line.length()));
		// Assignment runs before the 001 and 540 bookkeeping below, which reads the already
		// converted value.
		assignAttribute(mabId, indicator, actualAttributeValue, this);
		if (mabId.equals("001"))
			currentSourceId = actualAttributeValue;
		if (mabId.equals("540") && (indicator.equals(" ") || indicator.equals("a"))) {
			try {
				// Characters 5 to 17 hold the number after "ISBN ", e.g. "ISBN 3-12-345678-9 Gb."
				// yields "3-12-345678-9"; values shorter than 18 characters throw, and the empty
				// catch leaves currentISBN unchanged.
				String nextISBN = actualAttributeValue.substring(5, 18).trim();
				if ((currentISBN == null) || (currentISBN.length() == 0) || ((requestedISBN != null)
						&& (!areIsbnEqual(currentISBN,requestedISBN)))) {
					currentISBN = nextISBN;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Compares only the first nine digits, so hyphens and the check digit are ignored.
	 * "3-12-345678-9" and "3123456789" both reduce to "312345678", but a 13-digit form beginning
	 * with 978 reduces to "978312345" and does not match its 10-digit form.
	 */
	private boolean areIsbnEqual(String s1, String s2) {
		String t1 = getDigits(s1);
		String t2 = getDigits(s2);
		if (t1.length() > 9)
			t1 = t1.substring(0, 9);
		if (t2.length() > 9)
			t2 = t2.substring(0, 9);
		return (t1.equals(t2));
	}

	/**
	 * Keeps only characters for which Character.isDigit holds, so an "X" check digit is dropped as
	 * well.
	 */
	private String getDigits(String inString) {
		char[] inArray = inString.toCharArray();
		StringBuffer outBuffer = new StringBuffer();
		for (int i = 0; i < inArray.length; i++)
			if (Character.isDigit(inArray[i]))
				outBuffer.append(inArray[i]);
		return outBuffer.toString();
	}

	private String convert(String origin) {
		return origin.replace('_', '\u00ac');
	}

	private void assignAttribute(String attributeName, String indicator, String attributeValue, CatalogData catalogData) {
		switch (dataType) {
		case DATA_TYPE_MAB2:
			assignAttributeMAB2(attributeName, indicator, attributeValue, catalogData);
			break;
		case DATA_TYPE_MARC:
			assignAttributeMarc(attributeName, indicator, attributeValue,catalogData);
			break;
		default:
			Logger.getInstance().error(getClass(), "missing data type");
			break;
		}
	}

	/**
	 * Writes into the CatalogData passed in, which need not be this object, yet the ISBN rule
	 * reads this object's requestedISBN. The tag tests form one else-if chain, so only the first
	 * match acts, and unmatched tags are only logged at debug level.
	 */
	public synchronized void assignAttributeMAB2(String attributeName, String indicator, String attributeValue,
			CatalogData catalogData) {
		if (attributeName.equals("nix"))
			return; // do nothing
		// general bibliographic data
		if (attributeName.equals("001"))
			catalogData.id = attributeValue;
		else // Medienart (kurz)
		if (("078".equals(attributeName)) && ("e".equals(indicator))) {
			// The lower-cased value is tested by prefix; a value matching none of the five
			// prefixes leaves medArtKb unchanged.
			if (attributeValue.toLowerCase().startsWith("ebook"))
				catalogData.medArtKb = DoMedArt.StaticShortDescriptions[6];
			else if (attributeValue.toLowerCase().startsWith("eaudio"))
				catalogData.medArtKb = DoMedArt.StaticShortDescriptions[7];
			else if (attributeValue.toLowerCase().startsWith("emusic"))
				catalogData.medArtKb = DoMedArt.StaticShortDescriptions[8];
			else if (attributeValue.toLowerCase().startsWith("evideo"))
				catalogData.medArtKb = DoMedArt.StaticShortDescriptions[9];
			else if (attributeValue.toLowerCase().startsWith("epaper"))
				catalogData.medArtKb = DoMedArt.StaticShortDescriptions[10];
		} else if (attributeName.equals("091"))
			catalogData.heft = attributeValue;
		else if (attributeName.equals("100")) // Verfasser
		{
			// Only a marker found after position 0 counts: "Name¬[Hrsg.]¬" sets herausgeb to
			// "Name", while a value beginning with the marker goes to autor.
			if (attributeValue.indexOf("\u00ac[Hrsg.]\u00ac") > 0) {
				catalogData.herausgeb = attributeValue.substring(0, attributeValue.indexOf("\u00ac[Hrsg.]\u00ac"));
			} else {
				catalogData.autor = attributeValue;
				// Indicator "b" records the author without setting verfasserWerk.
				if (!indicator.equals("b"))
					catalogData.verfasserWerk = true;
			}
		} else if (attributeName.compareTo("100") > 0 && attributeName.compareTo("200") < 0 && isDividableBy4(attributeName)) {
			if (!catalogData.nebenEintr.equals(""))
				catalogData.nebenEintr += " ; ";
			catalogData.nebenEintr += attributeValue;
		} else if (attributeName.equals("331")) // Sachtitel
		{
			catalogData.titel = attributeValue;
			Logger.getInstance().debug(SelfImportingCatalogData.class, "Titel: " + attributeValue);
		} else if (attributeName.equals("335")) {
			catalogData.untTitel = attributeValue;
		} else if (attributeName.equals("710"))
		{
			// Tag 710 is stored verbatim, whereas the 9xx keyword tags below go through
			// addSchlagwort, which removes a leading prefix first.
			addSchlagwortDirectly(attributeValue, catalogData);
		} else if (attributeName.equals("902"))
		{
			addSchlagwort(attributeValue, catalogData);
		} else if (attributeName.equals("907"))
		{
			addSchlagwort(attributeValue, catalogData);
		} else if (attributeName.equals("912"))
		{
			addSchlagwort(attributeValue, catalogData);
		} else if (attributeName.equals("917"))
		{
			addSchlagwort(attributeValue, catalogData);
		} else if (attributeName.equals("922"))
		{
			addSchlagwort(attributeValue, catalogData);
		} else if (attributeName.equals("927"))
		{
			addSchlagwort(attributeValue, catalogData);
		} else if (attributeName.equals("932"))
		{
			addSchlagwort(attributeValue, catalogData);
		} else if (attributeName.equals("410")) // Verlagsort
		{
			catalogData.verlagsort = attributeValue;
		} else if (attributeName.equals("412")) // Verlag
		{
			catalogData.verlag = attributeValue;
		} else if (attributeName.equals("425")) // Erscheinungsjahr
		{
			try {
				// A value that is not a plain integer, e.g. "2003 [i.e. 2004]", leaves erschJahr
				// as it was.
				catalogData.erschJahr = Integer.parseInt(attributeValue);
			} catch (Exception e) {
			}
		} else if (attributeName.equals("433")) // Seitenzahl
		{
			// Indicator "p" copies the raw value into medArtKb; any other indicator stores the
			// extent and derives medArtKb from it.
			if (indicator.equals("p"))
				catalogData.medArtKb = attributeValue;
			else {
				catalogData.umfang = attributeValue;
				// derive Medienart from the extent
				if (attributeValue.indexOf("DVD") >= 0)
					catalogData.medArtKb = "DVD";
				// The tests run in sequence and the last match wins: "1 DVD" gives "DVD", but "1
				// DVD + 1 CD" gives "CD", and "Spiel" or "Game" overrides both.
				if (attributeValue.indexOf("CD") >= 0)
					catalogData.medArtKb = "CD";
				if (attributeValue.indexOf("Compact-Disc") >= 0)
					catalogData.medArtKb = "CD";
				if (attributeValue.indexOf("Videokassette") >= 0)
					catalogData.medArtKb = "Vi";
				if (attributeValue.indexOf("Spiel") >= 0)
					catalogData.medArtKb = DoMedArt.StaticShortDescriptions[4];
				if (attributeValue.indexOf("Game") >= 0)
					catalogData.medArtKb = DoMedArt.StaticShortDescriptions[4];
			}
		} else if (attributeName.equals("540")) // ISBN
		{
			// A minimum length of 10 guarantees that the substrings at 0–5 and 5–8 below cannot
			// fail.
			if ((indicator.equals(" ") || indicator.equals("a")) && attributeValue.length() >= 10) {
				try {
					int len = 18;
					String isbn;
					// Without the "ISBN " prefix, 13 characters are taken, or 17 after 978/979;
					// with the prefix, the number runs from index 5 to 18, or to 22 after 978/979.
					// Example: "ISBN 978-3-12-345678-9 kart." yields "978-3-12-345678-9".
					if (!"ISBN ".equals(attributeValue.substring(0, 5))) {
						String prefix = attributeValue.substring(0, 3);
						len = 13;
						if ("978".equals(prefix) || "979".equals(prefix))
							len = 17;
						if (attributeValue.length() < len)
							len = attributeValue.length();
						isbn = attributeValue.substring(0, len);
						isbn = isbn.trim();
					} else { //beginnt mit ISBN
						String prefix = attributeValue.substring(5, 8);
						if ("978".equals(prefix) || "979".equals(prefix))
							len = 13+4+5;
						if (attributeValue.length() < len)
							len = attributeValue.length();
						isbn = attributeValue.substring(5, len);
						isbn = isbn.trim();
					}
					// Same replacement rule as in evaluate: keep the first ISBN unless a requested
					// ISBN is set and the stored one does not match it.
					if ((catalogData.ISBN == null) || (catalogData.ISBN.length() == 0) || ((requestedISBN != null)
							&& (!areIsbnEqual(catalogData.ISBN, requestedISBN)))) {
						catalogData.ISBN = isbn;
					}
				} catch (Exception e) {
				}
			}
		} else if (attributeName.equals("403")) // Auflage
		{
			catalogData.auflage = attributeValue;
		} else if (attributeName.equals("655")) // Link auf den Inhalt
		{
			// Only the last $u subfield of an indicator "e" entry becomes infoLink.
			if (indicator.equals("e"))
				catalogData.infoLink = getSectionContent(attributeValue, "u");
		} else if (attributeName.equals("700") ) // Signatursystematik Ausgangsfeld
		{
			// IMPORT_SIGN "A" accepts indicator "o", "S" accepts "q", and an empty setting accepts
			// "o", "q" and " "; in every case only the first accepted 700 entry fills an empty
			// systemId.
			String importSign = Parameter.getInstance().getValue(Parameter.IMPORT_SIGN);
			if (indicator.equals("o") && ("A".equals(importSign) || "".equals(importSign)) &&
					(catalogData.systemId == null || catalogData.systemId.length() == 0)) {
				catalogData.systemId = attributeValue;
				int idLen = catalogData.systemId.length();
				// If the last three characters of systemId match the first three of autor or
				// titel, ignoring case, they move to signFort. Example: "Geo 12 Mül" with autor
				// "Müller" gives systemId "Geo 12" and signFort "Mül". This works only if autor or
				// titel arrived earlier in the record, and autor, titel and signFort must not be
				// null.
				if (idLen >= 3 && catalogData.signFort.length() == 0) {
					if (catalogData.autor.length() >= 3 && catalogData.systemId.substring(idLen - 3).equalsIgnoreCase(catalogData.autor.substring(0, 3))
							|| catalogData.titel.length() >= 3 && catalogData.systemId.substring(idLen - 3).equalsIgnoreCase(catalogData.titel.substring(0, 3))) {
						catalogData.signFort = catalogData.systemId.substring(idLen - 3);
						catalogData.systemId = catalogData.systemId.substring(0, idLen - 3).trim();
					}
				}
			}
			if (indicator.equals("q") && ("S".equals(importSign) || "".equals(importSign)) &&
					(catalogData.systemId == null || catalogData.systemId.length() == 0)) {
				catalogData.systemId = attributeValue;
			}
			if (indicator.equals(" ") && "".equals(importSign) &&
					(catalogData.systemId == null || catalogData.systemId.length() == 0)) {
				catalogData.systemId = attributeValue;
			}
		} else if (attributeName.equals("089")) // Bandangabe als Paralleltitel
		{
			catalogData.bandangabe = attributeValue;
		} else if (attributeName.equals("090")) // Bandangabe
		{
			// Tag 089 takes precedence: it always overwrites, while 090 fills only an empty
			// bandangabe.
			if (catalogData.bandangabe.length() == 0)
				catalogData.bandangabe = attributeValue;
		} else if (attributeName.equals("200")) // Köperschaft
		{
			catalogData.koerpers = attributeValue;
		} else if (attributeName.equals("304")) // Einheitssacht bzw. Übersetzungstitel
		{
			catalogData.einhSaTit = attributeValue;
		} else if (attributeName.equals("434")) // Illustrationsangaben
		{
			catalogData.illust = attributeValue;
		} else if (attributeName.equals("437")) // Beilagenbezeichnung
		{
			catalogData.beilagen = attributeValue;
		} else if (attributeName.equals("451")) // Haupreihe
		{
			catalogData.reihe = attributeValue;
		} else if (attributeName.equals("501")) // Fußnote
		{
			catalogData.fussnote = attributeValue;
		} else if (attributeName.equals("523")) // Erscheinungsweise
		{
			catalogData.erschWeise = attributeValue;
		} else if (attributeName.equals("542")) // IS(S)N
		{
			if (indicator.equals(" ")
				|| indicator.equals("a")){
				try {
					// Like the ISBN case, characters 5 to 17 are taken, and shorter values are
					// ignored by the empty catch.
					catalogData.ISSN = attributeValue.substring(5, 18);
				} catch (Exception e) {
				}
			}
		} else if (attributeName.equals("544")) // bisherige Sign. bei Umsignierung
		{
			// Space-separated parts fill systemId, signFort and medienEtik in that order; parts
			// beyond the third are dropped.
			StringTokenizer st = new StringTokenizer(attributeValue, " ");
			if (st.hasMoreTokens())
				catalogData.systemId = st.nextToken();
			if (st.hasMoreTokens())
				catalogData.signFort = st.nextToken();
			if (st.hasMoreTokens())
				catalogData.medienEtik = st.nextToken(); // METzugsdaten der bisherigen Sig.
		} else if (attributeName.equals("551")) // Best.Nr.
		{
			catalogData.bestNr = attributeValue;
		} else if (attributeName.equals("590")) // Zeitschriftentitel
		{
			// A journal title also forces medArtKb to entry 5 of DoMedArt.StaticShortDescriptions.
			catalogData.medArtKb = DoMedArt.StaticShortDescriptions[5];
			catalogData.zeitsTitel = attributeValue;
		} else if (attributeName.equals("594")) // Abweichender Verlagsort
		{
			catalogData.verlagsort = attributeValue;
		} else if (attributeName.equals("596")) // Abweichende Materialbezeichnung und Umfangsangabe
		{
			catalogData.umfang = attributeValue;
		} else if (attributeName.equals("701") & indicator.equals("p")) // Signatursystematik Zugangsteil
		{
			catalogData.signFort = attributeValue;
		} else if (attributeName.equals("750")) // Annotation
		{
			catalogData.annotation = attributeValue;
		} else if (attributeName.equals("998")) // Image Link
        {
            catalogData.imageLink = attributeValue ;
        }
		else
			Logger.getInstance().debug(SelfImportingCatalogData.class, "unrecognized attributeName: " + attributeName + " with value " + attributeValue);
	}

	/**
	 * For mab2
	 */
	public synchronized void assignAttributeMAB2Exmplar(String attributeName, String indicator, String attributeValue, CatalogData catalogData)
	{
		// general bibliographic data
		if (attributeName.equals("001")) {
		} else if (attributeName.equals("012")) {
		} else if (attributeName.equals("100")) // Signatur
		{
			// Splits at the first '#' into systemId and a remainder, and splits the remainder at
			// its first '#' into signFort and signTeil3. Example: "Geo 1#Mül#2" gives "Geo 1",
			// "Mül" and "2"; any further '#' stays inside signTeil3.
			int separatorPos1 = attributeValue.indexOf((char) 35); // 35 means #
			if (separatorPos1 >= 0) {
				catalogData.systemId = attributeValue.substring(0, separatorPos1);
				String x = attributeValue.substring(separatorPos1 + 1, attributeValue.length());
				int separatorPos2 = x.indexOf((char) 35); // 35 means #
				if (separatorPos2 >= 0) {
					catalogData.signFort = x.substring(0, separatorPos2);
					catalogData.signTeil3 = x.substring(separatorPos2 + 1, x.length());
				} else {
					catalogData.signFort = x;
				}
			} else {
				catalogData.systemId = attributeValue;
			}
		} else if (attributeName.equals("115")) //Zugangsnummer
			catalogData.zugangsNr = attributeValue;
		else if (attributeName.equals("120")) //METzugsdaten
			catalogData.medienEtik = attributeValue;
		else
			Logger.getInstance().debug(SelfImportingCatalogData.class, "unrecognized attributeName: " + attributeName + " with value " + attributeValue);
	}

	/**
	 * Values carry "$"-coded subfields that getSectionContent extracts; as in the MAB2 method, the
	 * first matching tag acts and unknown tags are only logged.
	 */
	private synchronized void assignAttributeMarc(String attributeName, String indicator, String attributeValue,
			CatalogData catalogData) {
		if (attributeName.equals("nix"))
			return; // do nothing
		// The part after index 6 is used only by the 978/979 branch of tag 020.
		String rest = "";
		if (attributeValue.length() > 6)
			rest = attributeValue.substring(6);
		// general bibliographical data
		if (attributeName.equals("020")) // ISBN
		{
			try {
				// ISBN is first set to the last $a subfield; for 978/979 it is replaced by 17
				// characters of rest, and if rest is too short the exception leaves the $a value
				// in place.
				catalogData.ISBN = getSectionContent(attributeValue, "a");
				if (catalogData.ISBN.startsWith("978") || catalogData.ISBN.startsWith("979"))
					catalogData.ISBN = rest.substring(0,17);
			} catch (Exception e) {
			}
		} else if (attributeName.equals("082")) {
			String importSign = Parameter.getInstance().getValue(Parameter.IMPORT_SIGN);
			if ("D".equals(importSign) || "".equals(importSign)) {
				// Example: "04$a943/.085$222" yields "$a" content "943/.085", which is cut at the
				// slash to "943"; a slash at position 0 is kept.
				String systems = getSectionContent(attributeValue, "a", true);
				int slash = systems.indexOf('/');
				if (slash > 0)
					systems = systems.substring(0, slash);
				catalogData.systemId = removeAppendingDot(systems); // Signatursystematik
			}
		} else if (attributeName.equals("100")) // Verfasser
		{
			catalogData.autor = removeAppendingDot(getSectionContent(attributeValue, "a"));
			catalogData.verfasserWerk = true;
		} else if (attributeName.equals("245")) // Sachtitel
		{
			catalogData.titel = removeAppendingDot(getSectionContent(attributeValue, "a"));
			catalogData.untTitel = removeAppendingDot(getSectionContent(attributeValue, "b"));
			// Example: n "Bd. 2," and p "Mittelalter" give bandangabe "Bd. 2: Mittelalter"; only n
			// gives "Bd. 2:", only p gives ": Mittelalter".
			String partOfTitle = removeAppendingDot(getSectionContent(attributeValue, "n"));
			String partOfTitle2 = removeAppendingDot(getSectionContent(attributeValue, "p"));
			if ((partOfTitle + partOfTitle2).trim().length() > 0)
				catalogData.bandangabe = (removeAppendingComma(partOfTitle) + ": " + partOfTitle2).trim();
		} else if (attributeName.equals("248")) {
			catalogData.bandangabe = removeAppendingDot(getSectionContent(attributeValue, "a"));
		} else if (attributeName.equals("250")) // Auflage
		{
			catalogData.auflage = removeAppendingDot(getSectionContent(attributeValue, "a"));
		} else if (attributeName.equals("260")) // Verlagsort / Verlagsname
		{
			catalogData.verlagsort = getSectionContent(attributeValue, "a", true);
			// Publisher comes from the first $b, falling back to the first $n when $b is empty,
			// with one trailing comma removed.
			catalogData.verlag = removeAppendingComma(getSectionContent(attributeValue, "b", true));
			if (catalogData.verlag.length() == 0) //notion eines Gremiums
			{
				catalogData.verlag = removeAppendingComma(getSectionContent(attributeValue, "n", true));
			}
			String erschjahr = getSectionContent(attributeValue, "c"); // Erscheinungsjahr
			// Example: "c2003." loses the leading "c" and the trailing dot and parses as 2003; a
			// form such as "[2003]" fails and leaves erschJahr unchanged.
			if ((erschjahr.length() > 0) && erschjahr.startsWith("c"))
				erschjahr = erschjahr.substring(1);
			try {
				catalogData.erschJahr = Integer.parseInt(removeAppendingDot(erschjahr).trim());
			} catch (Exception e) {
			}
		} else if (attributeName.equals("300")) // Umfang
		{
			// As in the MAB2 extent handling, later tests override earlier ones: "1 CD + 1 Kt."
			// ends as "Kt".
			String aUmfang = getSectionContent(attributeValue, "a");
			String DVD = "DVD";
			if (aUmfang.indexOf(DVD) >= 0) {
				catalogData.medArtKb = DVD;
			}
			String Audio = "CD";
			if (aUmfang.indexOf(Audio) >= 0) {
				catalogData.medArtKb = Audio;
			}
			if (aUmfang.indexOf("Compact-Disc") >= 0) {
				catalogData.medArtKb = Audio;
			}
			// MC
			if (aUmfang.indexOf("MC") >= 0) {
				catalogData.medArtKb = "MC";
			}
			// Vi
			if (aUmfang.indexOf("Videokassette") >= 0) {
				catalogData.medArtKb = "Vi";
			}
			// Ga
			String spel = "Spiel";
			if (aUmfang.indexOf(spel) >= 0) {
				catalogData.medArtKb = DoMedArt.StaticShortDescriptions[4];
			}
			if (aUmfang.indexOf("Game") >= 0) {
				catalogData.medArtKb = DoMedArt.StaticShortDescriptions[4];
			}
			// Kt
			if (aUmfang.indexOf("Kt.") >= 0) {// Karte
				catalogData.medArtKb = "Kt";
			}
			catalogData.umfang = aUmfang;
			catalogData.illust = getSectionContent(attributeValue, "b");
		} else if (attributeName.equals("440")) // Reihe
		{
			catalogData.reihe = removeAppendingDot(getSectionContent(attributeValue, "a"));
		} else if (attributeName.equals("505")) // Inhaltsverzeichnis als Annotation
		{
			catalogData.annotation = removeAppendingDot(getSectionContent(attributeValue, "a"));
		} else if (attributeName.equals("520")) // Annotation
		{
			catalogData.annotation = removeAppendingDot(getSectionContent(attributeValue, "a"));
		} else if (attributeName.compareTo("600") >= 0 && attributeName.compareTo("658") <= 0) // Schlagwort
		{
			addSchlagwortUSMARC(getCatchwords(attributeValue), catalogData); //Abgängig von der Einstellung
		} else if (attributeName.equals("700")) // Nebeneintragungen + unschöner Autor
		{
			if (!catalogData.nebenEintr.equals(""))
				catalogData.nebenEintr += " ; ";
			// Only the last $a subfield is added, joined to earlier entries with " ; ".
			catalogData.nebenEintr += removeAppendingDot(getSectionContent(attributeValue, "a")); // Ohne Weiteres Feld f. Namensforsatz
		} else if (attributeName.equals("950")) // Schlagwort
		{
			addSchlagwortUSMARC(getCatchwords(attributeValue), catalogData);
		} else if (attributeName.equals("")) // Best.Nr.
		{
			catalogData.bestNr = removeAppendingDot(getSectionContent(attributeValue, "a"));
		} else if (attributeName.equals(""))
		{
			catalogData.bestNr = removeAppendingDot(getSectionContent(attributeValue, "a"));
		} else if (attributeName.equals(""))
		{
			catalogData.bestNr = removeAppendingDot(getSectionContent(attributeValue, "a"));
		} else
			Logger.getInstance().debug(SelfImportingCatalogData.class, "unrecognized attributeName: " + attributeName + " with value " + attributeValue);
	}

	/**
	 * Subtracts 4 until the value is no longer positive, so 108 reaches 0 and returns true, while
	 * 105 ends at -3 and returns false; 0 counts as divisible, and negative or non-numeric input
	 * does not.
	 */
	private boolean isDividableBy4(String s) {
		int i;
		try {
			i = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return false;
		}
		while (i > 0)
			i -= 4;
		return (i == 0);
	}

	/**
	 * Removes at most one trailing dot.
	 */
	private String removeAppendingDot(String inputString) {
		if (inputString.endsWith("."))
			inputString = inputString.substring(0, inputString.length() - 1);
		return inputString;
	}

	private String removeAppendingComma(String inputString) {
		if (inputString.endsWith(","))
			inputString = inputString.substring(0, inputString.length() - 1);
		return inputString;
	}

	private String getSectionContent(String attributeValue, String code) {
		return getSectionContent(attributeValue, code, false);
	}

	/**
	 * The first or last "$" plus code occurrence is used, and the content runs to the next "$" or
	 * the end of the value. Example: "10$aTitel : $bUntertitel / $cOrt" yields "Titel" for a and
	 * "Untertitel" for b, because the trailing " : " and " / " are removed before trimming.
	 */
	private String getSectionContent(String attributeValue, String code, boolean fromStart) {
		int startIndex;
		if (fromStart)
			startIndex = attributeValue.indexOf("$" + code);
		else
			startIndex = attributeValue.lastIndexOf("$" + code);
		if (startIndex == -1)
			return "";
		// Skips the "$" and the code so the content starts right after them.
		startIndex += 1 + code.length();
		int stopIndex = attributeValue.indexOf("$", startIndex);
		if (stopIndex < startIndex)
			stopIndex = attributeValue.length();
		if (stopIndex < startIndex)
			return "";
		String found = attributeValue.substring(startIndex, stopIndex);
		if (found.endsWith(" : "))
			found = found.substring(0, found.length() - 3);
		if (found.endsWith(" / "))
			found = found.substring(0, found.length() - 3);
		return found.trim();
	}

	/**
	 * Joins every element from getSectionContents with " ; ", producing an empty string when there
	 * are none.
	 */
	private String getCatchwords(String attributeValue) {
		String output = "";
		String[] catchwords = getSectionContents(attributeValue);
		for (int i = 0; i < catchwords.length; i++) {
			if (output.length() > 0)
				output += " ; ";
			output += catchwords[i];
		}
		return output;
	}

	private String[] getSectionContents(String attributeValue) {
		if (attributeValue.endsWith("."))
			attributeValue = attributeValue.substring(0, attributeValue.length() - 1);
		// After one trailing dot is dropped, every split element of at least two characters loses
		// its first two characters.
		String[] answer = StringFunctions.getElements(attributeValue, " $");
		for (int i = 0; i < answer.length; i++) {
			if (answer[i].length() >= 2)
				answer[i] = answer[i].substring(2);
		}
		return answer;
	}

	/**
	 * The duplicate test is a substring search, so "Kunst" is skipped when "Kunstgeschichte" is
	 * already present, and an empty value is never appended.
	 */
	private void addSchlagwortDirectly(String schlagwort, CatalogData catalogData) {
		if (catalogData.schlagwort.indexOf(schlagwort) == -1) {
			if (!catalogData.schlagwort.equals(""))
				catalogData.schlagwort += " ; ";
			catalogData.schlagwort += schlagwort;
			Logger.getInstance().debug(SelfImportingCatalogData.class, catalogData.schlagwort);
		}
	}

	private void addSchlagwort(String attributeValue, CatalogData catalogData)
	{
		String schlagwort = "";
		if (catalogData.id.startsWith("BV"))
			;
		// Three layouts are handled: character 164 at index 2 or a "  |" start, both cut after
		// index 3, and otherwise text from index 22 onwards, trimmed. A value shorter than 22
		// characters leaves schlagwort empty, which the indexOf test finds, so nothing is
		// appended.
		if (attributeValue.length() > 2 && attributeValue.toCharArray()[2] == 164) //164 means ¤
			schlagwort = attributeValue.substring(3, attributeValue.length());
		else if (attributeValue.startsWith("  |"))
			schlagwort = attributeValue.substring(3, attributeValue.length());
		else
			try{schlagwort = attributeValue.substring(22, attributeValue.length()).trim();
			}catch(Exception e){}
		if (catalogData.schlagwort.indexOf(schlagwort) == -1)
		{
			if (!catalogData.schlagwort.equals(""))
				catalogData.schlagwort += " ; ";
			catalogData.schlagwort += schlagwort;
			Logger.getInstance().debug(SelfImportingCatalogData.class, catalogData.schlagwort);
		}
	}

	/**
	 * Uses the same substring duplicate test as addSchlagwortDirectly, but the separator is a
	 * newline or " ; " depending on Parameter.isCatchwordNewLine.
	 */
	private void addSchlagwortUSMARC(String catchword, CatalogData catalogData) {
		if (catalogData.schlagwort.indexOf(catchword) == -1) {
			if (!catalogData.schlagwort.equals("")) {
				if (Parameter.getInstance().isCatchwordNewLine())
					catalogData.schlagwort += "\n";
				else
					catalogData.schlagwort += " ; ";
			}
			catalogData.schlagwort += catchword;
			Logger.getInstance().debug(SelfImportingCatalogData.class, catalogData.schlagwort);
		}
	}

}
