/*
 * Prints an HTML order list for one demand plan and opens it in the browser. runCore shows the
 * plan's list title and subtitle and the order date, then a numbered row for each catalog title
 * that has an order position in the plan with a quantity above zero. Each row holds publisher,
 * title line, ISBN, quantity, unit price and line value. The line values are summed into a closing
 * total row.
 */
package lib.report;

import de.lorvatra.print.ProportionalListReportByHtml;
import de.lorvatra.util.DateString;

import java.io.File;
import java.io.IOException;

import lib.common.Global;
import lib.common.R;
import lib.data.DoBedarfPl;
import lib.data.DoBestellP;
import lib.data.DoKata;

public class Bestellliste extends ProportionalListReportByHtml {

	private static final int[] prop1 = { 4, 11, 27, 15, 4, 7, 8 };
	/**
	 * Column span for full-width rows, larger than the 76 columns that prop1 adds up to.
	 */
	private static final int propSumMax = 82;
	private static final int[] allign1 = { 2, 0, 0, 0, 2, 2, 2 };
	
	private int bedarfPlNi;
	
//--------------------------------------
public Bestellliste(int bedarfPlNi) throws IOException {
	super(	Global.getPerpustakaanUserDataDir() + File.separator + "Bestellliste",
			R.getString("Bestellliste"),
			"Perpustakaan"
			);
	this.bedarfPlNi = bedarfPlNi;

	setLeftMargin(4);
	setRightMargin(0);
}

/*----------------------------*/

@Override
public void runCore() {
	DoBedarfPl doBepl	= new DoBedarfPl();
	doBepl.load(bedarfPlNi);
	
	beginHtml();
	
	String schnellm = "<H1>" + doBepl.getText("BestliTit") + "</H1>";		// Titel der Bestellliste (Bedarfsplan) ausgeben
	println (new String[] { schnellm } );
	schnellm = "<H2>" + doBepl.getText("BestliUtit") + "</H2>";			// Untertitel  (Bedarfsplan) ausgeben
	println (new String[] { schnellm } );
	printEmptyRow(1);

	setDefaultProportion(null);
	beginTableNormal();
	outputParameter(R.getString("Bestellung") + " " + R.getString("vom") + " " + new DateString().getEditableDateStringShort(), "");
	endTable();

	setDefaultProportion(prop1);
	beginTable();
	outputHead(new String[] 
	                      {
						R.getString("Pos."),					// 	"Pos."   
						R.getString("Verlag"),					// 	"Verlag"
						R.getString("Titel"),					// 	"Titel"
						R.getString("ISBN"),					//	"ISBN"
						R.getString("Anz."),
						R.getString("Preis"),
						R.getString("Wert")
						},
						prop1, allign1);
	
	DoKata doKata 		= new DoKata();
	DoBestellP doBestP 	= new DoBestellP();
	// Only titles that have an order position in this plan are selected.
	String queryWhereClause = "KatalogNi in (select KatalogNi from BestellP where BedarfPlNi = " + bedarfPlNi + ")";
	
	doKata.select("*", queryWhereClause);
	
	int i = 0;
	double wertGesamtBestellung = 0;
	double wertEinzelBestellung = 0;
	// Stops early once isToRun returns false; the total then covers only the rows printed so far.
	while (isToRun() && doKata.nextRow()) {	
		setStatusInformation(doKata.getRAKline1());
		int menge = 0;
		// The unit price is the catalog's NormPreis, not a value from the order position.
		double preis = doKata.getDouble("NormPreis");
		// If no order position loads, menge stays 0 and the title is skipped.
		if( doBestP.load(bedarfPlNi, doKata.getIdentifyValueInt()) )
			menge = doBestP.getInt("Menge");
		if (menge > 0) {
			// Only printed rows are counted, so the position numbers stay consecutive.
			i++;
			printHLineInTable();
			// Example: a price of 12.50 with a quantity of 4 gives 50.00, which is added to the
			// grand total.
			wertEinzelBestellung = preis * menge;
			wertGesamtBestellung += wertEinzelBestellung;
			println (new String[] { String.valueOf(i), 
							doKata.getText("Verlag"), doKata.getRAKline1(), doKata.getText("ISBN"), 
							String.valueOf(menge), Global.getInstance().twoDecimalFormat.format(preis), Global.getInstance().twoDecimalFormat.format(wertEinzelBestellung)
							}, prop1, allign1);
		}
	}
	doKata.closeQuery();
	
	printHLineInTable();
	// Five empty cells place the label under Preis and the total under Wert.
	println (new String[] { 
							"", "", "", "", "",
							R.getString("Summe")+":",  
							Global.getInstance().twoDecimalFormat.format(wertGesamtBestellung)
						},
						prop1, allign1);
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
 * Writes zeilen blank rows spanning all columns; runCore uses one to space the subtitle from the
 * date table.
 */
private void printEmptyRow(int zeilen) {
	for (int i = 0; i < zeilen; i++)
		out.writelnNonConverted("<tr><td colspan=\"" + propSumMax + "\">&nbsp;</td></tr>");
}

}
