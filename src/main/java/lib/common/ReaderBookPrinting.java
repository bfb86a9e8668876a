/*
 * Prints teaching-material issue lists, one per reader, either for a single reader or for all
 * readers matching a loan group and year. fillList gets each reader's book list from the data
 * manager and passes it to fill. fill lays out a header, then a purchase section and a loan
 * section. These list catalogue entries that are not blocked and not already lent to that reader.
 * fill also stores the reader's card id under the page on which that reader starts. print draws
 * that id as a barcode on the same page after the list is rendered, so it finds barcodes only for
 * pages that fill has laid out.
 */
package lib.common;

import de.lorvatra.dataobj.WhereCondition;
import de.lorvatra.print.BarcodeDrawer;
import de.lorvatra.print.ProportionalListReportDirectly;
import de.lorvatra.print.SimplePrinting;
import de.lorvatra.util.DateString;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import lib.data.A;
import lib.data.DoAusl;
import lib.data.DoAuslGru;
import lib.data.DoKata;
import lib.data.DoLeser;
import lib.data.DoLeserBuchInfo;
import lib.data.DoMedien;

// Lernmittelentnahmeliste

public class ReaderBookPrinting extends ProportionalListReportDirectly
{
	private SessionInterface sessionInterface;
	private int leserNi;
	private int auslGruNi;
	private String jahrgang;
	private boolean preview;

	private PageFormat pageFormat;

	private DoLeserBuchInfo doLeserBuchInfo;
	private DoLeser doAuslGruJoinLeser;
	private DoLeser doLeser;
	private DoKata doKata;
	private DoKata doKataForCheck;
	private DoAuslGru doAuslGru;
	private DoAusl doAusl;
	private DoMedien doMedien;
	
	/**
	 * Card ids indexed by page number; pages that do not start a reader stay null and get no
	 * barcode.
	 */
	private String[] barcodes;
	private BarcodeDrawer barcodeDrawer;
	
	/**
	 * Leaves leserNi at 0, which sends fillList to the group query; an auslGruNi of 0 or less and
	 * an empty jahrgang add no filter.
	 */
	public ReaderBookPrinting(SessionInterface sessionInterface, int auslGruNi, String jahrgang, boolean preview)
	{
		this.sessionInterface = sessionInterface;
		this.auslGruNi = auslGruNi;
		this.jahrgang = jahrgang;
		this.preview = preview;
		
		setPrinter(Global.getInstance().getParametersForPrintingUser().getPrinterName(this.getClass()));
		}

	/**
	 * Leaves jahrgang null; with leserNi above 0, fillList never reads it.
	 */
	public ReaderBookPrinting(SessionInterface sessionInterface, int leserNi, boolean preview)
	{
		this.sessionInterface = sessionInterface;
		this.leserNi = leserNi;
		this.preview = preview;
		
		setPrinter(Global.getInstance().getParametersForPrintingUser().getPrinterName(this.getClass()));
	}
	
	protected PageFormat getPageFormat(PrinterJob printerJob)
	{
		// Built once and reused. With Java's default Letter paper of 612 by 792 points, this gives
		// left 67.32, right 104.04, top 55.44, imageable width 507.96 and imageable height 681.12.
		if(pageFormat == null)
		{
			pageFormat = new PageFormat();
			Paper paper = new Paper();

			final double width = paper.getWidth();
			final double height = paper.getHeight();
			
			final double leftMargin = width * 0.11;
			final double rightMargin = width * 0.17;
			final double topMargin = height * 0.07;
			
			// the imageable width only subtracts rightMargin, the height subtracts topMargin twice
			double imageableWidth = width - rightMargin;
			double imageableHeight = height - 2.0 * topMargin;

			paper.setImageableArea(leftMargin, topMargin, imageableWidth, imageableHeight);
			pageFormat.setPaper(paper);
		}
		return pageFormat;
	}

	public String getPrinterJobName()
	{
		return R.getString("Lernmittel-Entnahmeliste");
	}
	
