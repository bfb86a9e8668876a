package lib.data;

import java.sql.Date;

/**
 * Data of one invoice to a reader.
 */
public class InvoiceData extends LetterData {
	public int invoiceNbr;
	public String buchungszeichen;
	public Date invoiceDate;
}
