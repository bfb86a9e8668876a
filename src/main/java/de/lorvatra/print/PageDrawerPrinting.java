package de.lorvatra.print;

import de.lorvatra.io.Logger;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;

/**
 * Prints the pages a drawer (a Printable, e.g. a label drawer) produces on the printer named by
 * setPrinter (the default printer if none). A missing printer is logged, not thrown.
 */
public class PageDrawerPrinting
{
	private java.awt.print.Printable drawer;
	private String printerName;

	public PageDrawerPrinting(java.awt.print.Printable drawer)
	{
		this.drawer = drawer;
	}

	public void setPrinter(String printerName)
	{
		this.printerName = printerName;
	}

	public void print()
	{
		PrintService service = SimplePrinting.findPrintService(printerName);
		if(service == null)
		{
			Logger.getInstance().error(getClass(), "printer not found: " + printerName);
			return;
		}
		try
		{
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintService(service);
			job.setPrintable(drawer);
			job.print();
		}
		catch(PrinterException e)
		{
			Logger.getInstance().error(getClass(), e);
		}
	}
}
