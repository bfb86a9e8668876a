package de.lorvatra.print;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Printing helpers.
 */
public class SimplePrinting
{
	/** Millimetres in printer units (1/72 inch). */
	public static int getPx(double mm)
	{
		return (int) Math.round(mm * 72.0 / 25.4);
	}

	/** The printer of this name (case-insensitive), the default printer for no name, else null. */
	static PrintService findPrintService(String printerName)
	{
		if(printerName == null || printerName.trim().length() == 0)
		{
			return PrintServiceLookup.lookupDefaultPrintService();
		}
		for(PrintService service : PrintServiceLookup.lookupPrintServices(null, null))
		{
			if(service.getName().equalsIgnoreCase(printerName.trim()))
			{
				return service;
			}
		}
		return null;
	}
}