	protected void fillList()
	{
		doLeser = new DoLeser(sessionInterface);
		doKata = new DoKata(sessionInterface);
		doKataForCheck = new DoKata(sessionInterface);
		doLeserBuchInfo = new DoLeserBuchInfo(sessionInterface);
		doAusl = new DoAusl(sessionInterface);
		doMedien = new DoMedien(sessionInterface);
		
		barcodes = new String[1000];
		
		if(leserNi > 0)
		{
			doLeser.load(leserNi);
			// A single reader's header is printed even when the book list is empty.
			fill(Global.getInstance().getDataManager().getUserBookList(doLeser.getIdentifyValueInt(), sessionInterface, preview));
		}
		else
		{
			doAuslGruJoinLeser = new DoLeser(sessionInterface);
			doAuslGruJoinLeser.ensureMetaDataIsAvailableForAllColumns();
			WhereCondition whereCondition = new WhereCondition(doLeser);
			if(auslGruNi > 0) whereCondition.append("Leser.AuslGruNi", auslGruNi);
			if(jahrgang.length() > 0) whereCondition.append("Jahrgang", jahrgang);
			
			int counter = 0;

			doAuslGruJoinLeser.openQuery(
				"select LeserNi from Leser left join AuslGrupp on AuslGrupp.AuslGruNi = Leser.AuslGruNi"+
				(whereCondition.toString().length() > 0 ? " where "+whereCondition.toString() : "")+
				" order by AuslGrupp.position, AuslGrupp.AuslGruBz, Leser.Nachname, Leser.Vorname");
			while(isToRun() && doAuslGruJoinLeser.nextRow())
			{
				doLeser.load(doAuslGruJoinLeser.getInt("LeserNi"));
				setStatusInformation(doLeser.getTitledFullName());
				final DataManager.UserBookList userBookList = Global.getInstance().getDataManager().getUserBookList(doLeser.getIdentifyValueInt(), sessionInterface, preview);
				// Readers without books are skipped and not counted. Example: reader A with no
				// books, then B and C with books, prints B without a page feed and C after one.
				if(userBookList.getBooklist().size() > 0)
				{
					counter++;
					
					if(counter > 1) pageFeed();
					fill(userBookList);
				}
			}	
			doAuslGruJoinLeser.closeQuery();
		}
	}
	
	private void fill(DataManager.UserBookList bookList)
	{
		addTitle(R.getString("Lernmittel-Entnahmeliste"));
		setDefaultProportion(new int[]{10, 25});
		add(new String[]{R.getString("Name,_Vorname")+":", getReaderInfo()});
		add(new String[]{R.getString("Ausweis-Nummer")+":", doLeser.getText("AusweisId")});
		add(new String[]{R.getString("Stand")+":", new DateString().getEditableDateStringShort()});

		// printout barcode
		final int currentPageNo = getCurrentPrintPosition().page;
		// Doubles once when the page number reaches the array length; for example, page 1000 of a
		// 1000-slot array gives 2000 slots.
		if(currentPageNo >= barcodes.length)
		{
			barcodes = doubleCapacity(barcodes);
		}
		barcodes[currentPageNo] = doLeser.getText("AusweisId");

		// In preview mode a Hinweis line is added with the Ausgabe_fuer_naechstes_Schuljahr text.
		if(preview) add(new String[]{R.getString("Hinweis")+":", R.getString("Ausgabe_fuer_naechstes_Schuljahr")});
		addEmptyLine();
		setFont(new Font(getDefaultFont().getFamily(), Font.BOLD, getDefaultFont().getSize()));
		addEmptyLine(0.5);
		resetFont();
		
		int kaufCount = 0;

		// kaufCount is the number of purchase rows actually printed, after blocked and already
		// lent entries are dropped. Example: 5 books with 2 printed under Kauf leaves 3, so the
		// loan section follows.
		if(hasKauf(bookList.getBooklist())) kaufCount = out(ApplConst.DECISION_KAUF.getKey(), R.getString("Kauf"), bookList);
		if(bookList.getBooklist().size() - kaufCount > 0) out(ApplConst.DECISION_LEIHE.getKey(), R.getString("Ausleihe"), bookList);
	}

	private String[] doubleCapacity(String[] source)
	{
		final int length = source.length;
		String[] newSource = new String[length * 2];
		for(int i=0; i<length; i++)
		{
			newSource[i] = source[i];
		}
		return newSource;
	}
	
