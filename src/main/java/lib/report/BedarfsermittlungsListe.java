/*
 * Produces an HTML demand-survey form for one demand plan and opens it in the browser. runCore
 * prints the plan name (or a default title when the name is empty), the date and the school year.
 * It then prints one section per subject area, ordered by position and name, each on its own page,
 * and finally a section for titles with subject area 0. outFachbereich lists every matching title
 * that is assigned to a lending group: name and price, place and publisher, ISBN and media type,
 * and out-of-print and blocking notes. Below that comes one line per lending group with usage
 * years and a purchase note. The data objects are fields that runCore and outFachbereich share.
 */
package lib.report;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.print.ProportionalListReportByHtml;
import de.lorvatra.util.DateString;

import java.io.File;
import java.io.IOException;

import lib.common.Global;
import lib.common.R;
import lib.data.DoAuslGru;
import lib.data.DoBedarPos;
import lib.data.DoBedarfPl;
import lib.data.DoFachber;
import lib.data.DoKatAuslgru;
import lib.data.DoKata;
import lib.data.DoMedArt;
import lib.data.DoSperrKat;

public class BedarfsermittlungsListe extends ProportionalListReportByHtml {

	private static final int[] prop0 = { 16, 35 };
	private static final int[] prop1 = { 44, 7 };				// RAK-Kurz & Preis
	private static final int[] prop2 = { 3, 12, 14, 21 };		// Bedarfsermittlung
	private static final int[] prop3 = { 25, 15, 10 };			// Ort Verlag, ISBN, Medienart
	/**
	 * Column span for full-width rows. It exceeds every layout's total: prop0 and prop1 sum to 51,
	 * prop2 and prop3 to 50.
	 */
	private static final int propSumMax = 52;
	
	private static final int[] allign1 = { 0, 2 };
	private static final int[] allign2 = { 0, 0, 0, 0 };
	private static final int[] allign3 = { 0, 0, 0 };
	
	private int bedarfPlNi;
	
