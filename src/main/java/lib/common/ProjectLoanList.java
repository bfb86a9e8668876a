/*
 * Builds an HTML report of loans grouped by project and reader, as a background output job.
 * runCore picks projects from projektNi and calls output once per project: 0 means loans without a
 * project, a positive id means one project, and a negative value means all projects ordered by
 * position and name. output queries readers joined with their loans and media, optionally for one
 * reader. It opens a new block with a subheading and column header whenever the reader or project
 * changes. lastLeserNi and lastProjectNi carry that change check across all output calls.
 */
package lib.common;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.io.HtmlFile;
import de.lorvatra.middle.HTMLOutputThread;
import de.lorvatra.util.DateString;
import de.lorvatra.util.KeyValuePairAlpha;
import de.lorvatra.util.Miscellaneous;

import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoProjekt;

public class ProjectLoanList extends HTMLOutputThread
{
	/**
	 * Reader to restrict the query to when greater than 0; otherwise all readers are listed.
	 */
	private int leserNi;
	private int projektNi;

	private DoLeser doLeserAM;
	private DoKata doKata;
	
	/**
	 * -1 means no row has been printed yet, so the first block does not close a previous table.
	 */
	private int lastLeserNi;
	private int lastProjectNi;
	
	public ProjectLoanList(int lesernr, int projectNi)
	{
		doLeserAM = new DoLeser();
		doKata = new DoKata();
		lastLeserNi  = -1;
		lastProjectNi = -1;
		this.leserNi = lesernr;
		this.projektNi = projectNi;
		setOutputFolder(Global.getPerpustakaanUserDataDir());
	}
	
	public String getFileName()
	{
		return "projectloan"+HtmlFile.HTML_FILE_EXTENSION;
	}
	
	protected void runCore() throws Exception
	{
		DoProjekt doProjekt = new DoProjekt();
		createOutputFile(R.getString("Projekt-Ausleihen"), "Perpustakaan");
		out.outputHeader();

		out.writeln("<H1>"+R.getString("Projekt-Ausleihen")+"</H1>");
		
		if(projektNi == 0)
		{
			output(0, R.getString("Ohne_Angabe"));
		}
		else
		{
			if(projektNi > 0)
			{
				doProjekt.load(projektNi);
				output(projektNi, doProjekt.getText("ProjektBz"));
			}
			else
			{
				// negative number: all projects
				doProjekt.select("*", (String)null, "position, ProjektBz");
				while(doProjekt.nextRow())
				{
					output(doProjekt.getIdentifyValueInt(), doProjekt.getText("ProjektBz"));
				}
				doProjekt.closeQuery();
			}
		}
		// Closes the table of the last block, which output leaves open.
		out.endTable();
		out.outputFooter();
		out.close();
	}

	/**
	 * Outputs the loans of the project currentProjectNi. The field lastProjectNi holds the project of
	 * the last printed row.
	 */
	private void output(final int currentProjectNi, String projektBz)
	{
		WhereCondition whereCondition = new WhereCondition(doLeserAM);
		// With 0 this selects loans whose ProjektNi is 0, shown under the Ohne_Angabe label.
		whereCondition.append("ProjektNi", currentProjectNi);

		doLeserAM.openQuery(
			"select * from "+
			"((Leser left join Ausleihe on Leser.LeserNi = Ausleihe.LeserNi) left join Medien on Ausleihe.MedienNi = Medien.MedienNi) where "+
			whereCondition.toString()+
			(leserNi>0?" and Leser.LeserNi = "+leserNi:"")+
			" order by Nachname, Vorname, Leser.LeserNi");
		while(isToRun() && doLeserAM.nextRow())
		{
			// Example: rows for readers 5, 5, 7 in project 3 start blocks at the first and third
			// row. A following project whose first row is again reader 7 still starts a block,
			// because the project differs.
			if(doLeserAM.getIdentifyValueInt() != lastLeserNi || currentProjectNi != this.lastProjectNi)
			{
				if(lastLeserNi != -1)
				{
					out.endTable();
					out.println("<br>");
					if(0 != 0) out.pageBreak();
				}

				out.writeln("<TABLE ALIGN=BLEEDLEFT BORDER=0>");
				// The project line appears only in the first block of each project, not again for
				// each reader in it.
				if(currentProjectNi!= this.lastProjectNi) out.writeTableRow(new String[]{R.getString("Projekt")+":", projektBz});
				writeSubheading(new KeyValuePairAlpha[]{
					new KeyValuePairAlpha(R.getString("Name"), doLeserAM.getTitledFullName()),
					new KeyValuePairAlpha(R.getString("Institution"), doLeserAM.getText("Institut")),
					new KeyValuePairAlpha(R.getString("Stand"), new DateString().getEditableDateStringShort())
				});
				out.endTable();
				out.beginTable();
				outputTableHeading();
			}
			doKata.load(doLeserAM.getInt("KatalogNi"));
			setStatusInformation(doLeserAM.getText("Nachname"));
			out.beginRow();

			String x = doKata.getText("Autor");
			// Falls back to the publisher when the author is empty, matching the combined Autor /
			// Herausgeber heading.
			if(x.length() == 0) x = doKata.getText("Herausgeb");
			out.outTD(x);
			
			out.outTD(doKata.getText("Titel"));
			out.outTD(doKata.getText("UntTitel"));
			out.outTD(doKata.getInt("ErschJahr"));
			out.outTD(doKata.getSignature());
			out.outTD(doKata.getText("MedArtKb"));
			out.outTD(doLeserAM.getText("MedienEtik"));
			out.outTD(new DateString(doLeserAM.getDate("AuslDatum")).getEditableDateStringShort());
			out.outTD(new DateString(doLeserAM.getDate("Rueckgabe")).getEditableDateStringShort());
			out.outTD(doLeserAM.getInt("AnzVerl"));
			out.endRow();
			
			// Recorded after each row so the next row, even in a later output call, can detect a
			// change.
			this.lastLeserNi = doLeserAM.getIdentifyValueInt();
			this.lastProjectNi = currentProjectNi;
		}
		doLeserAM.closeQuery();
	}
	
	private void outputTableHeading()
	{
		out.beginRow();
		out.outTD("<B>"+getLabel("Autor")+" / "+getLabel("Herausgeber")+"</B>");
		out.outTD("<B>"+getLabel("Titel")+"</B>");
		out.outTD("<B>"+getLabel("Untertitel")+"</B>");
		out.outTD("<B>"+getLabel("Ersch-Jahr")+"</B>");
		out.outTD("<B>"+getLabel("Signatur")+"</B>");
		out.outTD("<B>"+getLabel("MA")+"</B>");
		out.outTD("<B>"+getLabel("Medien-Barcode")+"</B>");
		out.outTD("<B>"+getLabel("Ausleihe")+"</B>");
		out.outTD("<B>"+getLabel("Rueckgabe")+"</B>");
		out.outTD("<B>"+getLabel("Verl")+"</B>");
		out.endRow();
		out.writeln("<TR></TR>");
	}

	//----------------------------------------
	
	private void writeSubheading(KeyValuePairAlpha[] keyValue)
	{
		for(KeyValuePairAlpha x : keyValue) out.writeTableRow(new String[]{Miscellaneous.getReplacement(x.getKey())+":", x.getValue()});
	}

	private String getLabel(String key)
	{
		return Miscellaneous.getReplacement(R.getString(key));
	}

	//----------------------------------------
}
