/*
 * Builds an HTML distribution list for one demand plan and opens it in the browser. runCore prints
 * a header with the current date and the school year. It then takes each lending group that has
 * catalog assignments, ordered by position and name, and prints a line with the group's reader
 * count. Under that line come the group's unblocked titles (RAKkurz and ISBN) whose plan position
 * has a usage duration above zero. With pageBreakEachGroup, every group after the first starts a
 * new page with the header repeated; otherwise a horizontal line separates the groups.
 */
package lib.report;

import de.lorvatra.print.ProportionalListReportByHtml;
import de.lorvatra.util.DateString;

import java.io.File;
import java.io.IOException;

import lib.common.Global;
import lib.common.R;
import lib.data.DoAuslGru;
import lib.data.DoBedarPos;
import lib.data.DoBedarfPl;
import lib.data.DoKatAuslgru;

public class Austeilliste extends ProportionalListReportByHtml {

	private static final int[] prop = { 10, 3 };
	/**
	 * Column span for full-width rows: 10 + 3 + 1 = 14.
	 */
	private static final int propSumMax = prop[0] + prop[1] + 1;
	private static final int[] allign = { 0, 0 };
	
	private int bedarfPlNi;
	private boolean pageBreakEachGroup;
	/**
	 * Set once the first group is printed, so that no page break comes before it.
	 */
	private boolean notFirstAuslGru = false;

//--------------------------------------
public Austeilliste(int bedarfPlNi, boolean pageBreakEachGroup) throws IOException {
	super(	Global.getPerpustakaanUserDataDir() + File.separator + "Austeilliste",
			R.getString("Austeilliste"),
			"Perpustakaan"
			);
	this.bedarfPlNi = bedarfPlNi;
	this.pageBreakEachGroup = pageBreakEachGroup;

	setLeftMargin(4);
	setRightMargin(0);
}

/*----------------------------*/
@Override
public void runCore() {
	DoBedarfPl doBedarfPl = new DoBedarfPl();
	DoBedarPos doBedarPos = new DoBedarPos();
	
	doBedarfPl.load(bedarfPlNi);

	beginHtml();

	outputTitle (R.getString("Austeilliste"));
	
	setDefaultProportion(null);
	beginTableNormal();
	outputParameter(R.getString("Stand"), new DateString().getEditableDateStringShort());
	outputParameter(R.getString("Schuljahr"), doBedarfPl.getText("Schuljahr"));
	endTable();
	
	setDefaultProportion(prop);
	beginTable();

	DoAuslGru doAusGru 			= new DoAuslGru();
	DoKatAuslgru doKatausGru 	= new DoKatAuslgru();

	// Only groups that have at least one KatAuslgru row are listed.
	String whereClause = "AuslGruNi in (select AuslGruNi from KatAuslgru)";
	String orderClause = "position, AuslGruBz";

	doAusGru.select("*", whereClause, orderClause);	
		
	printEmptyRow(1);
	
	// The loop stops between groups once isToRun returns false.
	while (isToRun() && doAusGru.nextRow()) {
		if (notFirstAuslGru  &&  pageBreakEachGroup ) {		// seite zuende
			// The open table is closed before the break, and the title, the parameter table and
			// the column table are rebuilt on the new page.
			endTable();															// tabelle zuende

			out.pageBreak();

			outputTitle (R.getString("Austeilliste"));
			
			setDefaultProportion(null);
			beginTableNormal();
			outputParameter(R.getString("Stand"), new DateString().getEditableDateStringShort());
			outputParameter(R.getString("Schuljahr"), doBedarfPl.getText("Schuljahr"));
			endTable();
			
			setDefaultProportion(prop);
			beginTable();
			
			printEmptyRow(1);
		}
		notFirstAuslGru = true;

		if (!pageBreakEachGroup)
			printHLineInTable();
		setStatusInformation(doAusGru.getText("AuslGruBz"));
		// The reader count for the group comes from the data manager, keyed by the group's
		// identifying number.
		println (new String[] { doAusGru.getText("AuslGruBz") + " (" + Global.getInstance().getDataManager().countLeser(doAusGru.getIdentifyValueInt()) + " Sch\u00fcler)" }, prop, allign);

		// Titles that have a blocking category (SperrKatNi other than 0) are left out, and the
		// rest are ordered by SortFolge.
		String querySql = "select * from KatAuslgru left join Katalog on Katalog.KatalogNi = KatAuslgru.KatalogNi" 
				+ " where AuslGruNi = " + doAusGru.getIdentifyValueInt() 
				+ " and Katalog.SperrKatNi = 0"
				+ " order by Katalog.SortFolge";
		doKatausGru.openQuery(querySql);
		
		printEmptyRow(1);
		
		while (doKatausGru.nextRow()) {
			// A title is printed only if the plan has a position for this group and title and that
			// position's NutzDauer is positive.
			if( doBedarPos.load(bedarfPlNi, doAusGru.getIdentifyValueInt(), doKatausGru.getInt("KatalogNi")) ) {
				if (doBedarPos.getInt("NutzDauer") > 0)
					println (new String[] { doKatausGru.getText("RAKkurz"),  doKatausGru.getText("ISBN") }, prop, allign);
			}
		}
		doKatausGru.closeQuery();
	}
	doAusGru.closeQuery();
	
	endTable();
	endHtml();
	presentInBrowser();
}

/*----------------------------*/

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
