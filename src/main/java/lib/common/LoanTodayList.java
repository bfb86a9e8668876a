/*
 * Builds an HTML list of all loans made on one date, as a background output job. runCore writes a
 * heading and a date subheading table, closes that table and opens the data table. It then walks a
 * query of loans joined with their readers and media. Each loan gets one row with medium barcode,
 * catalogue title, reader name and reader group, sorted by barcode.
 */
package lib.common;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.util.DateString;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.util.Miscellaneous;

import java.sql.Date;

import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoLeserGru;

public class LoanTodayList extends HTMLOutputThread
{
	private Date fromDate;

	private DoLeser doLeserAM;
	private DoKata doKata;
	private DoLeserGru doLeserGru;
	
	private int lastLeserNi;
	private int lastProjectNi;
	
	public LoanTodayList(Date fromDate)
	{
		doLeserAM = new DoLeser();
		doKata = new DoKata();
		doLeserGru = new DoLeserGru();
		lastLeserNi  = -1;
		lastProjectNi = -1;
		this.fromDate = fromDate;
		setOutputFolder(Global.getPerpustakaanUserDataDir());
	}
	
	public String getFileName()
	{
		return "loantoday"+HtmlFile.HTML_FILE_EXTENSION;
	}
	
	protected void runCore() throws Exception
	{
		// Opens out in the job's output folder, which the constructor sets to the user data
		// directory; all later writes go to it.
		createOutputFile(R.getString("Tagesausleihliste"), "Perpustakaan");
		out.outputHeader();

		out.writeln("<H1>"+R.getString("Tagesausleihliste")+"</H1>");
		out.writeln("<TABLE ALIGN=BLEEDLEFT BORDER=0>");
		writeSubheading(new KeyValuePairAlpha[]{
			new KeyValuePairAlpha(R.getString("Datum"), new DateString(fromDate).getEditableDateStringShort())
		});
		out.endTable();
		out.beginTable();
		out.println("");
		outputTableHeading();

		WhereCondition whereCondition = new WhereCondition(doLeserAM);
		// Restricts the loans to the AuslDatum given as fromDate.
		whereCondition.append("AuslDatum", fromDate, doLeserAM);

		doLeserAM.openQuery(
			"select * from "+
			"((Ausleihe left join Leser on Ausleihe.LeserNi = Leser.LeserNi) left join Medien on Ausleihe.MedienNi = Medien.MedienNi) where "+
			whereCondition.toString()+" order by MedienEtik");
		// The loop also ends as soon as isToRun() turns false, so a stopped job still closes the
		// query, table and file below.
		while(isToRun() && doLeserAM.nextRow())
		{
			doKata.load(doLeserAM.getInt("KatalogNi"));
			setStatusInformation(doLeserAM.getText("Nachname"));
			out.beginRow();
			out.outTD(doLeserAM.getText("MedienEtik"));
			out.outTD(doKata.getRAKline1());
			out.outTD(doLeserAM.getTitledFullName());
			String groupName = "";
			// Readers with a LeserGruNi of 0 or less get an empty group cell and no group lookup.
			if(doLeserAM.getInt("LeserGruNi")>0)
			{
				doLeserGru.load(doLeserAM.getInt("LeserGruNi"));
				groupName = doLeserGru.getText("LeserGruBz");
			}
			out.outTD(groupName);
			out.endRow();
		}
		doLeserAM.closeQuery();
		out.endTable();
		out.outputFooter();
		out.close();
	}
	
	private void outputTableHeading()
	{
		out.beginRow();
		out.outTDb(Miscellaneous.getReplacement(R.getString("Medien-Barcode")));
		out.outTDb(Miscellaneous.getReplacement(R.getString("Titel")));
		out.outTDb(Miscellaneous.getReplacement(R.getString("Leser")));
		out.outTDb(Miscellaneous.getReplacement(R.getString("Lesergruppe")));
		out.endRow();
		out.writeln("<TR></TR>");
	}

	//----------------------------------------
	
	private void writeSubheading(KeyValuePairAlpha[] keyValue)
	{
		// Each pair becomes a two-cell row: the key after getReplacement plus a colon, and the
		// value unchanged.
		for(KeyValuePairAlpha x : keyValue) out.writeTableRow(new String[]{Miscellaneous.getReplacement(x.getKey())+":", x.getValue()});
	}

	private String getLabel(String key)
	{
		return Miscellaneous.getReplacement(R.getString(key));
	}

	//----------------------------------------
}