	protected String getReaderInfo()
	{
		String info = doLeser.getTitledFullName();
		if(doLeser.getInt("AuslGruNi") > 0)
		{
			// Created on first use and reused for later readers.
			if(doAuslGru == null) doAuslGru = new DoAuslGru(sessionInterface);
			doAuslGru.load(doLeser.getInt("AuslGruNi"));
			info += " ("+doAuslGru.getText("AuslGruBz")+")";
		}
		return info;
	}
	
	private boolean hasKauf(Vector<DataManager.UserBookList.Book> bookList)
	{
		for(DataManager.UserBookList.Book book : bookList)
		{
			if(ApplConst.DECISION_KAUF.getKey().equals(getDecision(book))) return true;
		}
		return false;
	}
	
	private String getDecision(DataManager.UserBookList.Book book)
	{
		String decision = "";
		// Starts from the reader's own stored decision for this catalogue entry, or empty if none
		// is stored; a NurKauf entry then forces purchase regardless.
		if(doLeserBuchInfo.load(doLeser.getIdentifyValueInt(), book.getKatalogNi())) decision = doLeserBuchInfo.getText("EntscheiKL");
		// This load also leaves doKataForCheck on the book's catalogue record, which out() reads
		// right after calling this method.
		if(doKataForCheck.load(book.getKatalogNi()))
		{
			if(doKataForCheck.getBoolean("NurKauf")) decision = ApplConst.DECISION_KAUF.getKey();
		}
		return decision;
	}
	
	private int out(String decisionKey, String headline, DataManager.UserBookList bookList)
	{
		int counter = 0;
		
		addEmptyLine();
		setFont(new Font(getDefaultFont().getFamily(), Font.BOLD, getDefaultFont().getSize()));
		add(headline);
		resetFont();
		addEmptyLine(0.5);
		
		setDefaultProportion(new int[]{10, 100});
		addTableHeader(new String[]{R.getString("MA"), R.getString("Titel")});
		
		for(DataManager.UserBookList.Book book : bookList.getBooklist())
		{
			String decision = getDecision(book);
			
			// A book counts when its catalogue entry is not blocked, its decision matches the
			// section and it is not already lent. The returned count feeds fill's check for a loan
			// section.
			if(doKataForCheck.getInt("SperrKatNi") == 0 && // Katalogposition wird nur berücksichtigt, wenn sie nicht gesperrt ist
			   (decisionKey.equals(decision) || ("".equals(decision) && ApplConst.DECISION_LEIHE.getKey().equals(decisionKey))) && // "" is treated the same as DECISION_LEIHE
			   isNotOnLoanYet(doKataForCheck.getInt(A.KATALOG_NI), doLeser.getIdentifyValueInt()))
			{
				counter++;
				add(new String[]{doKataForCheck.getText("MedArtKb"), doKataForCheck.getText("RAKkurz")});
			}
		}
		return counter;
	}
	
	private boolean isNotOnLoanYet(int katalogNi, int leserNi)
	{
		boolean isNotOnLoanYet = true;
		// Scans every loan of the reader and compares each medium's catalogue number. The query is
		// closed after an early break as well.
		doAusl.select("*", "LeserNi = "+leserNi);
		while(doAusl.nextRow())
		{
			doMedien.load(doAusl.getInt(A.MEDIEN_NI));
			if(doMedien.getInt(A.KATALOG_NI) == katalogNi)
			{
				isNotOnLoanYet = false;
				break;
			}
		}
		doAusl.closeQuery();
		return isNotOnLoanYet;
	}
	
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException
	{
		int result = super.print(graphics, pageFormat, pageIndex);

		// Drawn only when super reports an existing page and the context is a Graphics2D.
		if(result != NO_SUCH_PAGE && graphics instanceof Graphics2D)
		{
			// Pages past a reader's first page hold no card id and are printed without a barcode.
			if(barcodes[pageIndex] != null && barcodes[pageIndex].length() > 0)
			{
				if(barcodeDrawer == null) barcodeDrawer = new BarcodeDrawer();
				barcodeDrawer.drawBarcode((Graphics2D)graphics, barcodes[pageIndex], SimplePrinting.getPx(155.0), SimplePrinting.getPx(35.0));
			}
		}
		return result;
	}
}