	private DoBedarfPl doBedarfPl 	= new DoBedarfPl();
	private DoFachber doFachber 	= new DoFachber();
	private DoKata doKata 			= new DoKata();
	private DoMedArt doMedArt 		= new DoMedArt();
	private DoKatAuslgru doKatAuslgru 	= new DoKatAuslgru();
	private DoAuslGru doAuslGru 	= new DoAuslGru();
	private DoBedarPos doBedarPos 	= new DoBedarPos();
	private DoSperrKat doSperrKat 	= new DoSperrKat();
//--------------------------------------
public BedarfsermittlungsListe(int bedarfPlNi) throws IOException {
	super(	Global.getPerpustakaanUserDataDir() + File.separator + "Bedarfsliste",
			R.getString("Bedarfsplanung"),
			"Perpustakaan"
			);
	this.bedarfPlNi = bedarfPlNi;

	setLeftMargin(4);
	setRightMargin(0);
}

/*----------------------------*/
@Override
public void runCore() {
	beginHtml();
	
	doBedarfPl.load(bedarfPlNi);
	String schnellm = doBedarfPl.getText("BedarfPlBz");
	// An empty plan name falls back to the generic title.
	if( schnellm.length() == 0 ) schnellm = R.getString("Bedarfsplanung");
	outputTitle (schnellm);
	
	setDefaultProportion(null);
	beginTableNormal();
	outputParameter(R.getString("Stand"), new DateString().getEditableDateStringShort());
	outputParameter(R.getString("Schuljahr"), doBedarfPl.getText("Schuljahr"));
	endTable();
	
	int anzFaecher = 0;
	doFachber.select("*", (WhereCondition) null, "position, FachberBz");
	while (doFachber.nextRow()) {
		// anzFaecher is incremented after the test, so the first subject area gets neither a page
		// break nor a leading rule; from the second area on, both are printed.
		if (anzFaecher++ > 0)
			out.pageBreak();

		beginTable();
		if( anzFaecher > 1 ) printHLineInTable();
		// outFachbereich reads the area name from doFachber's current row, so it must run while
		// that row is current.
		outFachbereich(doFachber.getIdentifyValueInt());
		endTable();
	}
	
	// Titel ohne Fachbereich
	out.pageBreak();
	beginTable();
	printHLineInTable(); 
	// Number 0 makes outFachbereich print "ohne" as the area name and select titles whose
	// FachberNi is null or 0.
	outFachbereich(0);
	doFachber.closeQuery(); 
	endTable();

	endHtml();
	
	presentInBrowser();
}
/*----------------------------*/
private void outFachbereich(int doFachberni) {	
	setDefaultProportion(prop0);
	
	// A positive number takes the name from doFachber's current row.
	if (doFachberni > 0)
		outputParameter(R.getString("Fachbereich"), "<b>" + doFachber.getText("FachberBz") + "</b>");
	else
		outputParameter(R.getString("Fachbereich"), "<b>" + R.getString("ohne") + "</b>");

	
	// A title matches when its FachberNi is null or equals the given number and at least one
	// lending group is assigned to it.
	String whereClause = "(FachberNi is null or FachberNi = " + doFachberni + ")" 
						 + " and KatalogNi in (select KatalogNi from KatAuslgru)";
	doKata.select("*", whereClause);	

	// Stops between titles once isToRun returns false.
	while (isToRun() && doKata.nextRow()) {
		// Loaded per title for MedArtBz in the line with place and ISBN.
		doMedArt.load( doKata.getText("MedArtKb"));												// Medienart/-bezeichnung
		
		printHLineInTable();
		
		setStatusInformation(doKata.getText("RAKkurz"));
		println (new String[] { doKata.getText("RAKkurz"), Global.getInstance().twoDecimalFormat.format(doKata.getDouble("NormPreis")) + " \u20ac" }, prop1, allign1);
		String verlagsort1 = doKata.getText("Verlagsort");
		String verlag = doKata.getText("Verlag");
		if (!verlag.equals("")) verlagsort1 += ": " + verlag;										// Verlag nur anhaengen, wenn vorhanden
		println (new String[] { verlagsort1, doKata.getText("ISBN"), doMedArt.getText("MedArtBz") }, prop3, allign3);
		if( doKata.getBoolean("Vergriffen") )
			println (new String[] { "Achtung: Titel ist vergriffen!", ""}, prop1, allign1);		// if ... wenn Buch vergriffen
		int ni = doKata.getInt("SperrKatNi" );
		// A positive blocking category loads its name and prints it as an extra line under the
		// title.
		if (ni > 0) {
			doSperrKat.load( ni );
			println (new String[] { doSperrKat.getText("SperrKatBz"), ""}, prop1, allign1);		// if ... wenn gesperrt
		}

		// alle Ausleihgruppen des Titels auflisten
		String querySql = " select * from KatAuslgru" 
						+ " left join AuslGrupp on KatAuslgru.AuslGruNi = AuslGrupp.AuslGruNi" 
						+ " where KatalogNi = " + doKata.getIdentifyValueInt()
						+ " order by position, AuslGruBz";
		doKatAuslgru.openQuery(querySql);
		
		while ( doKatAuslgru.nextRow() )  {
			
			// The defaults come from the title: no usage years and the title's NurKauf flag. A
			// plan position for this group and title overrides both.
			int nutzdauer = 0;
			boolean kaufvermerk = doKata.getBoolean("NurKauf");
			doAuslGru.load( doKatAuslgru.getInt("AuslGruNi") );
			if ( doBedarPos.load(bedarfPlNi, doKatAuslgru.getInt("AuslGruNi"), doKata.getIdentifyValueInt())) {
				nutzdauer = doBedarPos.getInt("NutzDauer");
				kaufvermerk = doBedarPos.getBoolean("KaufVerm");
			}
			// Zero usage prints a blank to fill in, while 3 prints "Nutzung: __3 Jahr(e)". The
			// purchase note prints Ja or a blank.
			println (new String[] { "", doAuslGru.getText("AuslGruBz"), 
							nutzdauer == 0 ? "Nutzung: ___ Jahr(e)" : "Nutzung: " + "__" + String.valueOf(nutzdauer) + " Jahr(e)", kaufvermerk ? "Kauf: Ja" : "Kauf: ____" }, 
							prop2, allign2);

		}
		doKatAuslgru.closeQuery();
	}
	doKata.closeQuery();
}
//-----------------------------------

private void printHLineInTable() {	
	// One table row spanning all columns, holding a horizontal rule.
	out.writeln("<tr><td colspan=\"" + propSumMax + "\" ><hr></td></tr>");
}

/**
 * Writes zeilen blank rows spanning all columns; 0 writes nothing.
 */
private void printEmptyRow(int zeilen) {
	for (int i = 0; i < zeilen; i++)
		out.writelnNonConverted("<tr><td colspan=\"" + propSumMax + "\">&nbsp;</td></tr>");
}

}
