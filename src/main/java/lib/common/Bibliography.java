/*
 * Writes one HTML literature entry per catalogue row, with the rows ordered by SortFolge. getEntry
 * starts with the bold first RAK line. It then adds edition, place/publisher/year, extent and
 * series, each after ". - ". ISBN and signature go on a second line after a line break.
 */
package lib.common;

import de.lorvatra.util.Miscellaneous;

import lib.data.DoKata;

/**
 * Literature list of catalogue titles in the order of the catalogue, each as
 * "Autor: Titel : Untertitel ; Band. - Auflage. - Ort : Verlag, Jahr. - Umfang. - (Reihe)"
 * with ISBN and signature in a second line.
 */
public class Bibliography extends BibliographyStd
{
	public Bibliography(String whereCondition)
	{
		super(new DoKata(), whereCondition, R.getString("Literaturliste"));
		setName("Bibliography");
	}

	protected String getOrderByFields()
	{
		return "SortFolge";
	}

	protected String getEntry()
	{
		DoKata doKata = (DoKata) dataObject;
		StringBuilder sb = new StringBuilder("<B>" + Miscellaneous.getReplacement(doKata.getRAKline1()) + "</B>");
		addPart(sb, doKata.getText("Auflage"));
		String publisher = doKata.getText("Verlagsort").trim();
		// " : " is added only when both place and publisher are present. The year follows after ",
		// " only if positive: place "Berlin", no publisher and 2001 give "Berlin, 2001".
		if (publisher.length() > 0 && doKata.getText("Verlag").trim().length() > 0)
			publisher += " : ";
		publisher += doKata.getText("Verlag").trim();
		if (doKata.getInt("ErschJahr") > 0)
			publisher += (publisher.length() > 0 ? ", " : "") + doKata.getInt("ErschJahr");
		addPart(sb, publisher);
		addPart(sb, doKata.getText("Umfang"));
		if (doKata.getText("Reihe").trim().length() > 0)
			addPart(sb, "(" + doKata.getText("Reihe").trim() + ")");
		String second = doKata.getText("ISBN").trim().length() > 0 ? Miscellaneous.getReplacement("ISBN " + doKata.getText("ISBN").trim()) : "";
		if (doKata.getSignatureMedium().length() > 0)
			second += (second.length() > 0 ? " &nbsp; " : "") + Miscellaneous.getReplacement(R.getString("Signatur") + ": "
					+ doKata.getSignatureMedium());
		return second.length() > 0 ? sb + "<BR>" + second : sb.toString();
	}

	private static void addPart(StringBuilder sb, String part)
	{
		// Blank parts are skipped, so no empty ". - " appears.
		if (part.trim().length() > 0)
			sb.append(". - ").append(Miscellaneous.getReplacement(part.trim()));
	}
}
