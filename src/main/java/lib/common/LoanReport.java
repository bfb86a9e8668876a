/*
 * Writes a loan protocol as an HTML file. writeHeader opens the file and prints the catalogue
 * title, the loan and return dates, and any non-empty group, year and course. It then starts a
 * bordered table with reader, media barcode and remark columns. writeRow adds one reader and
 * medium per call, and writeEnding closes the table and the file. The calls must come in the order
 * header, rows, ending, because the other two methods write to the file that writeHeader creates.
 */
package lib.common;

import de.lorvatra.io.HtmlFile;

import java.io.IOException;

import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoMedien;

public class LoanReport
{
	private String reportFilepath;

	private HtmlFile out;
	private int leftMargin = 4;
	/**
	 * Number of rows written since the last writeHeader, which resets it to zero.
	 */
	private int counter;
	
	public LoanReport(String reportFilepath)
	{
		this.reportFilepath = reportFilepath;
	}
	
	// ----------------------------------------
	
	public void writeHeader(DoKata doKata, String ausleihDatum, String rueckgabeDatum, String ausleihgroup, String jahrgang, String kurs) throws IOException
	{
		out = new HtmlFile(reportFilepath, R.getString("Ausleihprotokoll"), "Perpustakaan");

		out.outputHeader(true);
		out.writeln("<H1>"+R.getString("Ausleihprotokoll")+"</H1>");
		out.writeln("<TABLE>");
		out.writeln("<tr><td>"+R.getString("Titel")+": </td><td>"+doKata.getRAKline1()+"</td></tr>");
		out.writeln("<tr><td>"+R.getString("Ausleihe")+": </td><td>"+ausleihDatum+"</td></tr>");
		out.writeln("<tr><td>"+R.getString("Rueckgabe")+": </td><td>"+rueckgabeDatum+"</td></tr>");
		// Empty strings skip their row; a null argument here throws NullPointerException.
		if(ausleihgroup.length()>0) out.writeln("<tr><td>"+R.getString("Ausleihgruppe")+": </td><td>"+ausleihgroup+"</td></tr>");
		if(jahrgang.length()>0) out.writeln("<tr><td>"+R.getString("Jahrgang")+": </td><td>"+jahrgang+"</td></tr>");
		if(kurs.length()>0) out.writeln("<tr><td>"+R.getString("Kurs")+": </td><td>"+kurs+"</td></tr>");
		out.writeln("</TABLE>");
		out.writeln("<br><br>");
		beginTable();
		
		out.writeTableHeader(new String[]{R.getString("Leser"), R.getString("Medien-Barcode"), R.getString("Bemerkung")});

		counter = 0;
	}
	
	public void writeRow(DoLeser doLeserAM, DoMedien doMedien)
	{
		counter++;
		out.writeln("<tr VALIGN=TOP>");
		out.writeln(
			"<td>"+doLeserAM.getTitledFullName()+"</td>"+
			"<td>"+doMedien.getText("MedienEtik")+"</td>"+
			"<td style=\"width: 40%;\">");
		// The &nbsp; goes through writelnNonConverted instead of writeln, so the remark cell holds
		// a blank rather than being empty.
		out.writelnNonConverted("&nbsp;</td>");
		out.writeln("</tr>");
	}
	
	public void writeEnding()
	{
		endTable();
		out.outputFooter();
		out.close();
	}

	// ----------------------------------------

	private void beginTable()
	{
		out.writeln("<TABLE "+
			"width = \"100%\" "+
			"border=\"1\" "+
			"cellpadding=\"2\" "+
			"cellspacing=\"0\">");
	}
	
	private void endTable()
	{
		out.writeln("</TABLE>");
	}

}
